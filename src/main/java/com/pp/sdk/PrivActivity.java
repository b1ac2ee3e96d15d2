/*
 * Shows the consent screen. The agree button stores the agreement status and the consent flag,
 * then closes; refuse closes and stores nothing. The terms button opens XieYiActivity on top and
 * leaves this screen open.
 */
package com.pp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pp.sdk.u.R;

public class PrivActivity extends Activity implements View.OnClickListener {
	// the sdk whose data the privacy text covers
	public static String PRIV_SDK_TYPE = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.priv_title);
		setContentView(R.layout.priv);
		// "WX" is shown as the Chinese name of WeChat; any other value, the empty default
		// included, goes into the text as it is.
		String sdk = "WX".equals(PRIV_SDK_TYPE) ? "微信" : PRIV_SDK_TYPE;
		((TextView) findViewById(R.id.privtext)).setText(getString(R.string.priv_text, sdk));
		findViewById(R.id.btnxieyi).setOnClickListener(this);
		findViewById(R.id.btnagree).setOnClickListener(this);
		findViewById(R.id.btnrefuse).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnxieyi) {
			startActivity(new Intent(this, XieYiActivity.class));
			return;
		}
		if (v.getId() == R.id.btnagree) {
			XieYiActivity.saveYH_Xieyi(this, "1");
			PrivUtil.receiveXieyi(this);
		}
		finish();
	}
}
