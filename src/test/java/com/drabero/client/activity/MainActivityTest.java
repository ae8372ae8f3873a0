/*
 * Tests MainActivity's tab switching and how it handles new intents. TABS and MARKS are parallel
 * arrays: MARKS[i] is a view that only the fragment of TABS[i] holds. assertTab checks that the
 * single visible child of main_container contains that view and that only tab i is selected. The
 * test object registers on EventBus to count LoginFinishEvent posts; destroy unregisters it and
 * destroys the controller. Each test starts logged out.
 */
package com.drabero.client.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.RefreshControl;
import com.drabero.client.event.LoginFinishEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Order matters: index i pairs with MARKS[i], and a toPage extra of n selects index n - 1.
	 */
	private static final int[] TABS = { R.id.main_tab_home, R.id.main_tab_kindergarten, R.id.main_tab_found, R.id.main_tab_me,
			R.id.main_tab_circle, R.id.main_tab_colleges, R.id.main_tab_gallery, R.id.main_tab_contact };
	/** a view that only the tab's own fragment holds */
	private static final int[] MARKS = { R.id.nav_rg, R.id.norole, R.id.rl_square, R.id.user_head, R.id.tabs, R.id.lv1,
			R.id.image_listview, R.id.sideBar };

	private ActivityController<MainActivity> controller;
	private final List<Object> finished = new ArrayList<Object>();

	@Before
	public void loggedOut() {
		GlobalConstants.userid = "";
		GlobalConstants.usertype = 0;
	}

	@After
	public void destroy() {
		if (controller != null) {
			controller.destroy();
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * EventBus calls this for each LoginFinishEvent while the test object is registered.
	 */
	public void onEvent(LoginFinishEvent event) {
		finished.add(event);
	}

	/** the one fragment view the main screen shows now */
	private static View shown(MainActivity a) {
		ViewGroup container = (ViewGroup) a.findViewById(R.id.main_container);
		View shown = null;
		// Fails if more than one child is visible; returns null if none is.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertNull("two tabs shown", shown);
				shown = container.getChildAt(i);
			}
		}
		return shown;
	}

	/** clicks a tab and gives the view of the fragment it shows */
	public static View tab(MainActivity a, int tabId) {
		a.findViewById(tabId).performClick();
		ApiRule.idleUntil(() -> true);
		return shown(a);
	}

	private static void assertTab(MainActivity a, int index) {
		ApiRule.idleUntil(() -> true);
		assertNotNull(shown(a).findViewById(MARKS[index]));
		for (int i = 0; i < TABS.length; i++) {
			assertEquals(i == index, a.findViewById(TABS[i]).isSelected());
		}
	}

	@Test
	public void everyTabOpensItsFragment() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		assertSame(a, MainActivity.getMainActivity());
		assertTab(a, 0);
		// Clicking from the last tab back to the first means each click moves to a tab other than
		// the one just checked.
		for (int i = TABS.length - 1; i >= 0; i--) {
			a.findViewById(TABS[i]).performClick();
			assertTab(a, i);
		}
		assertEquals("我", ((TextView) a.mMeFragment.getView().findViewById(R.id.center_title_txt)).getText().toString());
	}

	@Test
	public void toPageAndMainRefreshPickAndRefreshTabs() {
		Intent push = new Intent().putExtra("isPush", true).putExtra("toPage", 4);
		controller = Robolectric.buildActivity(MainActivity.class, push).setup();
		MainActivity a = controller.get();
		// toPage counts from 1, so isPush with toPage 4 opens index 3, the me tab.
		assertTab(a, 3);
		Object me = a.mMeFragment;
		a.findViewById(R.id.main_tab_kindergarten).performClick();
		Object kinder = a.kinderGartenFragment;

		EventBus.getDefault().register(this);
		// The RefreshControl with page 4 reselects the me tab; the test expects a new me fragment,
		// the same kindergarten fragment and one LoginFinishEvent.
		controller.newIntent(new Intent().putExtra("mainRefresh", new RefreshControl(4, false, false, false, true, true)));
		assertTab(a, 3);
		assertNotSame(me, a.mMeFragment);
		assertSame(kinder, a.kinderGartenFragment);
		assertEquals(1, finished.size());

		// With the field cleared, toPage 2 must select index 1 and leave a different fragment
		// object in kinderGartenFragment.
		a.kinderGartenFragment = null;
		controller.newIntent(new Intent().putExtra("isPush", true).putExtra("toPage", 2));
		assertTab(a, 1);
		assertNotSame(kinder, a.kinderGartenFragment);
		// An intent with neither extra keeps the current tab.
		controller.newIntent(new Intent());
		assertTab(a, 1);
	}
}
