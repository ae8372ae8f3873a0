/*
 * Long-presses the first channel in SelectActivity's user grid, drags it with synthetic touch
 * events, and checks that leaving the screen saves the new order to the "channels" preference.
 */
package com.drabero.client.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.SelectActivity;
import com.drabero.client.utils.Sp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragGridTest {

	/**
	 * Every event uses this one down time, so they form a single gesture.
	 */
	private final long down = SystemClock.uptimeMillis();

	private void touch(DragGrid grid, int action, int position) {
		// The position is an adapter position, so the first visible position is subtracted to find
		// the child view. Each event is placed at the centre of that cell.
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
				(cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f, 0));
	}

	@Test
	public void aLongPressedChannelMovesWhereItIsDraggedAndTheOrderIsSaved() {
		GlobalConstants.usertype = 1;
		Sp.putString("channels", "学习圈,老师圈,动漫圈,娱乐圈,精华圈,年级圈");
		SelectActivity activity = Robolectric.buildActivity(SelectActivity.class).setup().get();
		DragGrid grid = (DragGrid) activity.findViewById(R.id.userGridView);
		shadowOf(Looper.getMainLooper()).idle();

		touch(grid, MotionEvent.ACTION_DOWN, 0);
		// Time is advanced past the long-press timeout, with a 200 ms margin, so the grid starts
		// dragging before the first move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		touch(grid, MotionEvent.ACTION_MOVE, 1);
		shadowOf(Looper.getMainLooper()).idle();
		touch(grid, MotionEvent.ACTION_MOVE, 2);
		touch(grid, MotionEvent.ACTION_UP, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// This move after the finger lifts must change nothing. The first channel ends at index 2,
		// which shifts the next two channels up by one, as the expected string shows.
		touch(grid, MotionEvent.ACTION_MOVE, 4);
		// Leaving the screen is what writes the order to the preference.
		activity.onBackPressed();
		assertEquals("老师圈,动漫圈,学习圈,娱乐圈,精华圈,年级圈", Sp.getString("channels", ""));
	}
}
