/*
 * Checks the gallery tab of MainActivity. Category rows show title and picture count; a list
 * category with pictures opens ImageListActivity, and an empty one only toasts. An item category
 * opens ImageActivity, and the menu icon opens SearchImageActivity.
 */
package com.drabero.client.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.MainActivityTest;
import com.drabero.client.activity.image.ImageActivity;
import com.drabero.client.activity.image.ImageListActivity;
import com.drabero.client.activity.image.SearchImageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void categoriesOpenTheirPicturesAndSearchOpensTheSearch() {
		// Three entries: a list with count 3, a list with count 0 and an item with count 1, so
		// each click branch is hit once.
		api.answer("html5/pictures/data", "{\"status\":0,\"totalcount\":3,\"list\":[{\"datatype\":\"list\",\"count\":3,\"id\":\"c1\",\"title\":\"静物\"},"
				+ "{\"datatype\":\"list\",\"count\":0,\"id\":\"c2\",\"title\":\"风景\"},{\"datatype\":\"item\",\"count\":1,\"id\":\"c3\",\"title\":\"头像\"}]}");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			MainActivity a = controller.get();
			View gallery = MainActivityTest.tab(a, R.id.main_tab_gallery);
			// The adapter count of 4 for three entries means one extra row comes before them, so
			// entry n sits at position n + 1.
			ListView list = ((PullToRefreshListView) gallery.findViewById(R.id.image_listview)).getRefreshableView();
			ApiRule.idleUntil(() -> list.getAdapter().getCount() == 4);
			View row = list.getAdapter().getView(1, null, list);
			assertEquals("静物", ((TextView) row.findViewById(R.id.name)).getText().toString());
			assertEquals("共3张", ((TextView) row.findViewById(R.id.num_)).getText().toString());

			// Position 1 opens the picture list with the entry's cid and title. Position 2 has
			// count 0, so nothing starts and a toast is shown instead.
			list.performItemClick(null, 1, 0);
			Intent pictures = shadowOf(a).getNextStartedActivity();
			assertEquals(ImageListActivity.class.getName(), pictures.getComponent().getClassName());
			assertEquals("c1", pictures.getStringExtra("cid"));
			assertEquals("静物", pictures.getStringExtra("name"));
			list.performItemClick(null, 2, 0);
			assertNull(shadowOf(a).getNextStartedActivity());
			assertEquals("暂无图片", ShadowToast.getTextOfLatestToast());
			list.performItemClick(null, 3, 0);
			Intent item = shadowOf(a).getNextStartedActivity();
			assertEquals(ImageActivity.class.getName(), item.getComponent().getClassName());
			assertEquals("c3", item.getStringExtra("cid"));
			gallery.findViewById(R.id.iv_menu).performClick();
			assertEquals(SearchImageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		} finally {
			controller.destroy();
		}
	}
}
