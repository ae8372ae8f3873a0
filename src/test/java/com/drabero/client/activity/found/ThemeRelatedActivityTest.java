/*
 * Drives the related-themes screen. It checks that one response fills a list of four rows: a
 * hot-themes header with its theme and count, then an other-themes header with its theme and
 * count. It also checks that tapping a theme row opens the theme's post list with that theme name.
 */
package com.drabero.client.activity.found;

import static com.drabero.client.activity.main.AnswerNewActivityTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ThemeRelatedActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void listsHotAndOtherThemesAndOpensOne() {
		api.answer("iwaa/v1/relatedthemespage", "{\"status\":0,\"paintlist\":{\"hotthemes\":[{\"theme\":\"静物\",\"takepartcount\":5}],"
				+ "\"otherthemes\":[{\"theme\":\"风景\",\"takepartcount\":2}]}}");
		ActivityController<ThemeRelatedActivity> c = Robolectric.buildActivity(ThemeRelatedActivity.class).setup();
		try {
			ThemeRelatedActivity a = c.get();
			// Called only to confirm that the request was made; the result is not used.
			api.request("v1/relatedthemespage");
			ListView lv = a.findViewById(R.id.refreshListView);
			// Four rows: two section headers, each followed by one theme.
			ApiRule.idleUntil(() -> lv.getAdapter().getCount() == 4);
			assertEquals("热门话题|\n静物|话题数  5|\n其它话题|\n风景|话题数  2|\n", rows(lv));
			// Position 3 is the other theme, 风景, which is passed as themename.
			lv.getAdapter().getView(3, null, lv).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(ThemeDetailListActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("风景", next.getStringExtra("themename"));
		} finally {
			// Destroyed in finally so the activity is released even when an assertion fails.
			c.destroy();
		}
	}
}
