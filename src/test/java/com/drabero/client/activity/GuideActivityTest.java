/*
 * Tests GuideActivity. It shows three ViewPager pages and fetches the logged-in user's info to
 * refresh the phone number in GlobalConstants and the runtime preferences. Its start button opens
 * MainActivity and finishes the guide.
 */
package com.drabero.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void threePagesRefreshThePhoneAndStartOpensMain() {
		api.answer("babyapi/v1/getuserinfo", "{\"status\":0,\"users\":[{\"mobile\":\"13900000000\"}]}");
		// The userinfo request is sent with GlobalConstants.userid, so it is set before the
		// activity starts.
		GlobalConstants.userid = "u1";
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		SharedPreferences runtime = a.getSharedPreferences("runtime", 0);
		assertEquals(3, ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getCount());
		assertEquals("u1", api.request("v1/getuserinfo").params.get("userid"));
		ApiRule.idleUntil(() -> "13900000000".equals(GlobalConstants.number));
		assertEquals("13900000000", runtime.getString("userphone", null));

		a.findViewById(R.id.btn_start).performClick();
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The flags must equal FLAG_ACTIVITY_SINGLE_TOP alone; any extra flag on the intent fails
		// this check.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
		assertTrue(a.isFinishing());
	}
}
