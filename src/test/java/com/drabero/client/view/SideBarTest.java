/*
 * Opens the contacts tab of the main screen, touches the side bar at one letter's slot, and checks
 * that the letter is shown in the overlay, that the list scrolls its section to the top, and that
 * lifting the finger hides the overlay.
 */
package com.drabero.client.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.activity.MainActivity;
import com.drabero.client.bean.serverRetObj.Item;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void touchingALetterShowsItAndBringsItsSectionToTheTopOfTheContacts() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			controller.get().findViewById(R.id.main_tab_contact).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			SideBar bar = (SideBar) controller.get().findViewById(R.id.sideBar);
			// The list and the overlay text are found under the bar's parent, which holds all
			// three views.
			View root = (View) bar.getParent();
			ListView list = (ListView) root.findViewById(R.id.listview);
			TextView chosen = (TextView) root.findViewById(R.id.textview);

			long t = SystemClock.uptimeMillis();
			// A y of 8.5 slot heights lands in the middle of the ninth slot, index 8, which the
			// test expects to be H.
			float h = bar.getHeight() * (8.5f / SideBar.b.length);
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, h, 0));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("H", chosen.getText().toString());
			assertEquals(View.VISIBLE, chosen.getVisibility());
			// The first visible row's content is the section header H.
			assertEquals("H", ((Item) list.getItemAtPosition(list.getFirstVisiblePosition())).getContent());

			bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, h, 0));
			// Lifting the finger hides the overlay.
			assertNotEquals(View.VISIBLE, chosen.getVisibility());
		} finally {
			controller.destroy();
		}
	}
}
