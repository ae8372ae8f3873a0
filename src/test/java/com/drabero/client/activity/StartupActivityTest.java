/*
 * Drives the splash screen. It checks that the screen asks the initinfo endpoint with version v2,
 * and that the two returned question types are kept in order as the global tag list. After the
 * configured pause, a first launch opens the guide screen. A second launch started as a push,
 * carrying isPush and toPage extras, opens the main activity and passes both extras on.
 */
package com.drabero.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void startAsksInitinfoKeepsTheTagsAndOpensTheGuideOnceThenMain() {
		api.answer("iwaa/v1/initinfo", "{\"status\":0,\"myfukuan\":false,\"questypes\":[{\"_id\":1,\"name\":\"水彩\"},{\"_id\":2,\"name\":\"素描\"}]}");
		StartupActivity a = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// The stub server records the request, so its form parameters can be read back.
		assertEquals("v2", api.request("v1/initinfo").params.get("version"));
		ApiRule.idleUntil(() -> GlobalConstants.getTaglist().size() == 2);
		assertEquals("素描", GlobalConstants.getTaglist().get(1).name);

		// The wait is read from the same integer resource the activity uses, so the test advances
		// the main looper by exactly the splash pause.
		Duration pause = Duration.ofMillis(a.getResources().getInteger(R.integer.startupPauseTime));
		shadowOf(Looper.getMainLooper()).idleFor(pause);
		Intent next = shadowOf(a).getNextStartedActivity();
		// The first launch in a fresh test environment goes to the guide.
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		// In the same test, the second launch carries push extras and goes straight to the main
		// activity instead of the guide.
		Intent push = new Intent(a, StartupActivity.class).putExtra("isPush", true).putExtra("toPage", 2);
		a = Robolectric.buildActivity(StartupActivity.class, push).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(pause);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isPush", false));
		assertEquals(2, next.getIntExtra("toPage", 0));
	}
}
