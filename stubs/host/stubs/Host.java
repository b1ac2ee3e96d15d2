// The host's part of a run under Robolectric (no device, engine or WeChat app here): the device's id, the stand-in
// servers with the settings pointed at them, the engine's loop run until the game is told something, the user's taps on a dialog,
// and WeChat's login reply, which reaches the app as its own onResp.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;

import com.alvono.sxwqn.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.guixian.wxpay.CommPay;
import org.guixian.wxpay.NetworkUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class Host {
	public static final String APP_SECRET = "stub-app-secret";
	public static final String PAY_KEY = "stub-pay-key";

	/** the device's id, which Robolectric leaves unset, and the stand-in servers with the settings pointed at them */
	public static StubServer start() throws IOException {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"5ca1ab1e0ddba11");
		StubServer server = new StubServer(PAY_KEY);
		CommPay.WEB_HOST = server.url();
		NetworkUtil.WX_API_HOST = server.url();
		return server;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** runs the main loop until the game is told a script that starts so; that script, or null after 15 s */
	public static String told(String script) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			idle();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG))
				if (item.msg.startsWith(script))
					return item.msg;
		}
		return null;
	}

	public static void click(int button) {
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	public static WXEntryActivity wxLoginReply(String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = code;
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		entry.onResp(resp);
		return entry;
	}
}
