/*
 * Tests the drafts screen, which lists questions that have unsent answers. The shared cgxMap in
 * MainApplication maps each question id to a state that the screen shows, and CGXDB holds the
 * stored draft. The test changes the map, posts a CgxListRefrushEvent to get a redraw, and deletes
 * through the row's popup menu. With state 1 the row reads 草稿箱 and deleting removes both the
 * database entry and the map key. With state 0 the row reads 正在发送 and deleting is refused.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;

import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.db.CGXDB;
import com.drabero.client.event.CgxListRefrushEvent;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CGXListActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * On this screen the teacher_name view of row 1 carries the draft's state text, because row 0
	 * is the list header.
	 */
	static String state(ListView list) {
		return ((TextView) list.getChildAt(1).findViewById(R.id.teacher_name)).getText().toString();
	}

	@Test
	public void draftsShowTheUnsentAnswersRedrawOnRefreshAndAreDeletedHere() {
		GlobalConstants.userid = "t1";
		GlobalConstants.usertype = 2;
		Map<String, Integer> cgx = MainApplication.getInstance().cgxMap;
		// The map is application-wide state, so it is cleared first. Then q1 gets state 1 and q2
		// gets state 0.
		cgx.clear();
		cgx.put("q1", 1);
		cgx.put("q2", 0);
		CGXDB db = new CGXDB(RuntimeEnvironment.getApplication());
		// The test later looks this draft up by the key q1100 to see whether deletion removed it.
		db.add("q1100", "/x/q1100.spx", "", 12, "q1", "100", 1);
		api.answer("version2/topic/info", "{\"status\":0,\"totalcount\":1,\"paintlist\":[{\"paint\":{\"_id\":\"q1\",\"text\":\"手画得怎样\","
				+ "\"imgs\":[],\"last_modified_time\":\"3\"},\"author\":{\"_id\":\"s1\",\"nickname\":\"小李\",\"type\":1}}]}");
		ActivityController<CGXListActivity> c = Robolectric.buildActivity(CGXListActivity.class).setup();
		try {
			CGXListActivity a = c.get();
			assertEquals("q1", api.request("topic/info").params.get("questid"));
			ListView list = ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
			// There are two children: the header and the single question.
			ApiRule.idleUntil(() -> list.getChildCount() == 2);
			assertEquals("草稿箱", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
			assertEquals("手画得怎样", ((TextView) list.getChildAt(1).findViewById(R.id.questtext)).getText().toString());
			assertEquals("草稿箱", state(list));
			assertTrue(list.getChildAt(1).findViewById(R.id.teacher_name).isShown());

			cgx.put("q1", 0);
			// The event asks the screen to redraw, so the state just changed to 0 shows up as
			// 正在发送.
			EventBus.getDefault().post(new CgxListRefrushEvent());
			ApiRule.idleUntil(() -> state(list).equals("正在发送"));
			list.getChildAt(1).findViewById(R.id.popmore_layout).performClick();
			assertEquals("删除|举报|", Screen.text(Screen.popup()));
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_del_layout).performClick();
			// While the state is 0, the delete is answered with a toast and the draft stays in the
			// database.
			ApiRule.idleUntil(() -> "发送中请稍后".equals(ShadowToast.getTextOfLatestToast()));
			assertNotNull(db.get("q1100"));

			cgx.put("q1", 1);
			list.getChildAt(1).findViewById(R.id.popmore_layout).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_del_layout).performClick();
			// With state 1 the delete goes through. Only the header row is left, the draft is gone
			// from the database and q1's key is removed from the map.
			ApiRule.idleUntil(() -> list.getChildCount() == 1);
			assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
			assertNull(db.get("q1100"));
			assertFalse(cgx.containsKey("q1"));
		} finally {
			// The activity is destroyed even when an assertion fails, so it does not outlive the
			// test.
			c.destroy();
		}
	}
}
