/*
 * Loads a first page of 10 subscriptions out of a total of 11 and checks that scrolling asks for
 * the rest by the last row's timestamp. It then taps the cancel label on one row and checks three
 * things: that row's schoolid is sent to unsubscribe, the row leaves the adapter, and the
 * application's isRefreshColleges flag is set.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.MainApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Builds one subscription as JSON whose id, name and create_timestamp all carry i, so
	 * school(10) has the timestamp "t10".
	 */
	static String school(int i) {
		return "{\"schoolid\":\"s" + i + "\",\"schoolname\":\"画室" + i + "\",\"schooldesc\":\"北京\",\"create_timestamp\":\"t" + i + "\"}";
	}

	@Test
	public void subscriptionsPageOnAndOneIsUnsubscribedFromItsRow() {
		StringBuilder page = new StringBuilder();
		// Each school after the first is preceded by a comma, which gives a valid JSON array body
		// for schools 1 to 10.
		for (int i = 1; i <= 10; i++) {
			page.append(i > 1 ? "," : "").append(school(i));
		}
		api.answer("hxecp/subscribelist", "{\"status\":0,\"totalcount\":11,\"subscribes\":[" + page + "]}");
		api.answer("hxecp/unsubscribe", "{\"status\":0}");
		SubscribeActivity a = Robolectric.buildActivity(SubscribeActivity.class, new Intent().putExtra("jump_source", 0)).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
		// The pull-to-refresh list wraps the row adapter in a HeaderViewListAdapter, so counts are
		// read from the wrapped adapter, which leaves out header and footer views.
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		ApiRule.idleUntil(() -> rows.getCount() == 10);
		assertEquals("我的订阅", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
		assertEquals("画室1", ((TextView) rows.getView(0, null, list).findViewById(R.id.name)).getText().toString());

		api.answer("hxecp/subscribelist", "{\"status\":0,\"totalcount\":11,\"subscribes\":[" + school(11) + "]}");
		int from = api.count();
		// Calls the scroll callback directly, and the request check below shows that these
		// arguments make the activity ask for the next page.
		a.onScroll(list, 5, 5, 11);
		// The next page is requested by the create_timestamp of the last loaded row, which is t10.
		assertEquals("t10", api.request("subscribelist", from).params.get("time"));
		ApiRule.idleUntil(() -> rows.getCount() == 11);

		// The flag is cleared first so the final assert proves that the unsubscribe set it.
		MainApplication.getInstance().isRefreshColleges = false;
		TextView cancel = (TextView) rows.getView(1, null, list).findViewById(R.id.cannel);
		assertEquals("取消订阅", cancel.getText().toString());
		cancel.performClick();
		// This is checked right after the click: the row for s2 is already gone, so row 1 now
		// shows the third school.
		assertEquals(10, rows.getCount());
		assertEquals("画室3", ((TextView) rows.getView(1, null, list).findViewById(R.id.name)).getText().toString());
		assertEquals("s2", api.request("unsubscribe").params.get("schoolid"));
		assertTrue(MainApplication.getInstance().isRefreshColleges);
	}
}
