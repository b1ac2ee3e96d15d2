/*
 * Tests TmoreAct as opened by AppActivity.startTmore. Icons open their market pages, aimed at a
 * store app once one is registered. The home button closes the screen, a tap with no store leaves
 * it open, and nothing opens while it is hidden.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.pp.sdk.u.R;
import com.tms.tmore.TmoreAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

public class TmoreTest extends AppTestBase {
	private static TmoreAct openMore() {
		AppActivity app = start(true);
		TmoreAct.setShowMore(true);
		assertTrue(AppActivity.startTmore());
		// The activity that startTmore started is built from its intent.
		return Robolectric.buildActivity(TmoreAct.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	@Test
	public void iconsOpenTheirMarketPagesAndHomeCloses() throws Exception {
		TmoreAct more = openMore();
		click(more.findViewById(R.id.app3));
		Intent market = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.toucher.babyen", market.getDataString());
		// No store is registered yet, so the intent names no package.
		assertNull(market.getPackage());

		ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
		ShadowPackageManager packages = shadowOf(more.getPackageManager());
		packages.addActivityIfNotPresent(store);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("market");
		// A store activity now answers market: views, so the next tap's intent is aimed at its
		// package.
		packages.addIntentFilterForActivity(store, filter);
		click(more.findViewById(R.id.app9));
		market = shadowOf(more).getNextStartedActivity();
		assertEquals("market://details?id=com.alvono.babyKantu", market.getDataString());
		assertEquals("com.example.store", market.getPackage());

		click(more.findViewById(R.id.btntmorehome));
		assertTrue(more.isFinishing());
	}

	@Test
	public void withNoStoreATapLeavesTheScreenOpen() {
		TmoreAct more = openMore();
		// checkActivities(true) makes starting an intent that nothing handles throw; the tap must
		// still not close the screen.
		shadowOf(more.getApplication()).checkActivities(true);
		click(more.findViewById(R.id.app0));
		assertFalse(more.isFinishing());
	}

	@Test
	public void nothingOpensWhileHidden() {
		AppActivity app = start(true);
		TmoreAct.setShowMore(false);
		// While hidden, startTmore returns false and starts nothing.
		assertFalse(AppActivity.startTmore());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
