/*
 * Opens MainActivity, switches tabs with MainActivityTest.tab, and checks the title bar of each
 * tab's view. The found tab keeps only its center title; the colleges tab hides its left label but
 * shows the menu icon and the center title.
 */
package com.drabero.client.fragment;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.MainActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTitleTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void aTitleBarHidesItsEmptyLabels() {
		// No answers are registered, since only the title bar widgets are checked.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			View found = MainActivityTest.tab(controller.get(), R.id.main_tab_found);
			assertEquals("发现", ((TextView) found.findViewById(R.id.center_title_txt)).getText().toString());
			assertEquals(View.GONE, found.findViewById(R.id.left_title_txt).getVisibility());
			assertEquals(View.GONE, found.findViewById(R.id.right_title_txt).getVisibility());

			View colleges = MainActivityTest.tab(controller.get(), R.id.main_tab_colleges);
			assertEquals(View.GONE, colleges.findViewById(R.id.left_title_txt).getVisibility());
			assertEquals(View.VISIBLE, colleges.findViewById(R.id.iv_menu).getVisibility());
			assertEquals(View.VISIBLE, colleges.findViewById(R.id.center_title_txt).getVisibility());
		} finally {
			controller.destroy();
		}
	}
}
