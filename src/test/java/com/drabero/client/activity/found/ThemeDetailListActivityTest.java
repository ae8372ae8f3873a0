/*
 * Drives the posts list of one theme. It checks that the list request carries the theme name and
 * an empty time, that the first post shows its theme label, and that liking raises the count from
 * 2 to 3. It then checks that reposting, collecting and reporting each work through the row's
 * popup menu, and that tapping the row opens the post. The popup and click helpers come from
 * AnswerNewActivityTest. The controller is destroyed in a finally block, so the activity is torn
 * down even when an assertion fails.
 */
package com.drabero.client.activity.found;

import static com.drabero.client.activity.main.AnswerNewActivityTest.click;
import static com.drabero.client.activity.main.AnswerNewActivityTest.popup;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeDetailListActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void aThemesPostsShowTheirThemeAndAreLikedRepostedCollectedAndReported() {
		// The viewer s9 is not the post's author s1.
		GlobalConstants.userid = "s9";
		GlobalConstants.usertype = 1;
		api.answer("iwaa/v1/detailthemeslist", "{\"status\":0,\"takepartcount\":1,\"paintlist\":[{\"author\":{\"_id\":\"s1\",\"nickname\":\"小明\",\"type\":1},"
				+ "\"paint\":{\"_id\":\"q1\",\"text\":\"我的静物\",\"theme\":\"静物\",\"supportcount\":2,\"imgs\":[],\"last_modified_time\":\"1500000000000\"}}]}");
		ActivityController<ThemeDetailListActivity> c = Robolectric.buildActivity(ThemeDetailListActivity.class, new Intent().putExtra("themename", "静物")).setup();
		try {
			ThemeDetailListActivity a = c.get();
			// The list request is looked up only after the main looper has run 400 ms of pending
			// work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			StubApiServer.Request r = api.request("v1/detailthemeslist");
			assertEquals("静物", r.params.get("theme"));
			// An empty time is what the first page sends.
			assertEquals("", r.params.get("time"));
			ListView lv = ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
			ApiRule.idleUntil(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount());
			// Data rows follow the list's header views, so the first post sits at the header
			// count.
			View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
			TextView theme = row.findViewById(R.id.theme);
			assertEquals(View.VISIBLE, theme.getVisibility());
			assertEquals("静物", theme.getText().toString());

			api.answer("version2/topic/support", "{\"status\":0,\"optype\":1}");
			row.findViewById(R.id.firstpager_item_zantv).performClick();
			assertEquals("q1", api.request("version2/topic/support").params.get("questid"));
			// With optype 1 the like count goes from 2 to 3; the row is fetched again from the
			// adapter so that the check reads the refreshed view.
			ApiRule.idleUntil(() -> "3".equals(((TextView) lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv)
					.findViewById(R.id.firstpager_item_zantv)).getText().toString()));

			api.answer("hxecp/retweet", "{\"status\":0}");
			row.findViewById(R.id.firstpager_item_more).performClick();
			click(popup(), "转发");
			// Repost opens a dialog whose text field becomes the retext parameter.
			View repost = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			((EditText) repost.findViewById(R.id.et_content)).setText("好作品");
			repost.findViewById(R.id.btn_call).performClick();
			r = api.request("hxecp/retweet");
			assertEquals("q1", r.params.get("questid"));
			assertEquals("好作品", r.params.get("retext"));
			// The success toast text ends in a space.
			ApiRule.idleUntil(() -> ShadowToast.showedToast("转发成功 "));

			api.answer("version2/user/collect", "{\"status\":0}");
			row.findViewById(R.id.firstpager_item_more).performClick();
			click(popup(), "收藏");
			r = api.request("version2/user/collect");
			// Collecting sends the post id as typeid and the post text as the title.
			assertEquals("q1", r.params.get("typeid"));
			assertEquals("我的静物", r.params.get("title"));
			ApiRule.idleUntil(() -> ShadowToast.showedToast("收藏成功 "));

			row.findViewById(R.id.firstpager_item_more).performClick();
			click(popup(), "举报");
			ApiRule.idleUntil(() -> ShadowToast.showedToast("举报成功"));

			// Tapping the row itself opens the post page with its questid.
			row.performClick();
			Intent post = shadowOf(a).getNextStartedActivity();
			assertEquals(AnswerNewActivity.class.getName(), post.getComponent().getClassName());
			assertEquals("q1", post.getStringExtra("questid"));
		} finally {
			c.destroy();
		}
	}
}
