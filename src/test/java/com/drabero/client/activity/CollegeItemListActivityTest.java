/*
 * Tests that CollegeItemListActivity loads one college's items from the url extra into a
 * pull-to-refresh list and opens a clicked item's url in WebViewActivity. HTML5 is the configured
 * base from SERVER_HTML5, so the stub answer path and the item url are built from the same base
 * the activity requests.
 */
package com.drabero.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.framework.util.ConfigUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollegeItemListActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	private static final String HTML5 = ConfigUtil.getInstance().getProperty("SERVER_HTML5");

	@Test
	public void listsACollegesItemsAndOpensOneInAWebPage() {
		api.answer("html5/colleges/items", "{\"status\":0,\"data\":[{\"title\":\"招生简章\",\"url\":\"" + HTML5 + "a.html\"}]}");
		Intent intent = new Intent().putExtra("title", "中央美院").putExtra("firstCateName", "院校")
				.putExtra("url", HTML5 + "colleges/items").putExtra("itemid", "a1").putExtra("type", "2");
		CollegeItemListActivity a = Robolectric.buildActivity(CollegeItemListActivity.class, intent).setup().get();
		// The request carries the itemid extra and asks for page 1 first.
		assertEquals("a1", api.request("colleges/items").params.get("itemid"));
		assertEquals("1", api.request("colleges/items").params.get("page"));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		// The single item sits at position 1 of 2, so list positions run one ahead of the data.
		ApiRule.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("招生简章", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

		// Clicking position 1 opens that item's url, and firstCateName is passed on from the
		// starting intent.
		list.performItemClick(null, 1, 0);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(HTML5 + "a.html", page.getStringExtra("weburl"));
		assertEquals("院校", page.getStringExtra("firstCateName"));
	}
}
