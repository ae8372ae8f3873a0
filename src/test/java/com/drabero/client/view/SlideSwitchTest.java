/*
 * Puts a SlideSwitch into a bare activity and records listener calls, to check that setState
 * notifies the listener only when its second argument asks for it, and that a tap flips the switch
 * and reports the change.
 */
package com.drabero.client.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideSwitchTest {

	@Test
	public void setStateTellsTheListenerOnlyWhenAskedAndATapFlipsTheSwitch() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The switch is built with no attribute set, so it runs on its defaults.
		SlideSwitch slide = new SlideSwitch(activity, null);
		activity.setContentView(slide);
		shadowOf(Looper.getMainLooper()).idle();
		final List<String> calls = new ArrayList<String>();
		slide.setSlideListener(new SlideSwitch.SlideListener() {
			public void open(SlideSwitch v) {
				calls.add("open");
			}

			public void close(SlideSwitch v) {
				calls.add("close");
			}
		});
		// Opening with notification off must leave the call list empty.
		slide.setState(true, false);
		assertTrue(calls.isEmpty());
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot 50 ms apart make a tap. It flips the open switch
		// closed and records "close". The later setState with notification on records "open".
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		slide.setState(true, true);
		assertEquals(List.of("close", "open"), calls);
	}
}
