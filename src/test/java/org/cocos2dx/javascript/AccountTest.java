/*
 * Account tests against the server from Host.start. They cover status only after consent, the
 * login script the game gets, token refresh, a refused login, missing WeChat, WeChat's own
 * request, and a cancel that works once.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.alvono.sxwqn.Constants;
import com.alvono.sxwqn.wxapi.WXEntryActivity;
import com.dting.comm.GxUtil;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.cocos2dx.javascript.pay.GxPay;
import org.guixian.wxpay.CommPay;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

public class AccountTest extends AppTestBase {
	@Test
	public void statusComesFromTheServerOnceConsented() throws Exception {
		// Before consent no request reaches the server, yet the status reads as 0.
		start(false);
		assertEquals(0, GxPay.getUserStatus());
		assertTrue(server.requests.isEmpty());
		privacy(com.pp.sdk.u.R.id.btnagree);
		assertEquals(0, GxPay.getUserStatus());
		// The status turns 1 only once the server marks this device as paid.
		server.makePaid(GxPay.getUserDevice());
		assertEquals(1, GxPay.getUserStatus());
		assertEquals("com.alvono.sxwqn", GxPay.getPackage());
		// With the server gone, the status falls back to 0 and isFree to "0".
		server.stop();
		assertEquals(0, GxPay.getUserStatus());
		assertEquals("0", GxPay.isFree(""));
	}

	@Test
	public void loginTellsTheGameTheUserAndKeepsTheOpenid() throws Exception {
		start(true);
		String back = login();
		assertTrue(back, back.contains(",nickname:'微信用户'") && back.endsWith(",status:'1'});"));
		assertTrue(back.contains(",openId:'" + CommPay.getStorageOpenid() + "'"));
	}

	@Test
	public void expiredTokenIsRefreshed() throws Exception {
		start(true);
		// The server rejects tokens, so the login only succeeds through the refresh_token call.
		server.expireTokens = true;
		assertTrue(login().endsWith(",status:'1'});"));
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/sns/oauth2/refresh_token?")));
	}

	@Test
	public void loginTheServerRefusesTellsStatus0() throws Exception {
		start(true);
		// The app now signs with a pay key the server wasn't started with, so the login is refused
		// and no openid is kept.
		Constants.msgPkeyToNative(Host.APP_SECRET, "another-key");
		assertTrue(login().endsWith(",status:'0'});"));
		assertEquals("", CommPay.getStorageOpenid());
	}

	@Test
	public void withoutWeChatLoginAndShareShowTheInstallTip() throws Exception {
		start(true);
		AppActivity.DoLogin();
		Host.idle();
		assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
		// Reset so the share check can't pass on the login's toast.
		ShadowToast.reset();
		AppActivity.DoShare();
		Host.idle();
		assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatRequestFinishesTheEntry() {
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
		req.message = new WXMediaMessage(new WXAppExtendObject("ext", "path"));
		entry.onReq(req);
		assertTrue(entry.isFinishing());
	}

	@Test
	public void cancelDropsTheAccountOnce() throws Exception {
		start(true);
		login();
		String openid = CommPay.getStorageOpenid();
		GxUtil.DoUnRegConfirm();
		Host.click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("cc.onUnregAccBack();", Host.told("cc.onUnregAccBack"));
		// The cancel runs on its own thread; the cleared openid shows it got the server's 1.
		waitUntil(() -> CommPay.getStorageOpenid().isEmpty());
		String cancel = server.requests.get(server.requests.size() - 1);
		assertTrue(cancel, cancel.startsWith("/test/unreg/accunregii.jsp?openid=" + openid + "&"));
		// After the cancel OID is -1, so pay asks for a login again.
		AppActivity.DoPay();
		Host.idle();
		assertEquals("请先使用微信登录！", ShadowToast.getTextOfLatestToast());
		int requests = server.requests.size();
		GxUtil.DoUnRegConfirm();
		Host.click(DialogInterface.BUTTON_POSITIVE);
		// A second yes sends nothing; the sleep gives any stray request time to arrive.
		Thread.sleep(500);
		assertEquals(requests, server.requests.size());
	}
}
