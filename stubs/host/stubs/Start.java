// Starts the app under Robolectric as a device would, with the stand-ins of stubs/, and plays the host's part in
// order: the game's calls, the user's taps and WeChat's replies. Prints the app's log. Not a test: the README's start.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.dting.comm.GxUtil;
import com.pp.sdk.PrivActivity;
import com.pp.sdk.u.R;
import com.tms.tmore.TmoreAct;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.pay.GxPay;
import com.alvono.sxwqn.Constants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {
	private static void say(String what) {
		System.out.println(">>> " + what);
	}

	private static void tip() {
		Host.idle();
		say("tip: " + ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		StubServer server = Host.start();
		say("start, fresh install");
		AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
		say("started " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		say("the game answers cc.onNotePkey with the pay keys");
		Constants.msgPkeyToNative(Host.APP_SECRET, Host.PAY_KEY);
		say("privacy: agree");
		Robolectric.buildActivity(PrivActivity.class).setup().get().findViewById(R.id.btnagree).performClick();
		say("status " + GxPay.getUserStatus() + ", device " + GxPay.getUserDevice() + ", package " + GxPay.getPackage()
				+ ", free " + GxPay.isFree("") + ", member check " + GxPay.vipUserCheck(""));
		say("login");
		AppActivity.DoLogin();
		tip();
		say("WeChat replies to WXEntryActivity");
		Host.wxLoginReply("stub-code");
		say(Host.told("cc.onUserBack"));
		say("pay; on the QR dialog: paid");
		AppActivity.DoPay();
		Host.click(DialogInterface.BUTTON_POSITIVE);
		say(Host.told("cc.onPayBack"));
		say("share");
		AppActivity.DoShare();
		tip();
		say("cancel the account: yes");
		GxUtil.DoUnRegConfirm();
		Host.click(DialogInterface.BUTTON_POSITIVE);
		say(Host.told("cc.onUnregAccBack"));
		say("more apps; tap the fourth icon");
		TmoreAct.setShowMore(true);
		AppActivity.startTmore();
		Intent more = shadowOf(app).getNextStartedActivity();
		TmoreAct tmore = Robolectric.buildActivity(TmoreAct.class, more).setup().get();
		tmore.findViewById(R.id.app3).performClick();
		say("started " + shadowOf(tmore).getNextStartedActivity().getDataString());
		server.stop();
	}
}
