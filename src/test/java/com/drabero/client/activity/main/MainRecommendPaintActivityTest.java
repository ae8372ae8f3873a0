/*
 * Tests MainRecommendPaintActivity's paged list of recommended paintings. The first request sends
 * pid and page 1, and rows render from the paintlist JSON. Liking a row posts its id and raises
 * its count, tapping a row opens AnswerNewActivity, and pulling up fetches page 2 and appends it.
 * A second test checks that a row view laid out for one picture, when recycled for four, widens
 * its picture area to the full width. page builds the canned JSON for any number of paintings.
 */
package com.drabero.client.activity.main;

import static com.drabero.client.activity.main.AnswerNewActivityTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
public class MainRecommendPaintActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Each painting gets author s plus its id, a text built from its id and a support count of 4,
	 * so the like test expects 5 afterwards. totalcount stays 3 whatever the number of ids, so a
	 * two-item first page is below the total.
	 */
	static String page(String... ids) {
		StringBuilder sb = new StringBuilder("{\"status\":0,\"totalcount\":3,\"paintlist\":[");
		for (String id : ids) {
			// A comma is added except right after the opening bracket: page("p1","p2") gives two
			// comma-separated objects, and page() gives an empty list.
			sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"author\":{\"_id\":\"s" + id + "\",\"nickname\":\"作者" + id + "\",\"type\":1},")
					.append("\"paint\":{\"_id\":\"" + id + "\",\"text\":\"范画" + id + "\",\"supportcount\":4,\"imgs\":[]}}");
		}
		return sb.append("]}").toString();
	}

	@Test
	public void listsRecommendedPaintingsPagedLikesOneAndOpensOne() {
		GlobalConstants.userid = "s9";
		GlobalConstants.usertype = 1;
		api.answer("version2/recommendquest", page("p1", "p2"));
		ActivityController<MainRecommendPaintActivity> c = Robolectric.buildActivity(MainRecommendPaintActivity.class,
				new Intent().putExtra("pid", 5).putExtra("title", "推荐范画")).setup();
		try {
			MainRecommendPaintActivity a = c.get();
			StubApiServer.Request r = api.request("version2/recommendquest");
			assertEquals("5", r.params.get("pid"));
			assertEquals("1", r.params.get("pageno"));
			PullToRefreshListView list = a.findViewById(R.id.refreshListView);
			ListView lv = list.getRefreshableView();
			// Rows appear only after the response is delivered, so the test waits for the second
			// painting's text.
			ApiRule.idleUntil(() -> rows(lv).contains("范画p2"));

			api.answer("version2/topic/support", "{\"status\":0,\"optype\":1}");
			// Position 1 is p1 because one item precedes the paintings: the second test counts 3
			// items for two paintings.
			lv.getAdapter().getView(1, null, lv).findViewById(R.id.zan_layout).performClick();
			assertEquals("p1", api.request("version2/topic/support").params.get("questid"));
			// The support count of 4 plus the accepted like gives 5 in a freshly built row.
			ApiRule.idleUntil(() -> "5".equals(((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.zan_tv)).getText().toString()));

			// Position 2 is p2, whose id goes to the detail screen as questid.
			lv.performItemClick(null, 2, 2);
			Intent post = shadowOf(a).getNextStartedActivity();
			assertEquals(AnswerNewActivity.class.getName(), post.getComponent().getClassName());
			assertEquals("p2", post.getStringExtra("questid"));

			api.answer("version2/recommendquest", page("p3"));
			// The number of requests so far is passed to request below as a starting point, so it
			// reads the page-2 call rather than the first recommendquest.
			int from = api.count();
			list.pullUp();
			// Advances the main looper one second of fake time so that any delayed load triggered
			// by pullUp runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals("2", api.request("version2/recommendquest", from).params.get("pageno"));
			ApiRule.idleUntil(() -> rows(lv).contains("范画p3"));
		} finally {
			c.destroy();
		}
	}
	@Test
	public void aFourPictureRowTakesTheFullWidthOnARowThatHeldOnePicture() {
		// Every image is 100x100; the first painting has one, the second four.
		String img = "{\"imgurl\":\"a.png\",\"imgwidth\":\"100\",\"imgheight\":\"100\"}";
		api.answer("version2/recommendquest", "{\"status\":0,\"totalcount\":2,\"paintlist\":["
				+ "{\"author\":{\"_id\":\"s1\",\"nickname\":\"作者1\",\"type\":1},\"paint\":{\"_id\":\"p1\",\"imgs\":[" + img + "]}},"
				+ "{\"author\":{\"_id\":\"s2\",\"nickname\":\"作者2\",\"type\":1},\"paint\":{\"_id\":\"p2\",\"imgs\":["
				+ String.join(",", img, img, img, img) + "]}}]}");
		ActivityController<MainRecommendPaintActivity> c = Robolectric.buildActivity(MainRecommendPaintActivity.class,
				new Intent().putExtra("pid", 5).putExtra("title", "推荐范画")).setup();
		try {
			ListView lv = ((PullToRefreshListView) c.get().findViewById(R.id.refreshListView)).getRefreshableView();
			// Three items: the leading row plus the two paintings.
			ApiRule.idleUntil(() -> lv.getAdapter().getCount() == 3);
			View one = lv.getAdapter().getView(1, null, lv);
			// Passing the one-picture row as convertView asks the adapter to recycle it.
			// assertSame proves it did, so the layout width must be reset for four pictures rather
			// than kept from one.
			View four = lv.getAdapter().getView(2, one, lv);
			assertSame(one, four);
			assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, four.findViewById(R.id.relalayout_gridview).getLayoutParams().width);
		} finally {
			c.destroy();
		}
	}
}
