/*
 * Robolectric tests for the class page, the first ViewPager page of MainActivity. They cover the
 * class feed with its recommends and paging, the prompts for a logged-out user and for users
 * without a class, creating a class, and clicking a recommend. openClassPage builds the activity,
 * lets the main looper run for 400 ms and finds the page by the tag a FragmentPagerAdapter gives
 * page 0. classListRequest then waits for the feed request marked type 1. Answers are registered
 * on the ApiRule stub before the page opens, and tearDown destroys the activity stored in main.
 */
package cc.solbevio.client.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;
import cc.solbevio.client.activity.SearchActivity;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.RefreshControl;
import com.drabero.client.event.LoginEvent;
import com.drabero.client.view.EditTextDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class SMyClassFragmentTest {

	@Rule
	public ApiRule api = new ApiRule();

	private ActivityController<MainActivity> main;

	@After
	public void tearDown() {
		main.destroy();
	}

	private Fragment openClassPage() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs main looper tasks due within the next 400 ms, so that the pager has added its first
		// page before the lookup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return main.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
	}

	private StubApiServer.Request classListRequest() {
		// Waits for a paintlistclass request with type 1, then returns the first request of type 1
		// on any path; the two match as long as no other endpoint sent type 1 earlier.
		ApiRule.idleUntil(() -> api.server.requests().stream().anyMatch(r -> r.path.endsWith("v1/paintlistclass") && "1".equals(r.params.get("type"))));
		return api.server.requests().stream().filter(r -> "1".equals(r.params.get("type"))).findFirst().get();
	}

	@Test
	public void showsTheClassFeedUnderTheRecommends() {
		Screen.login(1, "c1");
		api.answer("iwaa/v1/paintlistclass", "{\"status\":0,\"recommends\":[{\"_id\":7,\"title\":\"本周之星\"}],"
				+ "\"paintlist\":[{\"paint\":{\"_id\":\"p1\",\"text\":\"今天画了太阳\",\"imgs\":[],\"last_modified_time\":\"100\"},\"author\":{\"_id\":\"u2\",\"nickname\":\"乐乐妈\",\"type\":1}}]}");
		Fragment page = openClassPage();
		StubApiServer.Request r = classListRequest();
		assertEquals("c1", r.params.get("uclassid"));
		assertEquals("s1", r.params.get("uschoolid"));
		// The first load asks for recommends as well as posts.
		assertEquals("1", r.params.get("recommend"));
		ApiRule.idleUntil(() -> Screen.text(page.getView()).contains("乐乐妈"));
		assertTrue(Screen.text(page.getView()).contains("本周之星"));

		api.answer("iwaa/v1/paintlistclass", "{\"status\":0,\"recommends\":[],\"paintlist\":[{\"paint\":{\"_id\":\"p0\",\"text\":\"上周的画\",\"imgs\":[],"
				+ "\"last_modified_time\":\"90\"},\"author\":{\"_id\":\"u2\",\"nickname\":\"乐乐妈\",\"type\":1}}]}");
		PullToRefreshListView ptr = (PullToRefreshListView) page.getView().findViewById(R.id.paint_list);
		int from = api.count();
		// Pulling up asks for older posts, with time set to the last_modified_time of the newest
		// page's last post, 100 here.
		ptr.pullUp();
		assertEquals("100", api.request("v1/paintlistclass", from).params.get("time"));
		// The older post p0 is appended after the first page's rows and sits at adapter position 3
		// of 4.
		ApiRule.idleUntil(() -> ptr.getRefreshableView().getAdapter().getCount() == 4);
		assertEquals("p0", ((FirstPageMsb) ptr.getRefreshableView().getAdapter().getItem(3)).paint._id);
	}

	@Test
	public void aLoggedOutUserIsAskedToLogInAndAParentWithoutAClassToJoinOne() {
		// An empty class id together with an empty userid makes the page show the login prompt.
		Screen.login(1, "");
		GlobalConstants.userid = "";
		Fragment page = openClassPage();
		assertTrue(Screen.text(page.getView()).contains("请先登录"));
		GlobalConstants.userid = "u1";
		// Setting userid and posting LoginEvent redraws the page for a logged-in parent without a
		// class, which offers the join link that opens SearchActivity.
		EventBus.getDefault().post(new LoginEvent());
		Screen.click(page.getView(), "点击加入一个班级");
		assertEquals(SearchActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		ApiRule.idleUntil(() -> true);
		// Without a class id, no class feed request of type 1 is sent.
		assertTrue(api.server.requests().stream().noneMatch(r -> "1".equals(r.params.get("type"))));
	}

	@Test
	public void aTeacherWithoutAClassCreatesOne() {
		// User type 2 without a class is offered the create link instead of the join link.
		Screen.login(2, "");
		api.answer("iwaa/v1/createclass", "{\"status\":0,\"classid\":\"c9\"}");
		Fragment page = openClassPage();
		Screen.click(page.getView(), "点击创建一个班级");
		EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
		// The name is typed with spaces around it, and the createclass request is expected to
		// carry it trimmed.
		dialog.editText.setText(" 小二班 ");
		Screen.click(dialog.getWindow().getDecorView(), "确定");
		assertEquals("小二班", api.request("v1/createclass").params.get("name"));
		ApiRule.idleUntil(() -> "c9".equals(GlobalConstants.classid));
		// After the class is created, MainActivity is started again with a RefreshControl whose
		// page is 1, and the new class id is saved to the runtime preferences.
		Intent restart = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(1, ((RefreshControl) restart.getSerializableExtra("mainRefresh")).getPage());
		assertEquals("c9", main.get().getSharedPreferences("runtime", 0).getString("classid", null));
	}

	@Test
	public void aRecommendWithoutATargetScreenOpensNothing() {
		Screen.login(1, "c1");
		// This recommend has nodetype 2, and clicking it is expected to start no activity.
		api.answer("iwaa/v1/paintlistclass", "{\"status\":0,\"recommends\":[{\"_id\":7,\"title\":\"本周之星\",\"nodetype\":2}],"
				+ "\"paintlist\":[{\"paint\":{\"_id\":\"p1\",\"text\":\"今天画了太阳\",\"imgs\":[],\"last_modified_time\":\"100\"},\"author\":{\"_id\":\"u2\",\"nickname\":\"乐乐妈\",\"type\":1}}]}");
		Fragment page = openClassPage();
		classListRequest();
		ApiRule.idleUntil(() -> Screen.text(page.getView()).contains("本周之星"));
		Screen.click(page.getView(), "本周之星");
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}
}
