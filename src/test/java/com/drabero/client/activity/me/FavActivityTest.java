/*
 * Tests the user's favourites screen, which by default asks for all six types. Each row shows a
 * label picked from its type number: 3 reads 帖子 and 1 reads 范画. A click opens the post's answer
 * screen or the big image, depending on that type. A long click opens a menu whose first entry
 * removes the favourite on the server and then drops the row. A filter popup reloads the list with
 * a narrower set of types.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.activity.main.ViewBigImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Two favourites: a type-3 post with an author, and a type-1 entry that carries a big image
	 * URL.
	 */
	static final String TWO = "{\"status\":0,\"list\":["
			+ "{\"_id\":\"c1\",\"type\":3,\"typeid\":\"q1\",\"title\":\"一个帖子\",\"author\":\"小红\",\"createtime\":\"03-02\",\"last_modified_time\":\"9\",\"_item\":{\"small\":\"\"}},"
			+ "{\"_id\":\"c2\",\"type\":1,\"typeid\":\"p2\",\"category\":\"素描\",\"createtime\":\"03-01\",\"last_modified_time\":\"8\",\"_item\":{\"small\":\"\",\"big\":\"http://127.0.0.1/big.jpg\"}}]}";

	/**
	 * Builds a fresh row view from the adapter and reads one text field from it.
	 */
	static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void favouritesOpenAndOneIsDeletedFromItsMenu() {
		api.answer("version2/collect/list", TWO);
		api.answer("version2/user/collect", "{\"status\":0}");
		FavActivity a = Robolectric.buildActivity(FavActivity.class).setup().get();
		assertEquals("1,2,3,4,5,6", api.request("collect/list").params.get("type"));
		ListView list = (ListView) a.findViewById(R.id.image_listview);
		// Waits for both the data and the laid-out children, because the clicks below go through
		// getChildAt.
		ApiRule.idleUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		assertEquals("我的收藏", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
		assertEquals("帖子", text(list, 0, R.id.tv_type));
		assertEquals("小红", text(list, 0, R.id.tv_author));
		assertEquals("范画", text(list, 1, R.id.tv_type));

		// This list has no header, so child 0 is the first favourite.
		list.getChildAt(0).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AnswerNewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("q1", next.getStringExtra("questid"));
		list.getChildAt(1).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(ViewBigImageActivity.class.getName(), next.getComponent().getClassName());
		// For the type-1 entry, the big image URL becomes the imgurl extra.
		assertEquals("http://127.0.0.1/big.jpg", next.getStringExtra("imgurl"));

		list.getChildAt(0).performLongClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
		java.util.Map<String, String> sent = api.request("user/collect").params;
		// Removing sends act 0 together with the entry's type and typeid, so the post favourite
		// gives 0|3|q1.
		assertEquals("0|3|q1", sent.get("act") + "|" + sent.get("type") + "|" + sent.get("typeid"));
		ApiRule.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("删除收藏成功", ShadowToast.getTextOfLatestToast());
		// The row left over is the former second entry.
		assertEquals("范画", text(list, 0, R.id.tv_type));
	}

	@Test
	public void theFilterReloadsWithItsTypes() {
		api.answer("version2/collect/list", TWO);
		FavActivity a = Robolectric.buildActivity(FavActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.image_listview);
		ApiRule.idleUntil(() -> list.getAdapter().getCount() == 2);
		// The reply is swapped before filtering, so the reload comes back empty.
		api.answer("version2/collect/list", "{\"status\":0,\"list\":[]}");
		a.findViewById(R.id.rl_filter).performClick();
		ListView filters = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_popup_list);
		int from = api.count();
		// Filter position 1 asks for types 3, 5 and 6 and relabels the filter button 帖子.
		filters.performItemClick(null, 1, 0);
		assertEquals("3,5,6", api.request("collect/list", from).params.get("type"));
		ApiRule.idleUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals("帖子", ((TextView) a.findViewById(R.id.tv_filter)).getText().toString());
		// An empty reload shows the no-data view.
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
	}
}
