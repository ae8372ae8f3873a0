/*
 * Tests picking professions from the list loaded through asyncconf. Checking a third item is
 * refused with a toast and leaves that item unchecked. The title button returns result code 6 with
 * the chosen ids and names, each joined by commas.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfessionSelectActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void atMostTwoProfessionsArePickedAndReturned() {
		api.answer("babyapi/v1/asyncconf", "{\"status\":0,\"profession\":{\"items\":[{\"id\":\"1\",\"name\":\"素描\"},"
				+ "{\"id\":\"2\",\"name\":\"色彩\"},{\"id\":\"3\",\"name\":\"速写\"}]}}");
		ProfessionSelectActivity a = Robolectric.buildActivity(ProfessionSelectActivity.class).setup().get();
		assertEquals("teacherclass,profession,school", api.request("v1/asyncconf").params.get("items"));
		ListView list = (ListView) a.findViewById(R.id.image_listview);
		ApiRule.idleUntil(() -> list.getAdapter().getCount() == 3);
		// Lays out the rows so that getChildAt can reach all three.
		shadowOf(list).populateItems();
		for (int i = 0; i < 3; i++) {
			list.getChildAt(i).performClick();
		}
		// Runs queued main-looper work before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您最多只能选择2个选项", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.ck_toggle)).isChecked());

		a.findViewById(R.id.right_title_txt).performClick();
		assertEquals(6, shadowOf(a).getResultCode());
		// Only the first two clicks took effect, so ids 1 and 2 come back.
		assertEquals("1,2", shadowOf(a).getResultIntent().getStringExtra("id"));
		assertEquals("素描,色彩", shadowOf(a).getResultIntent().getStringExtra("name"));
	}
}
