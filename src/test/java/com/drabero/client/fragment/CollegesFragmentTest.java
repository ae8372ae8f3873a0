/*
 * Checks the colleges tab of MainActivity. Categories are listed on the left and the colleges of
 * the chosen category on the right, with subscribe labels taken from the subscription list. The
 * tests cover switching categories, reusing the first list, a subscribe request with no answer,
 * and an answer without cats.
 */
package com.drabero.client.fragment;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.MainActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollegesFragmentTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Builds a fresh row through adapter.getView with a null convertView, so the text does not
	 * depend on which rows the ListView has laid out.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void categoriesLeftCollegesRightWithSubscriptions() {
		GlobalConstants.userid = "u1";
		// One server category is given, yet the left list is expected to hold 2 rows: a fixed
		// first entry precedes the server categories.
		api.answer("html5/colleges/data1", "{\"status\":0,\"cats\":[{\"cid\":\"5\",\"title\":\"美院\"}],"
				+ "\"list\":[{\"id\":\"a1\",\"title\":\"中央美院\",\"text\":\"北京\",\"type\":3}]}");
		api.answer("hxecp/subscribelist", "{\"status\":0,\"subscribes\":[{\"schoolid\":\"a1\"}]}");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			View colleges = MainActivityTest.tab(controller.get(), R.id.main_tab_colleges);
			ListView left = (ListView) colleges.findViewById(R.id.lv1);
			ListView right = (ListView) colleges.findViewById(R.id.lv2);
			// The first load carries no cid, and the subscription list is requested with count
			// 1000.
			assertFalse(api.request("colleges/data1").params.containsKey("cid"));
			assertEquals("1000", api.request("subscribelist").params.get("count"));
			// Waits on both the list and hasSubscribe("a1") because they come from two separate
			// requests.
			ApiRule.idleUntil(() -> left.getAdapter().getCount() == 2 && GlobalConstants.hasSubscribe("a1"));
			assertEquals(View.GONE, colleges.findViewById(R.id.right_loading).getVisibility());
			assertEquals("美考头条", row(left, 0, R.id.name));
			assertEquals("美院", row(left, 1, R.id.name));
			assertEquals("中央美院", row(right, 0, R.id.name));
			// a1 is in the subscription list, so its button shows the cancel label.
			assertEquals("取消", row(right, 0, R.id.subscribe));

			api.answer("html5/colleges/data1", "{\"status\":0,\"list\":[{\"id\":\"a2\",\"title\":\"清华美院\",\"text\":\"北京\",\"type\":3}]}");
			int from = api.count();
			// Row 1 is category 5, so its request carries cid 5.
			left.performItemClick(null, 1, 1);
			assertEquals("5", api.request("colleges/data1", from).params.get("cid"));
			ApiRule.idleUntil(() -> "清华美院".equals(row(right, 0, R.id.name)));
			assertEquals("订阅", row(right, 0, R.id.subscribe));
			// Going back to row 0 must show the first list again without sending any request.
			int asked = api.count();
			left.performItemClick(null, 0, 0);
			assertEquals("中央美院", row(right, 0, R.id.name));
			assertEquals(asked, api.count());
		} finally {
			controller.destroy();
		}
	}

	@Test
	public void aSubscribeThatGetsNoAnswerSaysItFailed() {
		GlobalConstants.userid = "u1";
		api.answer("html5/colleges/data1", "{\"status\":0,\"cats\":[],"
				+ "\"list\":[{\"id\":\"a3\",\"title\":\"国美\",\"text\":\"杭州\",\"type\":3}]}");
		api.answer("hxecp/subscribelist", "{\"status\":0,\"subscribes\":[]}");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			View colleges = MainActivityTest.tab(controller.get(), R.id.main_tab_colleges);
			ListView right = (ListView) colleges.findViewById(R.id.lv2);
			ApiRule.idleUntil(() -> right.getAdapter() != null && right.getAdapter().getCount() == 1);
			View subscribe = right.getAdapter().getView(0, null, right).findViewById(R.id.subscribe);
			subscribe.performClick();
			api.request("hxecp/subscribe");
			ApiRule.idleUntil(() -> "订阅失败".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("订阅", ((TextView) subscribe).getText().toString());
		} finally {
			controller.destroy();
		}
	}

	@Test
	public void aListWithoutCategoriesStillShowsItsColleges() {
		// Without a cats field the left adapter is empty, with not even the fixed first entry,
		// while the right list still shows the college.
		api.answer("html5/colleges/data1", "{\"status\":0,\"list\":[{\"id\":\"a1\",\"title\":\"中央美院\",\"text\":\"北京\",\"type\":3}]}");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			View colleges = MainActivityTest.tab(controller.get(), R.id.main_tab_colleges);
			ListView right = (ListView) colleges.findViewById(R.id.lv2);
			ApiRule.idleUntil(() -> right.getAdapter().getCount() == 1);
			assertEquals("中央美院", row(right, 0, R.id.name));
			assertEquals(0, ((ListView) colleges.findViewById(R.id.lv1)).getAdapter().getCount());
		} finally {
			controller.destroy();
		}
	}
}
