/*
 * Network and logging helpers for the pay code: sendGetToPost signs a url's query and posts it
 * through httpRequest, which returns the reply's bytes or null on any failure.
 */
package org.guixian.wxpay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.javascript.pay.GxPay;

public class Util {
	public static boolean isLogDebug = false;

	public static void LogInfo(String msg) {
		if (isLogDebug)
			Log.i("wxpay", msg);
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle)
			bmp.recycle();
		return out.toByteArray();
	}

	// posts the url's parameters to its page, signed with the key by GxPay.createSign's rule
	public static byte[] sendGetToPost(Activity activity, String url, String action, String key) {
		LogInfo(activity.getLocalClassName() + "." + action + ": " + url);
		// The url must hold a ?; with none, q is -1 and substring(0, -1) throws. Only the query is
		// signed, in its own order, and the key itself is never sent. For example, ?a=1&b=2 with
		// key k posts a=1&b=2&sign= followed by the upper-cased digest of a=1&b=2&key=k. action
		// only names the log line.
		int q = url.indexOf('?');
		String params = url.substring(q + 1);
		String sign = GxPay.getMessageDigest(params + "&key=" + key).toUpperCase();
		return httpRequest(url.substring(0, q), params + "&sign=" + sign);
	}

	public static byte[] sendWxPrePost(Activity activity, String url, String key) {
		return sendGetToPost(activity, url, "wxprepay", key);
	}

	// a GET without a body, else a POST; the answer's bytes, null when it fails
	static byte[] httpRequest(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Writing a body switches the request to POST; without one it stays a GET.
			if (body != null) {
				conn.setDoOutput(true);
				conn.getOutputStream().write(body.getBytes("UTF-8"));
			}
			// Any status other than 200 gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			LogInfo("Util.httpRequest.err:" + e.getMessage());
			return null;
		}
	}
}
