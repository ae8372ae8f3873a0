/*
 * Opens ProvinceCollegeActivity under Robolectric with an int "type" extra, taps one row of its
 * list, and checks that the activity finishes with the tapped entry as the "result" string extra.
 * The result code depends on the type: type 0 returns Activity.RESULT_OK and type 1 returns 1.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.solbevio.client.R;

@RunWith(RobolectricTestRunner.class)
public class ProvinceCollegeActivityTest {

	private static ProvinceCollegeActivity tap(int type, int pos) {
		ProvinceCollegeActivity a = Robolectric.buildActivity(ProvinceCollegeActivity.class, new Intent().putExtra("type", type)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.mListView);
		// The view argument is null, so the row is picked only by position and id, which are the
		// same number here.
		list.performItemClick(null, pos, pos);
		assertTrue(a.isFinishing());
		return a;
	}

	@Test
	public void aCollegeOrProvincePickComesBackUnderItsOwnResultCode() {
		ProvinceCollegeActivity college = tap(0, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(college).getResultCode());
		assertEquals("中央美术学院", shadowOf(college).getResultIntent().getStringExtra("result"));
		ProvinceCollegeActivity province = tap(1, 2);
		assertEquals(1, shadowOf(province).getResultCode());
		assertEquals("河南", shadowOf(province).getResultIntent().getStringExtra("result"));
	}
}
