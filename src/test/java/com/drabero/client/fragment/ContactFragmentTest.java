/*
 * Opens the contact tab of MainActivity with no server answers, so the list data comes from the
 * app itself. The list ends with a "Z" header followed by two names. Clicking a name toasts it,
 * and the fans row opens AttentionActivity.
 */
package com.drabero.client.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.activity.AttentionActivity;

import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.MainActivityTest;
import com.drabero.client.bean.serverRetObj.Item;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Reads Item.getContent from the adapter item, which works for header and name rows alike.
	 */
	private static String content(ListView list, int position) {
		return ((Item) list.getAdapter().getItem(position)).getContent();
	}

	@Test
	public void namesGroupedByInitialAndHeaderRowsOpenAttention() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			MainActivity a = controller.get();
			View contacts = MainActivityTest.tab(a, R.id.main_tab_contact);
			ListView list = (ListView) contacts.findViewById(R.id.listview);
			// z indexes the third-from-last item, which is the "Z" header before the last two
			// names.
			int z = list.getAdapter().getCount() - 3;
			assertEquals("Z", content(list, z));
			assertEquals("张山", content(list, z + 1));
			assertEquals("赵信", content(list, z + 2));

			// Clicking a name row shows that name as a toast.
			list.performItemClick(null, z + 1, 0);
			assertEquals("张山", ShadowToast.getTextOfLatestToast());
			contacts.findViewById(R.id.rl_fans).performClick();
			assertEquals(AttentionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		} finally {
			controller.destroy();
		}
	}
}
