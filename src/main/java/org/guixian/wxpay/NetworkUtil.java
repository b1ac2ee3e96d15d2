/*
 * Fetches a WeChat API url on a new thread and passes the reply to the handler under the caller's
 * what.
 */
package org.guixian.wxpay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.nio.charset.StandardCharsets;

public class NetworkUtil {
	private static final String WX_API = "https://api.weixin.qq.com/";
	// where WeChat's web API is reached
	public static String WX_API_HOST = WX_API;

	public static void sendWxAPI(final Handler handler, final String url, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Every occurrence of the fixed prefix is swapped for WX_API_HOST, so a changed
				// host redirects each call. A failed request sends no message at all.
				byte[] body = Util.httpRequest(url.replace(WX_API, WX_API_HOST), null);
				if (body == null)
					return;
				Message msg = handler.obtainMessage(what);
				Bundle data = new Bundle();
				// byte for byte: WXEntryActivity finds the nickname's charset itself
				data.putString("result", new String(body, StandardCharsets.ISO_8859_1));
				msg.setData(data);
				msg.sendToTarget();
			}
		}).start();
	}
}
