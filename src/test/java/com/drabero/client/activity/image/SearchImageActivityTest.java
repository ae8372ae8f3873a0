/*
 * One Robolectric test of SearchImageActivity. A blank search only shows a toast, and a keyword
 * search started from the keyboard action sends the search parameter. The result grid fills from
 * the canned ImageActivityTest.PICS reply, and tapping a cell starts PageScrollNewActivity.
 */
package com.drabero.client.activity.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchImageActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void keywordSearchShowsTheGridAndOpensTheTappedPicture() {
		api.answer("html5/pictures/item", ImageActivityTest.PICS);
		SearchImageActivity a = Robolectric.buildActivity(SearchImageActivity.class).setup().get();
		assertEquals("搜索您感兴趣的作品", ((TextView) a.findViewById(R.id.nodata)).getText().toString());
		a.findViewById(R.id.searchit).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// No request is recorded, so blank input is rejected before anything is sent.
		assertNull(api.server.last("pictures/item"));

		EditText keyword = (EditText) a.findViewById(R.id.searchname);
		keyword.setText("猫");
		// The IME search action starts the same search as the button.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("猫", api.request("pictures/item").params.get("search"));
		GridView grid = (GridView) a.findViewById(R.id.photo_wall);
		// The grid fills asynchronously; PICS holds two pictures, so two children mark the end of
		// loading.
		ApiRule.idleUntil(() -> grid.getChildCount() == 2);

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(PageScrollNewActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer is started with type 2 and the tapped cell's position 1.
		assertEquals(2, viewer.getIntExtra("type", -1));
		assertEquals(1, viewer.getIntExtra("position", -1));
	}
}
