/*
 * Drives the notification switch screen, opened from the about screen. It checks that turning push
 * off stores NOTIFY=1 in the "runtime" preferences and clears the push alias and tags. It checks
 * that this choice survives an application restart, and that turning push back on stores 0 and
 * rebuilds the alias and tags from the saved user, school and class ids. The icon helper reports
 * which drawable resource the switch image was created from, so each state is checked as notify_on
 * or notify_off.
 */
package com.drabero.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.ImageView;

import cc.solbevio.client.R;

import cn.jpush.android.api.JPushInterface;

import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.me.AboutActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifyModifySActivityTest {

	/**
	 * Returns the resource id that the ImageView's drawable was inflated from, so the assertions
	 * compare ids rather than bitmaps.
	 */
	private static int icon(NotifyModifySActivity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.myicon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pushOffIsSavedAndObeyedAfterARestartAndOnAgain() {
		MainApplication app = MainApplication.getInstance();
		SharedPreferences runtime = app.getSharedPreferences("runtime", 0);
		// The tags expected at the end are s2, s2_1 and c9, which match these seeded values
		// (school id, school id with school type 1, class id); the alias expected is the user id
		// u5.
		runtime.edit().putString("userid", "u5").putString("uschoolid", "s2").putInt("schooltype", 1).putString("classid", "c9").commit();
		// Runs after the commit so that loadSaved sees the seeded ids.
		GlobalConstants.loadSaved(app);

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.l5).performClick();
		NotifyModifySActivity a = Robolectric.buildActivity(NotifyModifySActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		assertEquals(R.drawable.notify_on, icon(a));
		a.findViewById(R.id.l1).performClick();
		assertEquals(R.drawable.notify_off, icon(a));
		assertEquals(1, runtime.getInt("NOTIFY", 0));
		assertEquals("", JPushInterface.alias);
		assertTrue(JPushInterface.tags.isEmpty());

		// The alias is reset to null so that the check after onCreate proves the restart itself
		// set it to "" from the stored NOTIFY value.
		JPushInterface.alias = null;
		app.onCreate();
		assertEquals("", JPushInterface.alias);
		// Built without an intent, so the off icon can only come from the stored preference.
		a = Robolectric.buildActivity(NotifyModifySActivity.class).setup().get();
		assertEquals(R.drawable.notify_off, icon(a));
		a.findViewById(R.id.myicon).performClick();
		assertEquals(R.drawable.notify_on, icon(a));
		assertEquals(0, runtime.getInt("NOTIFY", 1));
		assertEquals("u5", JPushInterface.alias);
		assertEquals(new HashSet<String>(Arrays.asList("s2", "s2_1", "c9")), JPushInterface.tags);
	}
}
