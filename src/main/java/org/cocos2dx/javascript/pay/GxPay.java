/*
 * Bridges a Cocos2d-x game to WeChat login, payment, sharing and account-unregister flows,
 * reporting each outcome back to script by evaluating cc.* callbacks on the GL thread. DoInit
 * stores the activity once and, after privacy consent, registers one shared IWXAPI that DoPay,
 * DoLogin and DoShare all send requests through. DoPay checks login and membership with blocking
 * network calls, then fetches a prepay order and signs it locally. Results from other threads and
 * the agreement screens come back as numbered messages to main-looper handlers, which show toasts,
 * open activities, or re-query membership status.
 */
package org.cocos2dx.javascript.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.dting.comm.GxUtil;
import com.pp.sdk.PPLogUtil;
import com.pp.sdk.PrivActivity;
import com.pp.sdk.PrivUtil;
import com.pp.sdk.WindPPUtil;
import com.pp.sdk.XieYiActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvono.sxwqn.Constants;
import com.alvono.sxwqn.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.guixian.wxpay.AgreeActivity;
import org.guixian.wxpay.CommPay;
import org.guixian.wxpay.Util;
import org.json.JSONObject;

public class GxPay {
	public static int loginResult = -1;
	public static boolean isInit = false;
	private static AppActivity appActivity;
	public static String playerInfo ="";
	private static IWXAPI wxApi;
	/**
	 * Bound to the main looper so toasts and startActivity run on the UI thread whatever thread
	 * posts the code. 6001 starts a two-try status poll, 6003 continues it, 6002 checks once, 6006
	 * and 6007 are notice toasts, 2000 resumes the operation waiting for agreement, 3000 shows the
	 * login prompt, and 1000/1002 open the privacy and agreement screens.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				PPLogUtil.i("gxpay.aHandler...msg.what:" + msg.what);
				switch (msg.what) {
				case 6002:
					processQrPayResult(false);
					break;
				case 6003://查询
					processQrPayResult(true);
					break;
				case 6006:
					Toast.makeText(
							appActivity,
							"学习平板暂不支持登录,如有其他疑问，请首页右下角联系客服！",
							Toast.LENGTH_LONG).show();
					break;
				case 6007:
					Toast.makeText(
							appActivity,
							"您已经是会员，不能重复支付，请返回首页刷新状态！",
							Toast.LENGTH_LONG).show();
					break;
				case 6001:
					// Seeds the retry budget that processQrPayResult decrements on each failed
					// check, giving two status queries in all.
					qrPayRetryCount=2;
					processQrPayResult(true);
					break;
				case 2000:
					// Consent is saved and applied before the pending pay or login is resumed, so
					// the permission check in checkPremissionBack can already see it.
					if (AgreeActivity.isReceiveXieYi) {
						XieYiActivity.saveYH_Xieyi(appActivity, "1");
						PrivUtil.receiveXieyi(appActivity);
					}
					GxPay.checkPremissionBack();
					break;
				case 3000:
					CommPay.ShowLogingMsg();
					break;
				case 1000:
					appActivity.startActivity(new Intent(appActivity,
							PrivActivity.class));
					break;
				case 1002:
					appActivity.startActivity(new Intent(appActivity,
							XieYiActivity.class));
					break;
				}
			} catch (Exception e) {
				PPLogUtil.e("Gxpay.err:" + e.getMessage());
			}
		}
	};
	
	/**
	 * The argument is spliced raw into the script text, so it must already be a valid expression:
	 * "0" becomes cc.onUserBack(0);. Evaluation is posted to the GL thread, where the script
	 * engine runs.
	 */
	public static void DoUserBackJs(String userInfo) {
		try {
			final String jsCallStr = String.format("cc.onUserBack(" + userInfo
					+ ");");
			GxPay.appActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					PPLogUtil.i("runOnGLThread: jsCallStr == " + jsCallStr);
					Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
				}
			});
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	}
	
	public static void DoShare(AppActivity appActivity) {
		try {
			PPLogUtil.i("GxPay.DoShare>>");
			// Resets the privacy-check flag before DoInit; any exception in this block is
			// swallowed and sharing still goes on.
			WindPPUtil.setIsYinsiCheckInit(false);
			DoInit(appActivity);
			if (!CommPay.checkWx(true)) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "https://android.myapp.com/myapp/detail.htm?apkName=com.alvono.sxwqn";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "上下五千年历史故事，语音朗读+滚动字幕+精美应景动画。从华夏始祖盘古开天辟地开始，讲述三皇五帝、春秋战国、两汉三国、隋唐、宋元明清的故事。";
			msg.description = "上下五千年历史故事，语音朗读+滚动字幕+精美应景动画。从华夏始祖盘古开天辟地开始，讲述三皇五帝、春秋战国、两汉三国、隋唐、宋元明清的故事。";
             Bitmap bmp = BitmapFactory.decodeResource(GxPay.appActivity.getResources(), R.drawable.icon);
         	 // Scales the app icon to a 150×150 thumbnail and recycles the full-size bitmap once
         	 // the copy exists.
         	 Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
         	 bmp.recycle();
         	 msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

             SendMessageToWX.Req req = new SendMessageToWX.Req();
             req.transaction = createTransactionId("webpage");
             req.message = msg;
             // Posts to the timeline scene rather than to a single chat.
             req.scene = SendMessageToWX.Req.WXSceneTimeline;
             wxApi.sendReq(req);
		} catch (Exception e) {
		}
	}
	/**
	 * Same pattern as DoUserBackJs: "1" means paid and "0" failed, and the value is inserted
	 * unquoted into cc.onPayBack.
	 */
	public static void DoPayBackJs(String result) {
		try {
			final String jsCallStr = String.format("cc.onPayBack(" + result
					+ ");");
			GxPay.appActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					PPLogUtil.i("runOnGLThread: jsCallStr == " + jsCallStr);
					Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
				}
			});
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	}

	/**
	 * Blocks on network I/O, so callers run it off the UI thread. It returns 1 only when the
	 * response body is exactly "1"; a missing permission, an empty body, any other text, or an
	 * exception all give 0.
	 */
	public static int getUserStatus() {
		try {
			if (!CommPay.checkSdkPermission()) {
				PPLogUtil.i(" GxPay.getUserStatus.CommPay.checkSdkPermission()=false");
				return 0;
			}
			String deviceid = CommPay.getDeviceID();
			String mpkg = getPackage();
			String openId = CommPay.getStorageOpenid();
			String url = CommPay.WEB_HOST
					+ "miz_login.jsp?Action=getstatus&pkg="
					+ mpkg + "&deviceid=" + deviceid + "&openId=" + openId+"&deviceidnew=";
			PPLogUtil.i(" GxPay.getUserStatus.url=",url);
			byte[] response = Util.sendGetToPost(
					appActivity,
					url
							+ "&comp="
							+ Constants.comp_name
							+ "",
					"getstatusV", Constants.pay_key);
			if (response != null && response.length > 0) {
				String st = new String(response);
				PPLogUtil.i(" GxPay.getUserStatus.ret="+st);				
				if ("1".equals(st))
					return 1;
			}
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
		return 0;
	}

	public static String getUserDevice() {
		PPLogUtil.i(" GxPay.getUserDevice2.");
		return CommPay.getDeviceID();
	}

	/**
	 * Falls back to WindPPUtil.getUMengName to fill the package name when it is null or empty,
	 * then rereads it; the result can still be empty if that fills nothing.
	 */
	public static String getPackage() {
		String pkg = WindPPUtil.pkgname;
		try {
			if (pkg == null || pkg.length() < 1) {
				WindPPUtil.getUMengName(appActivity);
				pkg = WindPPUtil.pkgname;
			}
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
		return pkg;
	}

	 private static final int THUMB_SIZE = 150;
	 /**
	  * With a null type the id is just the epoch millis; otherwise the prefix is joined directly,
	  * e.g. "webpage" plus the millis.
	  */
	 private static String createTransactionId(String type) {
	        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	    }

	/**
	 * Runs the checks in order: stored login (when login-before-pay is on), then membership, then
	 * the order request. Each failure posts a handler message and stops, so no prepay order is
	 * created for a member or a logged-out user.
	 */
	public static void DoPay(AppActivity appActivity) {
		try {
            checkFacParams();
			PPLogUtil.i("DoPay pay getLoginBeforePay.......");
			DoInit(appActivity);
			if (CommPay.getLoginBeforePay()) {
				String openid = CommPay.getStorageOpenid();
				PPLogUtil.i("getLoginBeforePay:  openid == " + openid);
				// An openid shorter than five characters counts as not logged in, as does an
				// explicit logout.
				if (CommPay.isLoginOut() || (openid == null || openid.length() < 5)){
					Message msg = mainHandler.obtainMessage();
					msg.what = 3000;
					msg.sendToTarget();
					PPLogUtil.i("getLoginBeforePay:  showTips ");
					return;
				}
			}
			int userStatus=getUserStatus();
			PPLogUtil.i("processQrResult.getUserStatus:"+userStatus);	
			if(1==userStatus)
			{
				Message msg = mainHandler.obtainMessage();
				msg.what = 6007;
				msg.sendToTarget();
				PPLogUtil.i("aready vip ");
				return;
			}

			PPLogUtil.i("DoPay pay checkDeviceid.......");
			// isOperTypeAllowed returns true for every operation type, so this guard always
			// proceeds.
			if (isOperTypeAllowed(AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal()))
				doPayRequest(appActivity);
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	}
	/**
	 * Returns "1" for any argument.
	 */
	public static String vipUserCheck(String mang)
	{
		return "1";
	}
	private static void doPayRequest(AppActivity appActivity) {
		PPLogUtil.i("DoPayII pay begin.......");
		DoInit(GxPay.appActivity);
		// The order number joins the device ID and the epoch seconds with a hyphen, so two
		// requests from one device in the same second produce the same number.
		String url = CommPay.WEB_HOST + "wx_do.jsp" + "?Action=" + "wxprepayiii"
				+ "&totalPrice=" + Constants.wx_pay_price + CommPay.getTradeType() + "&orderNum="
				+ CommPay.getDeviceID() + "-" + (System.currentTimeMillis()/1000)+"&description="+Constants.wx_pay_desc+"&partnerid=YOUR_PARTNER_ID&pkg="
				+  getPackage()+"&comp="+Constants.comp_name+"&appid="+Constants.APP_ID;
		PPLogUtil.i("pre pay url:", url);
	 
		PPLogUtil.i ("DoPay  获取订单中...");
		try {

			byte[] response = Util.sendWxPrePost(appActivity, url,Constants.pay_key);
			if (response != null && response.length > 0) {
				String st = new String(response);
				// Strips one leading colon from the response before it is parsed as JSON.
				if (st.startsWith(":"))
					st = st.substring(1);
				PPLogUtil.i("get server pay params=" + st);
				JSONObject payJson = new JSONObject(st);
				PPLogUtil.i("get server pay json=" + payJson);
				PPLogUtil
						.i("get server pay stateCode=" + payJson.getString("stateCode"));
				PPLogUtil.i("get json.has(\"stateCode\")="
						+ payJson.has("stateCode"));
				if (!payJson.has("stateCode")) {
					PPLogUtil.i ("DoPay  返回错误...");
					PPLogUtil.d("PAY_GET",
							"返回错误" + payJson.getString("desc"));
				} else {
					// When CommPay.isGoQr returns true, the native payment request is skipped; the
					// handler is passed along for that path.
					if (CommPay.isGoQr(payJson, mainHandler))
							return;
					PayReq request = new PayReq();
					JSONObject payData = payJson.getJSONObject("data");

					request.appId = payData.getString("appId");
					request.partnerId = payData.getString("partnerId");
					request.prepayId = payData.getString("prepayId");
					request.nonceStr = payData.getString("nonceStr");
					 // The timestamp is generated here in epoch seconds rather than taken from the
					 // server data, so the sign must be computed locally over it.
					 request.timeStamp = ""+ System.currentTimeMillis()/1000;
					request.packageValue = payData.getString("packageValue");
					// The TreeMap keeps the keys in ascending order (appid, noncestr, package,
					// partnerid, prepayid, timestamp), and createSign relies on that order.
					SortedMap<String, Object> signMap = new TreeMap<String, Object>();
					signMap.put("appid", request.appId);
					signMap.put("partnerid", request.partnerId);
					signMap.put("prepayid", request.prepayId);
					signMap.put("package", request.packageValue);
					signMap.put("noncestr", request.nonceStr);
					signMap.put("timestamp", request.timeStamp);
					String sign = createSign(signMap);
					PPLogUtil.i("DoPay  request.sign=" + request.sign);
					request.sign = sign;
					PPLogUtil.i("DoPay  req.checkArgs():" + request.checkArgs());
					PPLogUtil.i ("DoPay  正常调起支付...");
					wxApi.sendReq(request);
				}

			} else {
				PPLogUtil.d("PAY_GET", "服务器请求错误");
			}
		} catch (Exception e) {
			e.printStackTrace();
			PPLogUtil.e("PAY_GET", "异常：" + e.getMessage());
		}
	}

	// Signs the sorted parameters with the pay key (MD5, upper case)
	public static String createSign(SortedMap<String, Object> params) {
		// Joins the entries in key order as k=v&, skipping null or empty values and any "sign" or
		// "key" entry, then appends key=<pay_key>. Two entries a=1 and b=2 give "a=1&b=2&key=…"
		// before hashing.
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			String k = entry.getKey();
			Object v = entry.getValue();
			if (v != null && !"".equals(v) && !"sign".equals(k) && !"key".equals(k)) {
				sb.append(k + "=" + v + "&");
			}
		}
		sb.append("key=" + Constants.pay_key);
		return getMessageDigest(sb.toString()).toUpperCase();
	}

	/**
	 * Returns lowercase hex with two characters per byte, or null when MD5 is unavailable. It uses
	 * the platform default charset for the bytes.
	 */
	public static final String getMessageDigest(String text) {
		String result;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(text.getBytes());
			byte[] digest = md.digest();
			StringBuffer hex = new StringBuffer("");
			for (int i = 0; i < digest.length; i++) {
				// Java bytes are signed, so -5 becomes 251 and prints "fb", and 10 gets a leading
				// zero to print "0a".
				int val = digest[i];
				if (val < 0)
					val += 256;
				if (val < 16)
					hex.append("0");
				hex.append(Integer.toHexString(val));
			}
			result = hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private static boolean checkPermissionAndAgreement() {
		try {
			return (CommPay.checkSdkPermission() && XieYiActivity.receiveXieYi);
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
		return false;
	}

	/**
	 * Resumes the operation that was waiting for the agreement screen. It clears OPER_TYPE first
	 * so the operation runs at most once, and returns true only if a pay or login was pending. Pay
	 * goes to a new thread because DoPay does blocking network calls; login runs in place.
	 */
	public static boolean checkPremissionBack() {
		try {
			PPLogUtil
					.i("gxpay.checkPremissionBack...................AgreeActivity.OPER_TYPE:"
							+ AgreeActivity.OPER_TYPE);
			if (AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal() == AgreeActivity.OPER_TYPE) {
				AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
				if (checkPermissionAndAgreement())
					new Thread(new Runnable() {
					    @Override
					    public void run() {
				    		DoPay(appActivity);
					    }
					}).start();
				else
					GxPay.DoPayBackJs("0");
				return true;
			} else if (AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal() == AgreeActivity.OPER_TYPE) {
				AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
				if (checkPermissionAndAgreement())
					DoLogin(appActivity);
				else
					GxPay.DoUserBackJs("0");
				return true;
			}
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
		return false;
	}

	/**
	 * Prefers the in-memory GxUtil.OID and uses the stored openid only when that is null or empty.
	 * An openid of "-1" skips the unregister request.
	 */
	private static void sendUnRegMsg() {
		String openid = GxUtil.OID;
		if (openid == null || openid.length() < 1)
			openid = CommPay.getStorageOpenid();
		if ("-1".equals(openid)) {
			Util.LogInfo("GxUtil.sendUnRegMsg.OID IS -1:RETURN");
			return;
		}
		String url = CommPay.WEB_HOST + "test/unreg/accunregii.jsp";
		String pkg = WindPPUtil.pkgname;
		if (pkg == null || pkg.length() < 1) {
			WindPPUtil.getUMengName(appActivity);
			pkg = WindPPUtil.pkgname;
		}
		String[] watchPkg = Constants.wx_pay_pkg;
		GxUtil.DoUnReg(url, openid, pkg, watchPkg, Constants.comp_name,
				Constants.pay_key);
	}

	/**
	 * Compares today's date, written as an eight-digit yyyyMMdd integer, with
	 * AppActivity.FREETIME; numeric order matches calendar order in that form. It returns "1" only
	 * before that value, and "0" otherwise or on any exception.
	 */
	public static String isFree(String mang)
	{
		try {
	        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
  			int tt=Integer.parseInt(df.format(new Date()));
  			if (tt<AppActivity.FREETIME)
  				return  "1";
		} catch (Exception e) {
		}
		return "0";
	}

	/**
	 * Only the first call with a null stored activity keeps its argument; later calls never
	 * replace it. The SDK part runs at most once and only after privacy consent. A call made
	 * before consent returns before isInit is set, so a later call can still finish
	 * initialisation.
	 */
	public static void DoInit(AppActivity _appActivity) {
		try {
			Util.isLogDebug = PPLogUtil.isIsdebug();
			if (appActivity == null) {
				appActivity = _appActivity;
				CommPay.setContext(appActivity);
				XieYiActivity.getYH_XY_sts(_appActivity);
			}
			PrivActivity.PRIV_SDK_TYPE = "WX";
			CommPay.setDeviceVersion(CommPay.D_VERSION.DV_DEVICEID);
			checkFacParams();
			if (!WindPPUtil.isReceiveYinsi()) {
				PPLogUtil.i("GxPay.DoInit return .isReceiveYinsi false");
				return;
			}
			if (isInit)
				return;
			isInit = true;
	        wxApi = WXAPIFactory.createWXAPI(_appActivity, Constants.APP_ID,true);
	        wxApi.registerApp(Constants.APP_ID);
	        CommPay.initCommPay(appActivity,wxApi);
			GxUtil.SetUnregHandler(unregHandler, appActivity);
			PPLogUtil.i("GxPay.DoInit .init over>>");
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	}

	
    /**
     * When either the app secret or the pay key is one character or shorter, it asks script to
     * show a notice through cc.onNotePkey. This needs the stored activity, and any failure is only
     * logged.
     */
    private static void checkFacParams(){
		try{
			if (Constants.APP_secret.length() > 1 && Constants.pay_key.length() > 1) {
				PPLogUtil.i("GxPay.checkFacParm length >1 break;");
				return;
			}
			final String jsCallStr = String.format("cc.onNotePkey();");
			PPLogUtil.i("gxpay.checkFacParm..jsCallStr:" + jsCallStr);
			GxPay.appActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					PPLogUtil.i("runOnGLThread: jsCallStr == " + jsCallStr);
					Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
				}
			});
		}catch(Exception ex){
			PPLogUtil.e("Gxpay checkFacParm.err:"+ex.getMessage());
		}
	}


	
	/**
	 * Sends the unregister request first, then notifies script through cc.onUnregAccBack.
	 */
	protected static void unRegSucc() {
		try {
			sendUnRegMsg();
			final String jsCallStr = String.format("cc.onUnregAccBack();");
			Util.LogInfo("GxUtil.unRegSucc..jsCallStr:" + jsCallStr);
			GxPay.appActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Util.LogInfo("runOnGLThread: jsCallStr == " + jsCallStr);
					Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
				}
			});
		} catch (Exception e) {
			Util.LogInfo("GxUtil.err:" + e.getMessage());
		}
	}

	/**
	 * Registered with GxUtil in DoInit; only code 1 acts, treated as unregister success.
	 */
	public static Handler unregHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				PPLogUtil.i("gxpay.unregHandler...msg.what:" + msg.what);
				switch (msg.what) {
				case 1:
					unRegSucc();
					break;
				}
			} catch (Exception e) {
				PPLogUtil.e("Gxpay.err:" + e.getMessage());
			}
		}
	};

	public static void DoLogin(AppActivity appActivity) {
		try {
			DoInit(appActivity);
			if (isOperTypeAllowed(AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal()))
				doLoginAuth(appActivity);
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
	}

	 
	/**
	 * Re-runs DoInit with the stored activity instead of the argument. It returns when the WeChat
	 * check fails and otherwise sends an auth request with state "none".
	 */
	private static void doLoginAuth(AppActivity appActivity) {
		try {
			DoInit(GxPay.appActivity);
			if (!CommPay.checkWx(true)) {
				return;
			}
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
			req.state = "none";
			wxApi.sendReq(req);
		} catch (Exception e) {
			PPLogUtil.e("Gxpay.err:" + e.getMessage());
		}
		}
 
	private static boolean isOperTypeAllowed(int operType) {
		return true;
	}

	/**
	 * A shared counter, read and decremented on worker threads. A failing status check coming from
	 * code 6001 takes it from 2 to 1, sleeps four seconds and posts 6003; the next failure takes
	 * it to 0 and reports "0".
	 */
	private static int qrPayRetryCount = 0;

	/**
	 * Each call starts its own thread, because the status query blocks and the retry sleeps. With
	 * showBack false, one failed check reports "0" at once; any success reports "1" at once.
	 */
	public static void processQrPayResult(final boolean showBack) {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						PPLogUtil.i("processQrResult.times:"+qrPayRetryCount);
						int userStatus=getUserStatus();
						PPLogUtil.i("processQrResult.getUserStatus:"+userStatus);	
						if(1==userStatus)
						{
							PPLogUtil.i("processQrResult.get status ok");	
							GxPay.DoPayBackJs("1");
							return;
						}else{
							if(showBack){
								qrPayRetryCount--;
								if(qrPayRetryCount==0)
								{
									PPLogUtil.i("processQrResult.get status failed");			
									GxPay.DoPayBackJs("0");
								}else{
									Thread.sleep(4000);
									Message msg = mainHandler.obtainMessage();
									msg.what = 6003;
									msg.sendToTarget();
								}
							}else{
								GxPay.DoPayBackJs("0");
							}
						}						
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}).start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
