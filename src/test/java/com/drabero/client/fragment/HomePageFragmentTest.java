/*
 * Drives the home tab of the main screen under Robolectric and checks that its two-page pager and
 * radio bar stay in step, and that the publish and search buttons open the expected screens. The
 * test sets the static GlobalConstants user fields before it builds MainActivity, so the tab is
 * built for that user. It then reads started intents from the activity's shadow. The controller is
 * kept in a field so destroy() can tear the activity down after each test.
 */
package com.drabero.client.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.activity.ContactsSearchActivity;
import cc.solbevio.client.activity.SUserLoginActivity;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.MainActivityTest;
import com.drabero.client.activity.main.MainProblemTeacherActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

	@Rule
	public ApiRule api = new ApiRule();

	private ActivityController<MainActivity> controller;

	@After
	public void destroy() {
		controller.destroy();
	}

	/**
	 * Takes the next started intent off the shadow's queue and gives its target class name. A
	 * NullPointerException here means no screen was started.
	 */
	private static String started(MainActivity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void twoPagesFollowTheRadioBarAndPublishAndSearchOpenTheirScreens() {
		GlobalConstants.userid = "u1";
		GlobalConstants.usertype = 2;
		GlobalConstants.schooltype = 1;
		// An empty classid is what makes publishing from the first page show the choose-class
		// toast instead of opening a screen.
		GlobalConstants.classid = "";
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		View home = MainActivityTest.tab(a, R.id.main_tab_home);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		RadioGroup bar = (RadioGroup) home.findViewById(R.id.nav_rg);
		assertEquals(2, pager.getAdapter().getCount());
		// The pager opens on the second page, index 1, before any tap.
		assertEquals(1, pager.getCurrentItem());

		home.findViewById(R.id.nav_rb1).performClick();
		assertEquals(0, pager.getCurrentItem());
		home.findViewById(R.id.publish).performClick();
		// The toast is posted asynchronously, so the loop is pumped until it appears, and only
		// then is the started-activity queue checked.
		ApiRule.idleUntil(() -> "请选择班级".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());

		// Moving the pager directly checks the reverse link: the radio bar follows the page.
		pager.setCurrentItem(1);
		assertEquals(R.id.nav_rb2, bar.getCheckedRadioButtonId());
		home.findViewById(R.id.publish).performClick();
		Intent publish = shadowOf(a).getNextStartedActivity();
		assertEquals(MainProblemTeacherActivity.class.getName(), publish.getComponent().getClassName());
		// The publish intent carries the page it was started from, here 1.
		assertEquals(1, publish.getIntExtra("currentpage", -1));
		home.findViewById(R.id.search).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactsSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(1, search.getIntExtra("jump_source", 0));

		// With userid cleared, publishing opens the login screen instead, even though a page is
		// selected.
		GlobalConstants.userid = "";
		home.findViewById(R.id.publish).performClick();
		assertEquals(SUserLoginActivity.class.getName(), started(a));
	}
}
