/*
 * Base for the app tests under Robolectric. Each test starts with reset statics, cleared keys and
 * a fresh server from Host.start, which is stopped after it. Helpers start the app, answer the
 * consent screen, log in and wait.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alvono.sxwqn.Constants;
import com.dting.comm.GxUtil;
import com.pp.sdk.PrivActivity;
import com.pp.sdk.WindPPUtil;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.pay.GxPay;
import org.guixian.wxpay.AgreeActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void setUp() throws Exception {
		newProcess();
		AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
		// Otherwise a cancel in an earlier test would leave OID at -1 and the user logged out.
		GxUtil.OID = "";
		Constants.msgPkeyToNative("", "");
		server = Host.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	// statics outlive a test in Robolectric's sandbox: these start as a new process would
	protected static void newProcess() throws Exception {
		Field appActivity = GxPay.class.getDeclaredField("appActivity");
		appActivity.setAccessible(true);
		appActivity.set(null, null);
		// Stored preferences are kept, so a consent saved earlier in the test survives, as after a
		// real restart.
		GxPay.isInit = false;
		WindPPUtil.setIsYinsiCheckInit(false);
	}

	protected static PrivActivity privacy(int button) {
		PrivActivity priv = Robolectric.buildActivity(PrivActivity.class).setup().get();
		priv.findViewById(button).performClick();
		return priv;
	}

	/** the app started, with the privacy policy accepted or not, and the game's answer to cc.onNotePkey */
	protected static AppActivity start(boolean consent) {
		if (consent)
			privacy(com.pp.sdk.u.R.id.btnagree);
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		Constants.msgPkeyToNative(Host.APP_SECRET, Host.PAY_KEY);
		return app;
	}

	protected static String login() throws InterruptedException {
		// Each login sends a new code; the result is null when the game isn't told within 15 s.
		Host.wxLoginReply("code-" + System.nanoTime());
		return Host.told("cc.onUserBack");
	}

	protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// The wait is at most 300 rounds of 50 ms, 15 s in all, and runs the main loop each round
		// so posted work advances.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			Host.idle();
		}
		assertTrue(done.getAsBoolean());
	}

	protected static void click(View view) {
		view.performClick();
		Host.idle();
	}
}
