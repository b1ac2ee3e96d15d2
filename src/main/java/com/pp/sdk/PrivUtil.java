/*
 * Saves consent, then clears WindPPUtil's cache so its next check rereads it.
 */
package com.pp.sdk;

import android.app.Activity;

public class PrivUtil {
	public static void receiveXieyi(Activity act) {
		WindPPUtil.prefs(act).edit().putBoolean("yinsi", true).commit();
		WindPPUtil.setIsYinsiCheckInit(false);
	}
}
