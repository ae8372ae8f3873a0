/*
 * Drives the picture category list. It checks that each row shows a title, an update date and a
 * picture count, and that an icon is fetched with the !iosw4 suffix. A "list" category opens a
 * sub-list, an "item" category opens the picture grid, and the menu button opens search. It then
 * opens the sub-list from the captured intent to check that it asks for cid 7 and shows its own
 * rows. The png and text helpers are shared with the other image tests.
 */
package com.drabero.client.activity.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageInitActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Writes a 4x4 RGB PNG under the stub's data folder, creating missing directories, so image
	 * requests for that path get a real image.
	 */
	static void png(ApiRule api, String name) throws Exception {
		File f = new File(api.data, name);
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", f);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void categoriesShowAndOpenSubListGridAndSearch() throws Exception {
		png(api, "hximage/c.png");
		// Category 7 has datatype list and an icon; category 8 has datatype item and an empty
		// icon.
		api.answer("html5/pictures/data", "{\"status\":0,\"totalcount\":2,\"list\":["
				+ "{\"id\":\"7\",\"title\":\"水彩\",\"datatype\":\"list\",\"count\":2,\"last_time\":\"05-01\",\"icon\":\"c.png\"},"
				+ "{\"id\":\"8\",\"title\":\"素描\",\"datatype\":\"item\",\"count\":5,\"last_time\":\"05-02\",\"icon\":\"\"}]}");
		ImageInitActivity a = Robolectric.buildActivity(ImageInitActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.image_listview)).getRefreshableView();
		// Three adapter rows: one header plus the two categories.
		ApiRule.idleUntil(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("水彩", text(row, R.id.name));
		// The date is followed by 更新, and the count is shown as 共2张.
		assertEquals("05-01更新", text(row, R.id.level_));
		assertEquals("共2张", text(row, R.id.num_));
		assertNotNull(api.request("hximage/c.png!iosw4"));

		// Position 1, after the header, is 水彩, whose list datatype opens ImageListActivity with
		// cid 7; position 2, 素描, opens the picture grid.
		list.performItemClick(null, 1, 1);
		Intent sub = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageListActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals("7", sub.getStringExtra("cid"));
		list.performItemClick(null, 2, 2);
		Intent grid = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), grid.getComponent().getClassName());
		assertEquals("素描", grid.getStringExtra("name"));
		a.findViewById(R.id.iv_menu).performClick();
		assertEquals(SearchImageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The new answer is set before the sub-list is built, so it receives only the 花卉 category.
		api.answer("html5/pictures/data", "{\"status\":0,\"totalcount\":1,\"list\":["
				+ "{\"id\":\"71\",\"title\":\"花卉\",\"datatype\":\"item\",\"count\":3,\"last_time\":\"05-03\"}]}");
		int from = api.count();
		ImageListActivity s = Robolectric.buildActivity(ImageListActivity.class, sub).setup().get();
		assertEquals("7", api.request("pictures/data", from).params.get("cid"));
		ListView subList = ((PullToRefreshListView) s.findViewById(R.id.image_listview)).getRefreshableView();
		// Two rows again: the header and 花卉.
		ApiRule.idleUntil(() -> subList.getAdapter().getCount() == 2);
		assertEquals("花卉", text(subList.getAdapter().getView(1, null, subList), R.id.name));
	}
}
