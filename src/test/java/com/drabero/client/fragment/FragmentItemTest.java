/*
 * Tests the FragmentItem channels in the circle tab of MainActivity. student() resets the global
 * profile and clears saixunMap and titles_Shows before each test; openCircles builds MainActivity
 * and clicks the circle tab; item looks up a channel fragment by title through MyPagerAdapter.
 * sent scans every recorded request, and destroy tears down the controller when a test opened one.
 */
package com.drabero.client.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.me.AreaSchoolActivity;
import com.drabero.client.adapter.MyPagerAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentItemTest {

	@Rule
	public ApiRule api = new ApiRule();

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/**
	 * Takes id, nickname, last_modified_time triples and builds a paintlist answer with empty
	 * recommends, giving every paint supportcount 2 and answercount 4. An argument count that is
	 * not a multiple of three throws ArrayIndexOutOfBoundsException.
	 */
	public static String rows(String... idNameTime) {
		StringBuilder sb = new StringBuilder("{\"status\":0,\"recommends\":[],\"paintlist\":[");
		for (int i = 0; i < idNameTime.length; i += 3) {
			sb.append(i == 0 ? "" : ",").append("{\"author\":{\"nickname\":\"").append(idNameTime[i + 1])
					.append("\",\"type\":1},\"paint\":{\"_id\":\"").append(idNameTime[i]).append("\",\"text\":\"画\",\"imgs\":[],\"last_modified_time\":\"")
					.append(idNameTime[i + 2]).append("\",\"supportcount\":2,\"answercount\":4}}");
		}
		return sb.append("]}").toString();
	}

	@Before
	public void student() {
		GlobalConstants.userid = "u1";
		GlobalConstants.usertype = 1;
		GlobalConstants.number = "13800000000";
		GlobalConstants.grade = "高一";
		GlobalConstants.saixunMap.clear();
		GlobalConstants.titles_Shows.clear();
	}

	@After
	public void destroy() {
		if (controller != null) {
			controller.destroy();
		}
	}

	private void openCircles() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.main_tab_circle).performClick();
		ApiRule.idleUntil(() -> true);
	}

	private FragmentItem item(String title) {
		return (FragmentItem) ((MyPagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).createFragment(title);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Unlike api.request, it matches any recorded request whose path ends with the suffix and
	 * whose parameter equals the value, so repeated requests on one path can all be checked.
	 */
	private boolean sent(String path, String param, String value) {
		for (StubApiServer.Request r : api.server.requests()) {
			if (r.path.endsWith(path) && value.equals(r.params.get(param))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void eachChannelLoadsItsListPagesUpAndLikes() {
		// Answers two rows; row 1 is p2 by 小红, which the like and paging steps below rely on.
		api.answer("babyapi/v2/paintliststu", rows("p1", "小明", "1704160800000", "p2", "小红", "1704070800000"));
		api.answer("iwaa/v2/topic/support", "{\"status\":0}");
		openCircles();
		FragmentItem stu = item("学习圈");
		ApiRule.idleUntil(() -> stu.adapter.getCount() == 2);
		View row = stu.adapter.getView(1, null, null);
		assertEquals("小红", text(row, R.id.student_name));
		// titlesMap, indexed by the current titleBar, holds the title of the shown channel.
		assertEquals("学习圈", GlobalConstants.titlesMap.get(GlobalConstants.titleBar));
		assertEquals("学习圈", text(main.findViewById(R.id.pager).getRootView(), R.id.center_title_txt_first));
		// Opening circles also sends the list requests of the other channels, and each path must
		// be present.
		for (String path : new String[] { "v1/paintlisttea", "v1/paintlistcomics", "v1/paintlistplay", "v1/paintlistchoice", "v1/paintlistfri" }) {
			assertNotNull(path, api.request(path));
		}
		assertEquals("1", api.request("v1/paintlistsamegrade").params.get("grade"));

		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		// Moving the pager to page 1 updates titleBar and the center title.
		assertEquals(1, GlobalConstants.titleBar);
		assertEquals("老师圈", text(main.findViewById(R.id.pager).getRootView(), R.id.center_title_txt_first));

		// Liking row 1 sends questid p2, and the shown support count goes from 2 to 3.
		row.findViewById(R.id.firstpager_item_zan_ll).performClick();
		assertEquals("p2", api.request("v2/topic/support").params.get("questid"));
		ApiRule.idleUntil(() -> "3".equals(text(stu.adapter.getView(1, null, null), R.id.firstpager_item_zantv)));

		// Pulling up loads the next page after a delay, hence the 600 ms idle. The request carries
		// time, the last row's last_modified_time (p2's), and vcount 2, the rows already held. The
		// adapter grows to 3; pulling down reloads from the top, leaving the one answered row.
		api.answer("babyapi/v2/paintliststu", rows("p3", "小刚", "1703980800000"));
		PullToRefreshListView list = (PullToRefreshListView) stu.getView().findViewById(R.id.paint_list);
		list.pullUp();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ApiRule.idleUntil(() -> stu.adapter.getCount() == 3);
		assertTrue(sent("v2/paintliststu", "time", "1704070800000"));
		assertTrue(sent("v2/paintliststu", "vcount", "2"));
		list.pullDown();
		ApiRule.idleUntil(() -> stu.adapter.getCount() == 1);
	}

	@Test
	public void aSignInAdInTheListIsDrawnAsItsCard() {
		// Puts an ads entry with an empty showview ahead of the paint, so row 0 is drawn as the
		// sign-in card.
		api.answer("babyapi/v2/paintliststu", rows("p1", "小明", "1704160800000").replace("\"paintlist\":[", "\"paintlist\":[{\"ads\":{\"showview\":{}}},"));
		openCircles();
		FragmentItem stu = item("学习圈");
		ApiRule.idleUntil(() -> stu.adapter.getCount() == 2);
		assertEquals("签到", ((TextView) ((ViewGroup) stu.adapter.getView(0, null, null)).getChildAt(0)).getText().toString());
	}

	@Test
	public void choosingAGradeSendsItAndShowsThatGradesList() {
		// An empty grade makes the fragment show the choose-grade prompt.
		GlobalConstants.grade = "";
		api.answer("hxecp/updateuser", "{\"status\":0}");
		api.answer("babyapi/v1/paintlistsamegrade", rows("g1", "小明", "1704160800000"));
		openCircles();
		FragmentItem grade = item("年级圈");
		TextView prompt = (TextView) grade.getView().findViewById(R.id.tv_getmorefris);
		assertEquals("请先选择年级", prompt.getText().toString());
		prompt.performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(AreaSchoolActivity.class.getName(), pick.getComponent().getClassName());
		// Result code 4 with name 高二 must send that grade to updateuser, reload the list with
		// grade "2", store it globally and hide the prompt.
		shadowOf(main).receiveResult(pick, 4, new Intent().putExtra("name", "高二"));
		assertEquals("高二", api.request("updateuser").params.get("grade"));
		ApiRule.idleUntil(() -> grade.adapter.getCount() == 1);
		assertEquals("2", api.request("v1/paintlistsamegrade").params.get("grade"));
		assertEquals("高二", GlobalConstants.grade);
		assertEquals(View.GONE, prompt.getVisibility());
	}

	@Test
	public void choosingAProvinceShowsThatProvincesList() {
		// The province prompt shows with the loading view hidden. Picking 河南 must request areatype
		// "41" and add the province to the title.
		api.answer("babyapi/v1/paintlistlocal", rows("l1", "小李", "1704160800000"));
		openCircles();
		FragmentItem local = item("省份圈");
		TextView prompt = (TextView) local.getView().findViewById(R.id.tv_getmorefris);
		assertEquals("点击屏幕 选择省份", prompt.getText().toString());
		assertEquals(View.GONE, local.getView().findViewById(R.id.loadingDialog).getVisibility());
		prompt.performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(AreaSchoolActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(main).receiveResult(pick, 4, new Intent().putExtra("name", "河南"));
		assertEquals("41", api.request("v1/paintlistlocal").params.get("areatype"));
		ApiRule.idleUntil(() -> local.adapter.getCount() == 1);
		assertEquals("小李", text(local.adapter.getView(0, null, null), R.id.student_name));
		assertEquals("省份圈-河南", text(main.findViewById(R.id.pager).getRootView(), R.id.center_title_txt_first));
	}

	@Test
	public void aListWithoutRecommendsShowsItsNoDataRow() {
		api.answer("babyapi/v2/paintliststu", "{\"status\":0,\"paintlist\":[]}");
		openCircles();
		FragmentItem stu = item("学习圈");
		// The answer has neither recommends nor paints. Waiting until recommends is set shows that
		// the answer was handled, after which the adapter stays empty.
		api.request("v2/paintliststu");
		ApiRule.idleUntil(() -> stu.recommends != null);
		assertEquals(0, stu.adapter.getCount());
	}

	@Test
	public void aNewGradeReloadsTheListsWithIt() {
		api.answer("hxecp/updateuser", "{\"status\":0}");
		openCircles();
		assertEquals("1", api.request("v1/paintlistsamegrade").params.get("grade"));
		int from = api.count();
		// Posting RefreshSameGradeEvent on the default EventBus must send the new grade to
		// updateuser and reload the same-grade list with grade "2".
		de.greenrobot.event.EventBus.getDefault().post(new com.drabero.client.event.RefreshSameGradeEvent("高二"));
		assertEquals("高二", api.request("updateuser", from).params.get("grade"));
		assertEquals("2", api.request("v1/paintlistsamegrade", from).params.get("grade"));
	}
}
