/*
 * Tests the consult list screen, whose title and request both follow the type extra: 2 shows 向我咨询
 * and 1 shows 我的咨询. A successful reply fills a wrapped adapter whose rows show the other person
 * and the last message, with bracketed emoticon text drawn as an image. A failed reply shows a
 * retry view, and clicking it asks again; an empty answer then leads to the no-data view.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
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
public class ConsultActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void consultsToMeShowTheOtherUserAndTheLastMessage() {
		api.answer("version2/consult/list", "{\"status\":0,\"totalcount\":1,\"result\":[{\"nickname\":\"李同学\",\"type\":1,"
				+ "\"ischeck\":false,\"lastmessage\":\"老师好[微笑]\",\"last_modified_time\":\"1425280000\"}]}");
		ConsultActivity a = Robolectric.buildActivity(ConsultActivity.class, new Intent().putExtra("type", 2)).setup().get();
		assertEquals("2", api.request("consult/list").params.get("type"));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
		// The list view's adapter wraps the real one to add header rows, so counts and positions
		// are taken from the wrapped adapter.
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		ApiRule.idleUntil(() -> rows.getCount() == 1);
		assertEquals("向我咨询", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
		View row = rows.getView(0, null, list);
		assertEquals("李同学", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		CharSequence message = ((TextView) row.findViewById(R.id.questtext)).getText();
		assertEquals("老师好[微笑]", message.toString());
		// The text stays exactly as sent, but it carries one ImageSpan for its single bracketed
		// code.
		assertEquals(1, ((Spanned) message).getSpans(0, message.length(), ImageSpan.class).length);
		assertEquals(View.GONE, row.findViewById(R.id.iv_v).getVisibility());
	}

	@Test
	public void aFailedAnswerShowsTheRetryViewWhichAsksAgain() {
		// A non-zero status marks the reply as failed.
		api.answer("version2/consult/list", "{\"status\":1,\"msg\":\"err\"}");
		ConsultActivity a = Robolectric.buildActivity(ConsultActivity.class, new Intent().putExtra("type", 1)).setup().get();
		View retry = a.findViewById(R.id.net_not_view);
		ApiRule.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("我的咨询", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
		// Requests so far are counted first, so the lookup after the click only considers newer
		// requests. That proves the retry sent a request of its own.
		int from = api.count();
		api.answer("version2/consult/list", "{\"status\":0,\"totalcount\":0,\"result\":[]}");
		retry.performClick();
		api.request("consult/list", from);
		ApiRule.idleUntil(() -> a.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
	}
}
