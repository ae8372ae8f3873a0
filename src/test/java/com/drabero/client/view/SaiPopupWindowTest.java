/*
 * Opens the filter popup from the circle tab of the main screen, picks cells in its titled
 * sections, confirms, and checks the list request sent, the centre title, and that the picks are
 * marked when the popup reopens. tags() seeds two tags and one tag group into static
 * GlobalConstants lists and clears the static filter maps, because these outlive each activity.
 * destroy() clears the lists again. The helpers find a section by its title text and a cell
 * through the grid's adapter.
 */
package com.drabero.client.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.adapter.SaiAdapter;
import com.drabero.client.bean.serverRetObj.FirstItemSaiTag;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.fragment.FragmentItemTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class SaiPopupWindowTest {

	@Rule
	public ApiRule api = new ApiRule();

	private ActivityController<MainActivity> controller;

	@Before
	public void tags() {
		GlobalConstants.userid = "u1";
		GlobalConstants.usertype = 1;
		// Tag ids 1 and 2 are what the group below lists in its tags array.
		GlobalConstants.taglist = new ArrayList<ProblemTag>(Arrays.asList(new ProblemTag(1, "水彩"), new ProblemTag(2, "素描")));
		FirstItemSaiTag group = new FirstItemSaiTag();
		group.name = "1";
		group.tags = new int[] { 1, 2 };
		GlobalConstants.firstItemSaiTaglist = new ArrayList<FirstItemSaiTag>(Arrays.asList(group));
		// These maps are cleared so that choices from an earlier test do not show as already
		// checked.
		GlobalConstants.saixunMap.clear();
		GlobalConstants.titles_Shows.clear();
	}

	@After
	public void destroy() {
		if (controller != null) {
			controller.destroy();
		}
		GlobalConstants.taglist = null;
		GlobalConstants.firstItemSaiTaglist = null;
	}

	private static SaiPopupWindow open(MainActivity a) {
		a.findViewById(R.id.left_title_txt_first).performClick();
		ApiRule.idleUntil(() -> true);
		// The popup is reached through the application shadow because it is not part of the
		// activity's view tree.
		SaiPopupWindow window = (SaiPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		return window;
	}

	private static GridView section(SaiPopupWindow window, String title) {
		ViewGroup sections = (ViewGroup) window.getContentView().findViewById(R.id.pop_layout1);
		for (int i = 0; i < sections.getChildCount(); i++) {
			View section = sections.getChildAt(i);
			if (title.equals(((TextView) section.findViewById(R.id.t)).getText().toString())) {
				return (GridView) section.findViewById(R.id.gridview);
			}
		}
		throw new AssertionError("no section " + title);
	}

	private static View cell(GridView grid, String name) {
		SaiAdapter adapter = (SaiAdapter) grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).name.equals(name)) {
				// The adapter builds a fresh view for the item with no view to reuse, so a click
				// on it goes through the listener the adapter attaches.
				return adapter.getView(i, null, grid);
			}
		}
		throw new AssertionError("no cell " + name);
	}

	private boolean sentWith(String questype, String replytype) {
		for (StubApiServer.Request r : api.server.requests()) {
			// Looks for any recorded list request carrying both values, because the list may be
			// requested more than once.
			if (r.path.endsWith("v2/paintliststu") && questype.equals(r.params.get("questype")) && replytype.equals(r.params.get("replytype"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aChosenFilterNarrowsTheListAndIsShownWhenTheFilterOpensAgain() {
		api.answer("babyapi/v2/paintliststu", FragmentItemTest.rows("p1", "小明", "1704160800000"));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		a.findViewById(R.id.main_tab_circle).performClick();
		api.request("v2/paintliststu");

		SaiPopupWindow window = open(a);
		// The tag section lays out 5 columns.
		assertEquals(5, section(window, "标签").getNumColumns());
		cell(section(window, "评论"), "已评").findViewById(R.id.item).performClick();
		cell(section(window, "标签"), "素描").findViewById(R.id.item).performClick();
		window.getContentView().findViewById(R.id.confirm).performClick();
		assertFalse(window.isShowing());
		// After confirming, a list request carries questype 2 and replytype 2. 素描 is tag id 2, and
		// the title gains "-素描".
		ApiRule.idleUntil(() -> sentWith("2", "2"));
		assertEquals("学习圈-素描", ((TextView) a.findViewById(R.id.center_title_txt_first)).getText().toString());

		window = open(a);
		// A visible ck_toggle on reopening shows that both picks were kept in the static filter
		// state.
		assertEquals(View.VISIBLE, cell(section(window, "评论"), "已评").findViewById(R.id.ck_toggle).getVisibility());
		assertEquals(View.VISIBLE, cell(section(window, "标签"), "素描").findViewById(R.id.ck_toggle).getVisibility());
	}

	@Test
	public void withoutTagGroupsTheSectionsAfterTheTagsStillShow() {
		// With no tag groups, the sections that come after the tags must still be built.
		GlobalConstants.firstItemSaiTaglist = null;
		api.answer("babyapi/v2/paintliststu", FragmentItemTest.rows("p1", "小明", "1704160800000"));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		a.findViewById(R.id.main_tab_circle).performClick();
		api.request("v2/paintliststu");

		SaiPopupWindow window = open(a);
		assertNotNull(section(window, "评论"));
		assertNotNull(section(window, "排序"));
		assertNotNull(section(window, "身份"));
	}
}
