/*
 * Tests the favourites picker. The screen loads favourites of types 1, 2 and 4, and tapping one
 * opens a confirmation dialog titled with that entry. Confirming finishes the screen with
 * RESULT_OK and returns the chosen Collect under the extra "collect".
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.bean.serverRetObj.Collect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectionListActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void aPickedFavouriteIsReturnedAsCollectOnceConfirmed() {
		api.answer("version2/collect/list", "{\"status\":0,\"list\":["
				+ "{\"_id\":\"c1\",\"type\":4,\"typeid\":\"a1\",\"title\":\"色彩入门\",\"category\":\"正文\",\"last_modified_time\":\"9\",\"_item\":{\"small\":\"\"}},"
				+ "{\"_id\":\"c2\",\"type\":2,\"typeid\":\"p2\",\"title\":\"静物\",\"category\":\"素描\",\"last_modified_time\":\"8\",\"_item\":{\"small\":\"\",\"big\":\"b.jpg\"}}]}");
		CollectionListActivity a = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
		assertEquals("1,2,4", api.request("collect/list").params.get("type"));
		ListView list = (ListView) a.findViewById(R.id.image_listview);
		ApiRule.idleUntil(() -> list.getAdapter().getCount() == 2);
		// The row view is built straight from the adapter, so the check does not depend on what
		// has been laid out.
		TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_title);
		assertEquals("静物", title.getText().toString());

		// Position 1 maps straight to the second favourite, as the dialog title below shows, so
		// this list has no header row.
		list.performItemClick(null, 1, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("静物", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
		// Picking an entry alone leaves the screen open; only the dialog's button finishes it.
		assertFalse(a.isFinishing());
		confirm.findViewById(R.id.btn_call).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Collect picked = (Collect) shadowOf(a).getResultIntent().getSerializableExtra("collect");
		assertEquals("p2", picked.typeid);
		// The big image URL, which only the second entry has, survives the trip through the result
		// intent.
		assertEquals("b.jpg", picked._item.big);
	}
}
