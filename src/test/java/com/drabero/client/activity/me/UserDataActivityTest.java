/*
 * Loads UserDataActivity against a stubbed profile response that holds two posts. It checks that
 * the activity asks for a page of "10" and lists the posts' text in the order the response gives
 * them.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDataActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void theProfileListsTheTeachersPosts() {
		api.answer("version2/teacherselfprofile", "{\"status\":0,\"totalcount\":2,\"paintlist\":["
				+ "{\"paint\":{\"_id\":\"p1\",\"text\":\"水彩一幅\",\"last_modified_time\":\"200\",\"imgs\":[]},\"author\":{\"nickname\":\"李老师\"}},"
				+ "{\"paint\":{\"_id\":\"p2\",\"text\":\"素描一幅\",\"last_modified_time\":\"100\",\"imgs\":[]},\"author\":{\"nickname\":\"李老师\"}}]}");
		UserDataActivity a = Robolectric.buildActivity(UserDataActivity.class).setup().get();
		assertEquals("10", api.request("teacherselfprofile").params.get("count"));
		ListView list = (ListView) a.findViewById(R.id.listview);
		// The adapter fills after the asynchronous response, so the test waits until both posts
		// are in it.
		ApiRule.idleUntil(() -> list.getAdapter().getCount() == 2);
		// Robolectric does not create the list's child views by itself, and populateItems builds
		// them so that getChildAt can read the row text.
		shadowOf(list).populateItems();
		assertEquals("水彩一幅", ((TextView) list.getChildAt(0).findViewById(R.id.questtext)).getText().toString());
		assertEquals("素描一幅", ((TextView) list.getChildAt(1).findViewById(R.id.questtext)).getText().toString());
	}
}
