/*
 * Startup tests: what happens before consent, after agreeing (also after a restart), and after
 * refusing. They also check how checkPremissionBack carries on a pending pay or login.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pp.sdk.PrivActivity;
import com.pp.sdk.u.R;

import org.cocos2dx.javascript.pay.GxPay;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.guixian.wxpay.AgreeActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

public class StartTest extends AppTestBase {
	@Test
	public void startAsksForConsentAndPayKeysUntilSet() throws Exception {
		AppActivity app = start(false);
		// Without consent the app still asks the game for keys, opens the consent screen on top
		// and leaves GxPay uninitialized.
		assertEquals("cc.onNotePkey();", Host.told("cc.onNotePkey"));
		assertEquals(PrivActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(GxPay.isInit);
		ShadowLog.clear();
		AppActivity.DoShare();
		Host.idle();
		// Share before consent tells the game nothing.
		assertTrue(ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).isEmpty());
	}

	@Test
	public void agreeingTurnsWeChatOnAlsoAfterARestart() throws Exception {
		assertNotNull(shadowOf(start(false)).getNextStartedActivity());
		assertTrue(privacy(R.id.btnagree).isFinishing());
		AppActivity.DoLogin();
		// After agreeing, a login initializes GxPay.
		assertTrue(GxPay.isInit);
		// Only statics reset; the saved consent lets the next start initialize at once, without
		// the consent screen.
		newProcess();
		AppActivity app = start(false);
		assertTrue(GxPay.isInit);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void refusingLeavesWeChatOff() throws Exception {
		start(false);
		assertTrue(privacy(R.id.btnrefuse).isFinishing());
		// Refusing finishes the screen but stores nothing, so the login leaves GxPay
		// uninitialized.
		AppActivity.DoLogin();
		assertFalse(GxPay.isInit);
	}

	@Test
	public void checkPremissionBackGoesOnWithThePendingOperation() throws Exception {
		start(false);
		assertFalse(GxPay.checkPremissionBack());
		AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal();
		// A pending pay without consent tells the game 0 and clears the pending operation.
		assertTrue(GxPay.checkPremissionBack());
		assertEquals("cc.onPayBack(0);", Host.told("cc.onPayBack"));
		assertEquals(AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal(), AgreeActivity.OPER_TYPE);
		privacy(R.id.btnagree);
		AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal();
		// With consent a pending login goes on and, with no WeChat here, ends in the install tip.
		assertTrue(GxPay.checkPremissionBack());
		Host.idle();
		assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
	}
}
