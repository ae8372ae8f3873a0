/*
 * One Robolectric test of CommentActivity: it loads the comment list page by page, deletes one
 * comment, posts one and returns both changes in the result Intent on back. The rows and popup
 * helpers come from AnswerNewActivityTest by static import, and page() builds the canned list
 * replies.
 */
package com.drabero.client.activity.main;

import static com.drabero.client.activity.main.AnswerNewActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.CommentsMsb;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Builds comments from to to inclusive with author s<i>, id c<i> and text ending in [微笑]. The
	 * time is "15000000" + (50 - i) + "000", so a later i is older: c10 gets 1500000040000.
	 */
	static String page(int from, int to, int total) {
		StringBuilder sb = new StringBuilder("{\"status\":0,\"totalcount\":" + total + ",\"comments\":[");
		for (int i = from; i <= to; i++) {
			sb.append(i == from ? "" : ",").append("{\"author\":{\"_id\":\"s" + i + "\",\"nickname\":\"同学" + i + "\",\"type\":1},")
					.append("\"comment\":{\"_id\":\"c" + i + "\",\"text\":\"评论" + i + "[微笑]\",\"last_modified_time\":\"15000000" + (50 - i) + "000\"}}");
		}
		return sb.append("]}").toString();
	}

	@Test
	public void readsAllCommentsPagedDeletesOneAndHandsBackWhatChanged() {
		GlobalConstants.userid = "s1";
		GlobalConstants.usertype = 1;
		api.answer("iwaa/v2/comment/list", page(1, 10, 12));
		ActivityController<CommentActivity> c = Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("questid", "q1").putExtra("userid", "s1")).setup();
		CommentActivity a = c.get();
		try {
			StubApiServer.Request r = api.request("v2/comment/list");
			assertEquals("q1", r.params.get("questid"));
			// The first load sends an empty time.
			assertEquals("", r.params.get("time"));
			ListView lv = ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
			ApiRule.idleUntil(() -> lv.getAdapter().getCount() > 10);
			// Position 1 binds comment 1, so one row comes before the comments.
			TextView first = lv.getAdapter().getView(1, null, lv).findViewById(R.id.questtext);
			assertEquals("评论1[微笑]", first.getText().toString());
			assertEquals(1, ((Spanned) first.getText()).getSpans(0, 7, ImageSpan.class).length);

			api.answer("iwaa/v2/comment/list", page(11, 12, 12));
			int from = api.count();
			// First 5 and 6 visible of 11 reach the list's end, which requests the next page with
			// the oldest shown time, c10's 1500000040000.
			a.onScroll(lv, 5, 6, 11);
			assertEquals("1500000040000", api.request("v2/comment/list", from).params.get("time"));
			ApiRule.idleUntil(() -> rows(lv).contains("评论12"));

			api.answer("iwaa/v1/deletediscu", "{\"status\":0}");
			// Position 2 is comment c2; clicking it opens a popup whose first item deletes it,
			// sending id c2 and its author s2.
			lv.getAdapter().getView(2, null, lv).findViewById(R.id.comment_layout).performClick();
			popup().findViewById(R.id.group_menu0_tv).performClick();
			r = api.request("v1/deletediscu");
			assertEquals("c2", r.params.get("id"));
			assertEquals("s2", r.params.get("userid"));
			assertFalse(rows(lv).contains("评论2["));

			api.answer("iwaa/v2/comment/create", "{\"status\":0,\"result\":{\"_id\":\"c13\"}}");
			a.mEditTextContent.setText("新的");
			a.findViewById(R.id.btn_send).performClick();
			// tempList holds comments posted on this screen; the send is done once it has one
			// entry.
			ApiRule.idleUntil(() -> a.tempList.size() == 1);
			a.onBackPressed();
			Intent back = shadowOf(a).getResultIntent();
			// Back returns RESULT_OK with the new comments as allcomment and the deleted ids as
			// delList.
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			assertEquals("新的", ((ArrayList<CommentsMsb>) back.getSerializableExtra("allcomment")).get(0).comment.text);
			assertEquals("[c2]", back.getSerializableExtra("delList").toString());
		} finally {
			// Destroying in finally releases the activity even when an assertion fails.
			c.destroy();
		}
	}
}
