/*
 * Keeps the sdk's stored answers in the pp_sdk preferences and caches the consent flag.
 * isReceiveYinsi reads the flag once, and only after some prefs call has stored a context.
 * setIsYinsiCheckInit(false) forces a reread.
 */
package com.pp.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class WindPPUtil {
	public static String pkgname = "";
	private static Context context;
	private static boolean isYinsiCheckInit = false;
	private static boolean receiveYinsi = false;

	// the sdk's stored answers; remembers the context for the checks that take none
	static SharedPreferences prefs(Context ctx) {
		context = ctx.getApplicationContext();
		return context.getSharedPreferences("pp_sdk", Context.MODE_PRIVATE);
	}

	public static String getUMengName(Activity act) {
		pkgname = act.getPackageName();
		return pkgname;
	}

	public static String hasAnyMarketInstalled(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName()));
		List<ResolveInfo> infos = ctx.getPackageManager().queryIntentActivities(intent, 0);
		return infos.isEmpty() ? "" : infos.get(0).activityInfo.packageName;
	}

	public static void setIsYinsiCheckInit(boolean isInit) {
		isYinsiCheckInit = isInit;
	}

	public static boolean isReceiveYinsi() {
		// With no context stored yet, nothing is read and the cached value, false at first, is
		// returned; the cache stays unmarked, so a later call still reads.
		if (!isYinsiCheckInit && context != null) {
			receiveYinsi = prefs(context).getBoolean("yinsi", false);
			isYinsiCheckInit = true;
		}
		return receiveYinsi;
	}
}
