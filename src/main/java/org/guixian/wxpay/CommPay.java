/*
 * Shared WeChat login and pay helpers over one activity and one IWXAPI, both set by initCommPay
 * (setContext replaces only the activity). Tips, preferences and the device id need the activity
 * set first. When the app's server answers 1, loginCallBackV stores the openid in the commpay
 * preferences and in GxUtil.OID; a later cancel sets OID to -1, which isLoginOut reads. Without
 * WeChat the trade type is NATIVE, and isGoQr shows the server's code url as a QR dialog.
 */
package org.guixian.wxpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.dting.comm.GxUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pp.sdk.WindPPUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.net.URLEncoder;

import org.json.JSONObject;

public class CommPay {
	// the app's pay and login server
	public static String WEB_HOST = "https://YOUR_PAY_SERVER/";
	private static final int QR_SIZE = 400;
	private static Activity context;
	private static IWXAPI wxApi;
	/**
	 * Only DV_DEVICEID makes getDeviceID read the device id; any other value, null included, gives
	 * "".
	 */
	private static D_VERSION deviceVersion = D_VERSION.DV_DEVICEID;

	// how the device id is made
	public enum D_VERSION {
		DV_DEVICEID
	}

	public static void setContext(Activity act) {
		context = act;
	}

	public static void setDeviceVersion(D_VERSION version) {
		deviceVersion = version;
	}

	public static void initCommPay(Activity act, IWXAPI api) {
		context = act;
		wxApi = api;
	}

	public static boolean checkWx(boolean showTip) {
		if (wxApi != null && wxApi.isWXAppInstalled())
			return true;
		if (showTip)
			showTip("请先安装微信！");
		return false;
	}

	public static boolean checkSdkPermission() {
		return WindPPUtil.isReceiveYinsi();
	}

	public static String getDeviceID() {
		// Before consent no device id is read and "" is sent instead, for example as an empty
		// deviceid in the login url.
		if (!checkSdkPermission() || deviceVersion != D_VERSION.DV_DEVICEID)
			return "";
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static SharedPreferences prefs() {
		return context.getSharedPreferences("commpay", Context.MODE_PRIVATE);
	}

	// the openid kept by the last successful login
	public static String getStorageOpenid() {
		return prefs().getString("openid", "");
	}

	public static void setStorageOpenid(String openid) {
		prefs().edit().putString("openid", openid).commit();
	}

	public static boolean getLoginBeforePay() {
		return true;
	}

	public static boolean isLoginOut() {
		// Only the "-1" that a successful cancel writes counts; the starting "" means never logged
		// in, not logged out.
		return "-1".equals(GxUtil.OID);
	}

	public static void ShowLogingMsg() {
		showTip("请先使用微信登录！");
	}

	public static String getTradeType() {
		return checkWx(false) ? "&tradeType=APP" : "&tradeType=NATIVE";
	}

	// shows the server's QR code url as a QR image; "paid" sends 6001, "cancel" 6002
	public static boolean isGoQr(JSONObject payJson, final Handler handler) throws WriterException {
		String codeUrl = payJson.optString("codeUrl");
		// optString gives "" for a missing key, so a reply without codeUrl shows nothing and
		// returns false.
		if (codeUrl.length() == 0)
			return false;
		BitMatrix matrix = new QRCodeWriter().encode(codeUrl, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		int[] pixels = new int[QR_SIZE * QR_SIZE];
		// Pixels go row by row: pixel i is module (i % 400, i / 400), so i = 401 is x 1, y 1.
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = matrix.get(i % QR_SIZE, i / QR_SIZE) ? Color.BLACK : Color.WHITE;
		final Bitmap bmp = Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.RGB_565);
		// The dialog is built on the UI thread, so this method returns true before the dialog
		// appears.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageView img = new ImageView(context);
				img.setImageBitmap(bmp);
				// The dialog can't be cancelled, so back can't close it and the handler gets 6001
				// or 6002 from one of the two buttons.
				new AlertDialog.Builder(context).setTitle("请用微信扫码支付").setView(img).setCancelable(false)
						.setPositiveButton("已支付", sendOnClick(handler, 6001))
						.setNegativeButton("取消", sendOnClick(handler, 6002)).show();
			}
		});
		return true;
	}

	private static DialogInterface.OnClickListener sendOnClick(final Handler handler, final int what) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(what);
			}
		};
	}

	// posts the login to the app's server; its answer, "1" when it took the login
	public static String loginCallBackV(String userInfo, String openId, String pkg, String[] watchPkgs, String key) {
		try {
			// Only userInfo is URL-encoded (UTF-8); openId, pkg and watchpkg go in raw.
			String url = WEB_HOST + "miz_login.jsp?Action=loginV&openId=" + openId + "&pkg=" + pkg
					+ "&watchpkg=" + TextUtils.join(",", watchPkgs) + "&deviceid=" + getDeviceID()
					+ "&userinfo=" + URLEncoder.encode(userInfo, "UTF-8");
			byte[] ret = Util.sendGetToPost(context, url, "loginV", key);
			if (ret == null)
				return null;
			String st = new String(ret).trim();
			// Only 1 stores the openid; any other answer is returned as it is for the caller to
			// judge.
			if ("1".equals(st)) {
				setStorageOpenid(openId);
				GxUtil.OID = openId;
			}
			return st;
		} catch (Exception e) {
			Util.LogInfo("CommPay.loginCallBackV.err:" + e.getMessage());
			return null;
		}
	}

	private static void showTip(final String msg) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
