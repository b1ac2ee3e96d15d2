/*
 * Cancels the account in two steps over the handler and activity that SetUnregHandler must store
 * first. DoUnRegConfirm reports the user's yes as message 1 to that handler. DoUnReg posts the
 * signed request on its own thread and clears the stored openid when the server answers 1.
 */
package com.dting.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import org.guixian.wxpay.CommPay;
import org.guixian.wxpay.Util;

public class GxUtil {
	// the openid to cancel; "-1" once it is cancelled
	public static String OID = "";
	private static Handler unregHandler;
	private static Activity activity;

	public static void SetUnregHandler(Handler handler, Activity act) {
		unregHandler = handler;
		activity = act;
	}

	// for the game: asks the user to confirm cancelling the account
	public static void DoUnRegConfirm() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle("注销账号").setMessage("注销后账号和会员记录将被删除，确定注销吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the handler acts on the yes; the other button's null
								// listener just closes the dialog.
								unregHandler.sendEmptyMessage(1);
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	public static void DoUnReg(final String url, final String openid, final String pkg, final String[] watchPkgs,
			final String comp, final String key) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// watchPkgs is joined with commas, so {"a","b"} gives watchpkg=a,b; no value here
				// is URL-encoded.
				String params = "?openid=" + openid + "&pkg=" + pkg + "&watchpkg=" + TextUtils.join(",", watchPkgs)
						+ "&comp=" + comp;
				byte[] ret = Util.sendGetToPost(activity, url + params, "unreg", key);
				// Only an answer of exactly 1, after trimming, counts; a failed request or any
				// other answer leaves OID and the stored openid as they were.
				if (ret != null && "1".equals(new String(ret).trim())) {
					OID = "-1";
					CommPay.setStorageOpenid("");
				}
			}
		}).start();
	}
}
