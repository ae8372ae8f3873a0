/*
 * Tests SupportActivity's list of users who liked a post. The first request carries the questid
 * and an empty time. Rows say whom each user liked, and a clickable span in a studio row's
 * description opens TeacherActivity. Pulling up requests the next batch keyed by the last row's
 * timestamp. rows, from AnswerNewActivityTest, flattens the list to one line per row with fields
 * separated by |, as the regex below assumes.
 */
package com.drabero.client.activity.main;

import static com.drabero.client.activity.main.AnswerNewActivityTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void listsWhoLikedAndOpensAStudioLikedAsATeacherProfile() {
		GlobalConstants.userid = "s9";
		GlobalConstants.usertype = 1;
		// Two likes: one on s1, who matches the userid extra, and one on studio h1 with type 2 and
		// cateid 11.
		api.answer("iwaa/v2/supportlist", "{\"status\":0,\"totalcount\":3,\"list\":["
				+ "{\"_id\":\"u5\",\"nickname\":\"甲\",\"type\":1,\"grade\":\"高一\",\"create_timestamp\":\"1500000005000\",\"touser\":{\"_id\":\"s1\",\"nickname\":\"小明\",\"type\":1}},"
				+ "{\"_id\":\"u6\",\"nickname\":\"乙\",\"type\":1,\"create_timestamp\":\"1500000004000\",\"touser\":{\"_id\":\"h1\",\"nickname\":\"蓝天画室\",\"type\":2,\"cateid\":11}}]}");
		ActivityController<SupportActivity> c = Robolectric.buildActivity(SupportActivity.class,
				new Intent().putExtra("questid", "q1").putExtra("userid", "s1")).setup();
		try {
			SupportActivity a = c.get();
			// Advances 400 ms of looper time before reading the request, so a load posted with up
			// to that delay has been sent.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			StubApiServer.Request r = api.request("v2/supportlist");
			assertEquals("q1", r.params.get("questid"));
			assertEquals("", r.params.get("time"));
			PullToRefreshListView list = a.findViewById(R.id.refreshListView);
			ListView lv = list.getRefreshableView();
			// Two likes give at least 3 items, and position 2 below is the studio like, so one
			// item precedes the likes.
			ApiRule.idleUntil(() -> lv.getAdapter().getCount() >= 3);
			String rows = rows(lv);
			// A like on s1, the userid extra, is described as a like to the post's author rather
			// than by nickname. The studio like uses the studio's nickname, and the first row also
			// shows its grade.
			assertTrue(rows, rows.matches("甲\\|[^|]*\\|向楼主点了赞\\|高一\\|.*\n乙\\|[^|]*\\|向蓝天画室点了赞\\|.*\n"));

			TextView desc = lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_desc);
			((Spanned) desc.getText()).getSpans(0, 4, ClickableSpan.class)[0].onClick(desc);
			Intent profile = shadowOf(a).getNextStartedActivity();
			assertEquals(TeacherActivity.class.getName(), profile.getComponent().getClassName());
			assertEquals("h1", profile.getStringExtra("other_user_id"));
			assertEquals(11, profile.getIntExtra("cateid", 0));

			api.answer("iwaa/v2/supportlist", "{\"status\":0,\"totalcount\":3,\"list\":[{\"_id\":\"u7\",\"nickname\":\"丙\",\"type\":1,"
					+ "\"create_timestamp\":\"1500000003000\",\"touser\":{\"_id\":\"s1\",\"nickname\":\"小明\",\"type\":1}}]}");
			int from = api.count();
			list.pullUp();
			// The next batch is keyed by the create_timestamp of the last loaded row,
			// 1500000004000, not by a page number.
			assertEquals("1500000004000", api.request("v2/supportlist", from).params.get("time"));
			ApiRule.idleUntil(() -> rows(lv).contains("丙|"));
		} finally {
			c.destroy();
		}
	}
}
