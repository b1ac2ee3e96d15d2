/*
 * Shows the agreement text in a bare TextView and keeps the yh_xieyi status in the sdk's
 * preferences. Saving and reading both reset receiveXieYi, which is true only for status "1"; a
 * status never saved reads as "0".
 */
package com.pp.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pp.sdk.u.R;

public class XieYiActivity extends Activity {
	public static boolean receiveXieYi = false;

	public static void saveYH_Xieyi(Activity act, String sts) {
		WindPPUtil.prefs(act).edit().putString("yh_xieyi", sts).commit();
		receiveXieYi = "1".equals(sts);
	}

	public static String getYH_XY_sts(Activity act) {
		String sts = WindPPUtil.prefs(act).getString("yh_xieyi", "0");
		receiveXieYi = "1".equals(sts);
		return sts;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.xieyi_title);
		TextView text = new TextView(this);
		text.setText(R.string.xieyi_text);
		setContentView(text);
	}
}
