/*
 * Checks that reordering the circle channels persists and reshapes the main feed's tabs. The test
 * opens the circle tab of the main activity and reads its tab titles. It then opens the channel
 * picker, drags the first tile onto the third with a down, long-click, move and up sequence, and
 * saves. Finally it checks the "channels" preference, passes the picker's result back to the main
 * activity, and reopens that activity to confirm the new order is read back. The controller field
 * is shared by openCircles and the @After hook, so whichever main activity was opened last gets
 * destroyed.
 */
package com.drabero.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.utils.Sp;
import com.drabero.client.view.DragGrid;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	private ActivityController<MainActivity> controller;

	@After
	public void destroy() {
		controller.destroy();
	}

	private MainActivity openCircles() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.main_tab_circle).performClick();
		ApiRule.idleUntil(() -> true);
		return controller.get();
	}

	private static String tabs(MainActivity a) {
		// The tab strip is the first child of the tabs view, and each of its children is a
		// TextView whose text is one channel title.
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strip.getChildCount(); i++) {
			// Joins the titles with commas and no leading comma, for example "学习圈,老师圈".
			sb.append(i == 0 ? "" : ",").append(((TextView) strip.getChildAt(i)).getText());
		}
		return sb.toString();
	}

	private static void touch(View grid, int action, View at) {
		// Sends the event at the centre of the target child in the grid's own coordinates, with
		// downTime, eventTime and metaState all 0.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
	}

	@Test
	public void draggedChannelsAreSavedAndTheFeedsTabsFollow() {
		// The eight circle tabs expected below are the list shown for user type 1.
		GlobalConstants.usertype = 1;
		MainActivity a = openCircles();
		assertEquals("学习圈,老师圈,动漫圈,娱乐圈,精华圈,朋友圈,省份圈,年级圈", tabs(a));
		a.findViewById(R.id.iv).performClick();
		Intent select = shadowOf(a).getNextStartedActivity();
		SelectActivity s = Robolectric.buildActivity(SelectActivity.class, select).setup().get();
		DragGrid grid = (DragGrid) s.findViewById(R.id.userGridView);
		ApiRule.idleUntil(() -> grid.getChildCount() == 8);

		View first = grid.getChildAt(0);
		touch(grid, MotionEvent.ACTION_DOWN, first);
		// The long click comes after ACTION_DOWN, as in a real gesture, so that the drag starts
		// from the touched tile.
		grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
		touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(2));
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(2));
		s.findViewById(R.id.right_title_txt).performClick();
		assertTrue(s.isFinishing());
		// Moving index 0 to index 2 shifts 老师圈 and 动漫圈 left one place, and 学习圈 lands third; the
		// rest keep their places.
		assertEquals("老师圈,动漫圈,学习圈,娱乐圈,精华圈,朋友圈,省份圈,年级圈", Sp.getString("channels", ""));

		// Robolectric does not route results between activities, so the picker's result code is
		// handed to the main activity by hand.
		shadowOf(a).receiveResult(select, shadowOf(s).getResultCode(), null);
		assertEquals("老师圈,动漫圈,学习圈,娱乐圈,精华圈,朋友圈,省份圈,年级圈", tabs(a));
		// Position 2 of the title map now holds the moved channel.
		assertEquals("学习圈", GlobalConstants.titlesMap.get(2));
		controller.destroy();
		// A freshly built main activity shows the same order, so the order comes from the saved
		// preference and not from in-memory state.
		assertEquals("老师圈,动漫圈,学习圈,娱乐圈,精华圈,朋友圈,省份圈,年级圈", tabs(openCircles()));
	}
}
