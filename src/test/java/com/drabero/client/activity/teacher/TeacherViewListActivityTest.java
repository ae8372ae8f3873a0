/*
 * Checks the own-videos list in TeacherViewListActivity. It covers the title and row texts,
 * opening the player by a touch on a row, paging when scrolled to the end, and deleting selected
 * rows. The player, TeacherMediaPlayActivity, is built from the started intent to check that it
 * loads the work detail. page() supplies both list answers, so the second page repeats the first
 * page's ids.
 */
package com.drabero.client.activity.teacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeacherViewListActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Builds ten rows v0 to v9 with create_timestamp 100 - i, so the last row v9 has 91.
	 * totalcount 20 tells the list that a second page exists.
	 */
	static String page() {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			rows.append(i == 0 ? "" : ",").append("{\"_id\":\"v" + i + "\",\"title\":\"视频" + i + "\",\"desc\":\"课" + i
					+ "\",\"small\":\"\",\"create_timestamp\":\"" + (100 - i) + "\"}");
		}
		return "{\"status\":0,\"totalcount\":20,\"list\":[" + rows + "]}";
	}

	@Test
	public void ownVideosPageOpenThePlayerAndDeleteTheSelected() {
		// The global user id equals the userid extra, which is what the own-videos title is
		// expected for.
		GlobalConstants.userid = "me";
		api.answer("version2/work/list", page()).answer("version2/work/delete", "{\"status\":0}")
				.answer("version2/work/detail", "{\"status\":0,\"title\":\"视频1\",\"url\":\"http://127.0.0.1:18480/v.mp4\"}");
		TeacherViewListActivity a = Robolectric.buildActivity(TeacherViewListActivity.class, new Intent().putExtra("userid", "me"))
				.setup().get();
		assertEquals("me", api.request("work/list").params.get("userid"));
		assertEquals("我的视频", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.image_listview);
		ApiRule.idleUntil(() -> list.getChildCount() > 0);
		View row = list.getChildAt(1);
		assertEquals("视频1", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("课1", ((TextView) row.findViewById(R.id.level_)).getText().toString());

		// The menu is opened and then cancelled, leaving the list out of selection mode before the
		// row is tapped.
		a.findViewById(R.id.iv_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.tv_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A raw DOWN/UP pair at x 20, 20 px below row 1's top, goes through the list's own touch
		// handling instead of performItemClick. Idling one second lets the resulting click run.
		for (int act : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, 20, row.getTop() + 20, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(TeacherMediaPlayActivity.class.getName(), play.getComponent().getClassName());
		// The player must be told it was opened from this list: jump_source 1.
		assertEquals(1, play.getIntExtra("jump_source", -1));
		TeacherMediaPlayActivity player = Robolectric.buildActivity(TeacherMediaPlayActivity.class, play).setup().get();
		assertEquals("v1", api.request("work/detail").params.get("id"));
		ApiRule.idleUntil(() -> "视频1".equals(((TextView) player.findViewById(R.id.center_title_txt)).getText().toString()));
		assertEquals("http://127.0.0.1:18480/v.mp4", shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

		int from = api.count();
		// Selecting position 9, the last row, triggers the next page. Its time parameter "91" is
		// v9's create_timestamp (100 - 9), and the adapter grows to 20.
		list.setSelection(9);
		ApiRule.idleUntil(() -> list.getAdapter().getCount() == 20);
		assertEquals("91", api.request("work/list", from).params.get("time"));

		// The menu now enters selection mode and shows the bottom bar. A delete with nothing
		// chosen only toasts.
		a.findViewById(R.id.iv_menu).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_buttom).getVisibility());
		a.findViewById(R.id.tv_del).performClick();
		assertEquals("请选择您要删除的视频", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.iv_menu).performClick();
		// Clicks rl_item on fresh views of rows 0 to 9. The tenth click goes over the limit of
		// nine and toasts, so only v0 to v8 are sent, joined by commas.
		for (int i = 0; i < 10; i++) {
			list.getAdapter().getView(i, null, list).findViewById(R.id.rl_item).performClick();
		}
		ApiRule.idleUntil(() -> ShadowToast.showedToast("您最多只能选择9个视频"));
		from = api.count();
		a.findViewById(R.id.tv_del).performClick();
		assertEquals("v0,v1,v2,v3,v4,v5,v6,v7,v8", api.request("work/delete").params.get("id"));
		// After a delete the list reloads from the start, with an empty time parameter.
		assertEquals("", api.request("work/list", from).params.get("time"));
	}
}
