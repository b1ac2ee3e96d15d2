/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent pass the intent to IWXAPI.handleIntent,
 * which calls onReq or onResp, and both of those finish the activity. A successful SendAuth
 * response starts a chain of HTTP requests through NetworkUtil, and their replies reach the static
 * MyHandler as steps 1 to 4: exchange the code for tokens, check the token, refresh it if the
 * check fails, then fetch user info. The tokens and openId sit in static fields, which outlive the
 * activity that finish() closes right after the first request. The last step builds a
 * single-quoted object-literal string, and a background thread passes it to CommPay.loginCallBackV
 * and hands the result, with a status flag, to GxPay.DoUserBackJs.
 */
package com.alvono.sxwqn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pp.sdk.PPLogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvono.sxwqn.BuildConfig;
import com.alvono.sxwqn.Constants;
import com.alvono.sxwqn.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.cocos2dx.javascript.pay.GxPay;
import org.guixian.wxpay.CommPay;
import org.guixian.wxpay.NetworkUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Created in onCreate; onNewIntent relies on it already being set.
	 */
	private IWXAPI wxApi;

    /**
     * Used only by the Log.e calls on the handler's JSON and encoding error paths.
     */
    private static String logTag = "MicroMsg.WXEntryActivity";

    /**
     * Returns the first charset in the list for which encoding the text and decoding the bytes
     * gives back the same string. Charsets that throw are skipped. For example, "Tom" round-trips
     * through GB2312, so GB2312 is returned, while a nickname containing an emoji fails GB2312 and
     * ISO-8859-1 (unmappable characters turn into '?') and gets UTF-8.
     */
    private static String detectCharset(String text) {
        String chinese = "GB2312";
        String latin = "ISO-8859-1";

        String charsets[] = {chinese, latin, "UTF-8", "GBK", "Big5", "UTF-16LE", "Shift_JIS", "EUC-JP"};
        for(String charset:charsets) {
            try {
                boolean right = text.equals(new String(text.getBytes(charset), charset));
                if(right) return charset;
            } catch(Exception e) {
            }

        }
        return "";
    }

    // escapes characters that would end a single-quoted value
    private static String escapeQuotes(String value) {
        // Backslashes are doubled first so that the backslash added before each quote is not
        // doubled again: a'b\ becomes a'b\\ and then a\'b\\.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void describeShowMessage(ShowMessageFromWX.Req req)
    {
        WXMediaMessage msg = req.message;
        // The cast assumes the media object is a WXAppExtendObject; any other media type throws
        // ClassCastException here.
        WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
        StringBuffer msgInfo = new StringBuffer(256);
        msgInfo.append("description: ").append(msg.description).append("\n");
        msgInfo.append("extInfo: ").append(obj.extInfo).append("\n");
        msgInfo.append("filePath: ").append(obj.filePath);
    }

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PPLogUtil.i("WxEnt.oncreate");
		
		// The handler is assigned before handleIntent, because onResp can run inside that call and
		// its SendAuth branch sends a request tagged for the static handler. Each new instance
		// replaces that handler.
		wxApi = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        handler = new MyHandler(this);

        // Exceptions from handleIntent are printed and swallowed, so the activity then stays open
        // unless a callback has already finished it.
        try {
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent for this reused instance.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
	
	/** 微信请求回调 */
	@Override
	public void onReq(BaseReq req) {
        switch (req.getType()) {
        case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
            PPLogUtil.i("WxEnt.onReq.COMMAND_GETMESSAGE_FROM_WX");
            handleGetMessage();
            break;
        case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
            PPLogUtil.i("WxEnt.onReq.COMMAND_SHOWMESSAGE_FROM_WX");
            describeShowMessage((ShowMessageFromWX.Req) req);
            break;
        default:
            break;
        }
        // Runs for every request type, including ones that fall through to default.
        finish();
	}

	private void handleGetMessage()
    {
    }

    /** 微信结果回调 */
	@Override
	public void onResp(BaseResp resp) {
		// Maps errCode to a string resource id that is only logged. For example, ERR_USER_CANCEL
		// yields the id of R.string.errcode_cancel.
		int result = 0;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			result = R.string.errcode_unsupported;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

        PPLogUtil.i("WxEnt.onResp.result:"+result);

        PPLogUtil.i("WxEnt.onResp.resp.getType() code:"+resp.getType());

        // Each of these branches casts resp to the response class of its type, so it depends on
        // getType matching the object's class.
        if(resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE){
            PPLogUtil.i("WxEnt.onResp.resp.getType(): ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE");
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            String text = String.format("openid=%s\ntemplate_id=%s\nscene=%d\naction=%s\nreserved=%s",
                    subscribeMsgResp.openId, subscribeMsgResp.templateID, subscribeMsgResp.scene, subscribeMsgResp.action, subscribeMsgResp.reserved);

        }
        if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            PPLogUtil.i("WxEnt.onResp.resp.getType(): ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM");
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s",
                    launchMiniProgramResp.openId, launchMiniProgramResp.extMsg, launchMiniProgramResp.errStr);

        }
        if(resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW){
            PPLogUtil.i("WxEnt.onResp.resp.getType(): ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW");
            WXOpenBusinessView.Resp businessViewResp = (WXOpenBusinessView.Resp) resp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s\nbusinessType=%s",
                    businessViewResp.openId, businessViewResp.extMsg, businessViewResp.errStr,businessViewResp.businessType);

        }
        if(resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW){
            PPLogUtil.i("WxEnt.onResp.resp.getType(): ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW");
            WXOpenBusinessWebview.Resp response = (WXOpenBusinessWebview.Resp) resp;
            String text = String.format("businessType=%d\nresultInfo=%s\nret=%d", response.businessType,response.resultInfo, response.errCode);

        }
        // Only a successful authorization starts the login chain; cancel and deny go straight to
        // finish(). The final argument 1 routes the reply to case 1 of MyHandler, which reads it
        // from the bundle key "result".
        if(resp.getType()== ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK){
            PPLogUtil.i("WxEnt.onResp.resp.getType(): ConstantsAPI.COMMAND_SENDAUTH");
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            String code = authResp.code;
            // 1: get token
            NetworkUtil.sendWxAPI(handler, String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", Constants.APP_ID, Constants.APP_secret, code), 1);
        }

        // finish() runs right after the request is sent. The reply is handled by the static
        // handler, not by this instance.
        finish();
    }

    /**
     * Shared between handler steps: cases 1 and 3 write them, and cases 2, 3 and 4 read them.
     */
    private static String accessToken;
    private static String refreshToken;
    private static String openId;
    private static MyHandler handler;

    /**
     * Holds the activity only through a WeakReference, so a queued reply does not keep a finished
     * activity in memory.
     */
    private static class MyHandler extends Handler {
        WeakReference<WXEntryActivity> mWeakReference;
        public MyHandler(WXEntryActivity reference) {
            mWeakReference = new WeakReference<WXEntryActivity>(reference);
        }


        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            switch(message.what) {
                case 1: // get token
                    PPLogUtil.i("WxEnt.hand:GET_TOKEN");
                    try {
                        // getString throws when a key is missing, so the reply must contain
                        // openid, access_token, refresh_token and scope for step 2 to start.
                        JSONObject jObj = new JSONObject(bundle.getString("result"));
                        PPLogUtil.i(" GET_TOKEN.result received");
                        openId = jObj.getString("openid");
                        accessToken = jObj.getString("access_token");
                        refreshToken = jObj.getString("refresh_token");
                        String scope = jObj.getString("scope");

                        PPLogUtil.i(" GET_TOKEN.openId="+openId);
                        PPLogUtil.i(" GET_TOKEN.accessToken received");
                        String url = String.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s", accessToken, openId);
                        NetworkUtil.sendWxAPI(WXEntryActivity.handler, url, 2);
                    } catch (JSONException e) {
                        Log.e(logTag, e.getMessage());
                    }
                    break;
                case 2: // check token
                    PPLogUtil.i("WxEnt.hand:CHECK_TOKEN");
                    try {
                        JSONObject jObj = new JSONObject(bundle.getString("result"));
                        PPLogUtil.i(" CHECK_TOKEN.result="+ bundle.getString("result"));
                        // getInt throws if errcode is absent, which ends the chain. 0 leads to
                        // user info (step 4); any other value leads to a refresh (step 3).
                        int errCode = jObj.getInt("errcode");
                        if(errCode == 0) {
                            String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openId);
                            NetworkUtil.sendWxAPI(handler, url, 4);
                        } else {
                            String url = String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s", Constants.APP_ID, refreshToken);
                            NetworkUtil.sendWxAPI(handler, url, 3);
                        }
                    } catch (JSONException e) {
                        Log.e(logTag, e.getMessage());
                    }
                    break;
                case 3: // refresh token
                    PPLogUtil.i("WxEnt.hand:REFRESH_TOKEN");
                    try {
                        JSONObject jObj = new JSONObject(bundle.getString("result"));
                        PPLogUtil.i(" REFRESH_TOKEN.result received");
                        // After a refresh, the new tokens go straight to user info without another
                        // check.
                        openId = jObj.getString("openid");
                        accessToken = jObj.getString("access_token");
                        refreshToken = jObj.getString("refresh_token");
                        String scope = jObj.getString("scope");
                        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openId);
                        NetworkUtil.sendWxAPI(handler, url, 4);
                    } catch (JSONException e) {
                        Log.e(logTag, e.getMessage());
                    }
                    break;
                case 4: // get user info
                    PPLogUtil.i("WxEnt.hand:GET_INFO");
                    try {
                        JSONObject jObj = new JSONObject(bundle.getString("result"));
                        PPLogUtil.i(" GET_INFO.result="+ bundle.getString("result"));
                        String headimgurl = jObj.getString("headimgurl");

                        // The nickname's bytes in the detected charset are decoded as UTF-8. For
                        // "Tom" (GB2312) or an emoji name (UTF-8), the bytes are already valid
                        // UTF-8, so the text comes out unchanged.
                        String charset = detectCharset(jObj.getString("nickname"));
                        String nickname = new String(jObj.getString("nickname").getBytes(charset), "utf-8");
                        String sex = "sex: " + jObj.getString("sex");
                        String province = "province: " + jObj.getString("province");
                        String city = "city: " + jObj.getString("city");
                        String country = "country: " + jObj.getString("country");
                        // Builds an object literal with unquoted keys and single-quoted values
                        // rather than strict JSON. The brace stays open so the thread can append
                        // fields, and uid is always empty. For example, a nickname O'Neil becomes
                        // nickname:'O\'Neil'.
                        String json = "{";
                        json += " uid:''";
                        json += " ,deviceid:'"+ CommPay.getDeviceID() +"'";
                        json += " ,gender:'"+ escapeQuotes(jObj.getString("sex")) +"'";
                        json += " ,openId:'"+escapeQuotes(openId)+"'";
                        json += " ,nickname:'"+escapeQuotes(nickname)+"'";
                        json += " ,headimg:'"+escapeQuotes(headimgurl)+"'";

                        // A final copy so the anonymous thread below can capture it.
                        final String userInfo = json;

                        /**
                         * 登陆数据提交
                         */
                        Thread thread = new Thread() {
                            // Runs on a new thread, so loginCallBackV and DoUserBackJs are called
                            // off the handler's thread.
                            @Override
                            public void run() {
                                // 提交登陆信息
                                String userInfoJson = userInfo;
                                String pkgName = BuildConfig.APPLICATION_ID;
                                // pkg and usertype go only into the callback string.
                                // loginCallBackV receives the base fields plus comp instead.
                                userInfoJson += " ,pkg:'"+pkgName+"'";
                                userInfoJson += " ,usertype:'wx'";
                                String loginIdentify = CommPay.loginCallBackV(userInfo + " ,comp:'"+Constants.comp_name+"'", openId, GxPay.getPackage(), Constants.wx_pay_pkg, Constants.pay_key);

                                /**
                                 * 登陆结果处理
                                 */
                                String loginRet = "";
                                // A null result is treated as an empty one, which leads to status
                                // '0'.
                                if (loginIdentify != null) {
                                    loginRet = loginIdentify;
                                }
                                // Trimming lets a reply such as " 1\n" still count as success.
                                loginRet = loginRet.trim();
                                String userDataCbString = userInfoJson;
                                if("1".equals(loginRet)) {
                                    // 1 为登录成功
                                    userDataCbString += " ,status:'1'";
                                }else{
                                    // Any other result, including null or empty, reports status
                                    // '0'.
                                    userDataCbString += " ,status:'0'";
                                }

                                // Closes the brace opened in the handler, giving for example {
                                // uid:'' ,deviceid:'…' ,…,pkg:'com.alvono.sxwqn' ,usertype:'wx'
                                // ,status:'1'}.
                                userDataCbString += "}";
                                GxPay.DoUserBackJs(userDataCbString);
                            }
                        };
                        // handleMessage returns at once; the login result arrives later from the
                        // thread.
                        thread.start();
                    } catch (JSONException e) {
                        Log.e(logTag, e.getMessage());
                    } catch (UnsupportedEncodingException e) {
                        // Thrown by getBytes or new String when a charset name is not supported.
                        Log.e(logTag, e.getMessage());
                    }
                    break;
            }
        }
    }

}
