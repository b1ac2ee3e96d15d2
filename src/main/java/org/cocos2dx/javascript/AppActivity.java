/*
 * The game's main activity: it initializes GxPay, opens PrivActivity over itself while consent is
 * missing, and keeps itself in a static field so the game's static calls can hand GxPay an
 * activity.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.pp.sdk.PrivActivity;
import com.pp.sdk.WindPPUtil;
import com.tms.tmore.TmoreAct;

import org.cocos2dx.javascript.pay.GxPay;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	// the day the free period ended (yyyyMMdd)
	public static final int FREETIME = 20200101;
	private static AppActivity app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before DoInit; until the first onCreate, the static calls below pass null.
		app = this;
		GxPay.DoInit(this);
		if (!WindPPUtil.isReceiveYinsi())
			startActivity(new Intent(this, PrivActivity.class));
	}

	// the game's calls: the JS bridge can't hand over an Activity
	public static void DoLogin() {
		GxPay.DoLogin(app);
	}

	public static void DoPay() {
		GxPay.DoPay(app);
	}

	public static void DoShare() {
		GxPay.DoShare(app);
	}

	public static boolean startTmore() {
		return TmoreAct.startTmore(app, "more");
	}
}
