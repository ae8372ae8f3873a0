/*
 * Drives the picture grid of one category. It checks the first page request and its thumbnails,
 * that scrolling to the end loads page 2, and that tapping a tile opens the viewer with the full
 * list. It also checks that the followed authors are collected. Two offline cases check the retry
 * view: one when the very first load fails, and one when a later page fails, in which case the
 * retry reloads page 1 and the grid shows it once. The PICS answer and the category intent are
 * shared by the tests.
 */
package com.drabero.client.activity.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.bean.serverRetObj.PicResult;
import com.drabero.framework.util.ConfigUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * One page of two pictures out of totalcount 4 and totalpage 2, so exactly one more page can
	 * be loaded. Only the first picture has a tag, and its author u1 is the one followed below.
	 */
	static final String PICS = "{\"status\":0,\"totalcount\":4,\"totalpage\":2,\"pics\":["
			+ "{\"id\":\"p1\",\"title\":\"猫\",\"small\":\"s1.png\",\"big\":\"" + ConfigUtil.getInstance().getProperty("SERVER_HXIMAGE") + "b1.png\",\"tag\":[\"动物\"],"
			+ "\"author\":{\"_id\":\"u1\",\"nickname\":\"小明\",\"type\":1}},"
			+ "{\"id\":\"p2\",\"title\":\"狗\",\"small\":\"s2.png\",\"big\":\"" + ConfigUtil.getInstance().getProperty("SERVER_HXIMAGE") + "b2.png\","
			+ "\"author\":{\"_id\":\"u2\",\"nickname\":\"小红\",\"type\":1}}]}";

	/**
	 * The cid extra 8 is sent as the id parameter of the pictures request; the name becomes the
	 * screen title.
	 */
	static Intent category() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
		i.putExtra("name", "素描");
		i.putExtra("firstCateName", "素描");
		i.putExtra("cid", "8");
		return i;
	}

	@Test
	public void gridPagesAtTheEndAndOpensTheViewer() throws Exception {
		// A real PNG in the stub's data lets the first thumbnail load; it is fetched with the
		// !iosw4 suffix.
		ImageInitActivityTest.png(api, "hximage/s1.png");
		api.answer("html5/pictures/item", PICS).answer("hxecp/followlist", "{\"status\":0,\"follows\":[{\"userid\":\"u1\"}]}");
		ImageActivity a = Robolectric.buildActivity(ImageActivity.class, category()).setup().get();
		assertEquals("8", api.request("pictures/item").params.get("id"));
		assertEquals("素描", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.photo_wall)).getRefreshableView();
		ApiRule.idleUntil(() -> grid.getChildCount() == 2);
		assertEquals(3, grid.getNumColumns());
		assertNotNull(api.request("hximage/s1.png!iosw4"));

		// Requests are looked up only from this index on, so the page-2 request is not confused
		// with the first one.
		int from = api.count();
		// Reaching the idle scroll state at the end asks for page 2, and the same PICS answer
		// doubles the grid to 4.
		a.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		ApiRule.idleUntil(() -> grid.getAdapter().getCount() == 4);
		assertEquals("2", api.request("pictures/item", from).params.get("page"));

		// Tapping position 1 sends position 1, type 1 and the whole result list, whose entry 1 is
		// 狗.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(PageScrollNewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("position", -1));
		assertEquals(1, viewer.getIntExtra("type", -1));
		assertEquals("狗", ((ArrayList<PicResult>) viewer.getSerializableExtra("result")).get(1).title);
		ApiRule.idleUntil(() -> ImageActivity.getFlows().contains("u1"));
	}

	@Test
	public void netNotViewRetriesTheLoad() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the network can be restored after the offline launch.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ImageActivity a = Robolectric.buildActivity(ImageActivity.class, category()).setup().get();
		View retry = a.findViewById(R.id.net_not_view);
		ApiRule.idleUntil(() -> retry.getVisibility() == View.VISIBLE);

		shadowOf(cm).setActiveNetworkInfo(online);
		api.answer("html5/pictures/item", PICS);
		retry.performClick();
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.photo_wall)).getRefreshableView();
		ApiRule.idleUntil(() -> grid.getAdapter().getCount() == 2);
		assertEquals(View.GONE, retry.getVisibility());
	}

	@Test
	public void retryingAfterAFailedPageShowsTheFirstPageOnce() {
		api.answer("html5/pictures/item", PICS).answer("hxecp/followlist", "{\"status\":0}");
		ImageActivity a = Robolectric.buildActivity(ImageActivity.class, category()).setup().get();
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.photo_wall)).getRefreshableView();
		ApiRule.idleUntil(() -> grid.getAdapter().getCount() == 2);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// Deleting the stub's answer file and going offline make the next page load fail.
		new java.io.File(api.data, "html5/pictures/item.json").delete();
		shadowOf(cm).setActiveNetworkInfo(null);
		a.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		View retry = a.findViewById(R.id.net_not_view);
		ApiRule.idleUntil(() -> retry.getVisibility() == View.VISIBLE);

		shadowOf(cm).setActiveNetworkInfo(online);
		api.answer("html5/pictures/item", PICS);
		int from = api.count();
		retry.performClick();
		// The retry asks for page 1 again, not the failed page 2.
		assertEquals("1", api.request("pictures/item", from).params.get("page"));
		api.request("followlist", from);
		// Still 2, not 4: the reloaded first page replaces the earlier rows instead of being
		// appended to them.
		assertEquals(2, grid.getAdapter().getCount());
	}
}
