/*
 * Checks the list of questions sent to the signed-in user, filled from a canned askmelist reply.
 * Row 0 of the list is taken by a header, so the two questions sit at rows 1 and 2. Clicking a row
 * opens the answer screen, and the helper returns the question id passed to it. A reply with no
 * list must end on the no-data view.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.activity.main.AnswerNewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AskMeActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * The second question is a retweet: its own id is q2, but fromid points at q0, and q0 is what
	 * clicking that row must open.
	 */
	static final String QUESTIONS = "{\"status\":0,\"totalcount\":2,\"paintlist\":["
			+ "{\"paint\":{\"_id\":\"q1\",\"text\":\"请老师看看构图\",\"imgs\":[],\"last_modified_time\":\"2\"},\"author\":{\"_id\":\"s1\",\"nickname\":\"小李\",\"type\":1}},"
			+ "{\"paint\":{\"_id\":\"q2\",\"isretweet\":true,\"fromid\":\"q0\",\"text\":\"转给您\",\"imgs\":[],\"last_modified_time\":\"1\"},\"author\":{\"_id\":\"s2\",\"nickname\":\"小王\",\"type\":1}}]}";

	/**
	 * Rows appear only after the reply is handled, so this waits until the row exists before
	 * clicking. It then asserts that the answer screen was started and returns that intent's
	 * questid extra.
	 */
	static String questid(android.app.Activity a, ListView list, int row) {
		ApiRule.idleUntil(() -> list.getChildCount() > row);
		list.getChildAt(row).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AnswerNewActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("questid");
	}

	@Test
	public void questionsToMeOpenTheirPostAndARetweetItsOriginal() {
		api.answer("version2/askmelist", QUESTIONS);
		AskMeActivity a = Robolectric.buildActivity(AskMeActivity.class).setup().get();
		// The first page asks the server for 10 items.
		assertEquals("10", api.request("version2/askmelist").params.get("count"));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
		ApiRule.idleUntil(() -> list.getChildCount() == 3);
		assertEquals("向我提问", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
		assertEquals("小李", ((TextView) list.getChildAt(1).findViewById(R.id.student_name)).getText().toString());
		assertEquals("请老师看看构图", ((TextView) list.getChildAt(1).findViewById(R.id.questtext)).getText().toString());
		assertEquals("q1", questid(a, list, 1));
		// The retweet row opens its original, so the id is q0 rather than q2.
		assertEquals("q0", questid(a, list, 2));
	}

	@Test
	public void aReplyWithoutAListShowsTheNoDataView() {
		// The reply has totalcount 0 and no paintlist key at all, and the screen must still settle
		// on the no-data view.
		api.answer("version2/askmelist", "{\"status\":0,\"totalcount\":0}");
		AskMeActivity a = Robolectric.buildActivity(AskMeActivity.class).setup().get();
		ApiRule.idleUntil(() -> a.findViewById(R.id.nodata).getVisibility() == android.view.View.VISIBLE);
	}
}
