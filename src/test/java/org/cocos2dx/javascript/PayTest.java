/*
 * Pay tests: the signature rule, the QR pay dialog's paid and cancel buttons against the server's
 * status, a pay before login, and WeChat's pay answer reaching the game.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.alvono.sxwqn.Constants;
import com.alvono.sxwqn.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.SortedMap;
import java.util.TreeMap;

import org.cocos2dx.javascript.pay.GxPay;
import org.guixian.wxpay.CommPay;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

public class PayTest extends AppTestBase {
	@Test
	public void signIsTheUpperCaseMd5OfTheSortedNonEmptyParamsAndKey() {
		Constants.msgPkeyToNative("", "k");
		// The TreeMap sorts the keys; the empty value and sign are left out of the signed string.
		SortedMap<String, Object> params = new TreeMap<String, Object>();
		params.put("package", "Sign=WXPay");
		params.put("appid", "wx1");
		params.put("noncestr", "abc");
		params.put("sign", "old");
		params.put("empty", "");
		// md5("appid=wx1&noncestr=abc&package=Sign=WXPay&key=k")
		assertEquals("A5B7AA84EEF13DCC20A7CF7E3E118764", GxPay.createSign(params));
	}

	/**
	 * Status polls are counted by their Action=getstatus query across both login and pay.
	 */
	private long statusChecks() {
		return server.requests.stream().filter(r -> r.contains("Action=getstatus")).count();
	}

	@Test
	public void qrPayPaidPollsTwiceWhileUnpaid() throws Exception {
		start(true);
		login();
		AppActivity.DoPay();
		Host.click(DialogInterface.BUTTON_POSITIVE);
		// Paid while the server still says unpaid ends in 0, after three status requests in all.
		assertEquals("cc.onPayBack(0);", Host.told("cc.onPayBack"));
		assertEquals(3, statusChecks());
	}

	@Test
	public void qrPayCancelChecksOncePaidTellsOneThenMembersAreTold() throws Exception {
		start(true);
		login();
		AppActivity.DoPay();
		Host.click(DialogInterface.BUTTON_NEGATIVE);
		// Cancel also tells 0, after two status requests in all.
		assertEquals("cc.onPayBack(0);", Host.told("cc.onPayBack"));
		assertEquals(2, statusChecks());
		// Cleared so that told can't return the earlier cc.onPayBack(0).
		ShadowLog.clear();
		AppActivity.DoPay();
		// The openid is marked paid before the tap, so the check after paid finds a member and
		// tells 1.
		server.makePaid(CommPay.getStorageOpenid());
		Host.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("cc.onPayBack(1);", Host.told("cc.onPayBack"));
		AppActivity.DoPay();
		// A member who pays again gets the already-a-member toast.
		Host.idle();
		assertEquals("您已经是会员，不能重复支付，请返回首页刷新状态！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payAsksForALoginFirst() {
		start(true);
		// Without a login, the login tip shows and no request is sent.
		AppActivity.DoPay();
		Host.idle();
		assertEquals("请先使用微信登录！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void payEntryTellsTheGameWeChatsAnswer() throws Exception {
		start(true);
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		PayResp resp = new PayResp();
		// A new PayResp has errCode 0 and tells 1; a user cancel tells 0.
		entry.onResp(resp);
		assertEquals("cc.onPayBack(1);", Host.told("cc.onPayBack"));
		assertTrue(entry.isFinishing());
		ShadowLog.clear();
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		entry.onResp(resp);
		assertEquals("cc.onPayBack(0);", Host.told("cc.onPayBack"));
	}
}
