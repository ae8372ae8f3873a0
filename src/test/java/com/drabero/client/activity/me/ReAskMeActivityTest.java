/*
 * Opens ReAskMeActivity with "type" 1 against a stubbed API, reusing the question fixture and the
 * questid helper from AskMeActivityTest. It checks that the type reaches the topic list request as
 * the string "1", that the title and rows fill in from the response, and that a row leads to its
 * question.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReAskMeActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void followUpsToMeOpenTheirPost() {
		api.answer("version3/topic/list", AskMeActivityTest.QUESTIONS);
		ReAskMeActivity a = Robolectric.buildActivity(ReAskMeActivity.class, new Intent().putExtra("type", 1)).setup().get();
		assertEquals("1", api.request("version3/topic/list").params.get("type"));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
		// Rows arrive only after the stubbed request completes, so the test idles until three
		// children are laid out before it reads index 2.
		ApiRule.idleUntil(() -> list.getChildCount() == 3);
		assertEquals("向我追问", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
		assertEquals("小王", ((TextView) list.getChildAt(2).findViewById(R.id.student_name)).getText().toString());
		assertEquals("q1", AskMeActivityTest.questid(a, list, 1));
	}
}
