/*
 * Receives WeChat payment results. onCreate shows the pay_result layout and passes the intent to
 * IWXAPI.handleIntent, which calls onResp, and a pay response is reported to GxPay.DoPayBackJs as
 * "1" for success or "0" otherwise before the activity finishes.
 */
package com.alvono.sxwqn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvono.sxwqn.Constants;
import com.alvono.sxwqn.R;

import org.cocos2dx.javascript.pay.GxPay;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(" WXPayEntryActivity", "WXPayEntryActivity , onCreate ");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // Created before handleIntent; onNewIntent reuses it for later intents.
        wxApi = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent for this reused instance.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are only logged and do not finish the activity.
        Log.d(" WXPayEntryActivity", "onPay , onReq ");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(" WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
        Log.d(" WXPayEntryActivity", "onPayFinish, errStr = " + resp.errStr);
        Log.d(" WXPayEntryActivity", "onPayFinish, openId = " + resp.openId);
        Log.d(" WXPayEntryActivity", "onPayFinish, transaction = " + resp.transaction);
        // Only pay responses report and finish; other response types leave pay_result on screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if(resp.errCode == BaseResp.ErrCode.ERR_OK) {
                GxPay.DoPayBackJs("1");                // 支付成功
            } else {
                // Cancel, failure and any other code besides ERR_OK all report "0".
                GxPay.DoPayBackJs("0");
            }
            finish();
        }
    }
}
