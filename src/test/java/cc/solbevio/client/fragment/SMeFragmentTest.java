/*
 * Robolectric tests for the me tab of MainActivity. Each test logs in with Screen.login, registers
 * canned JSON answers for the profile endpoint on the ApiRule stub server, opens the tab with
 * openMe and polls with ApiRule.idleUntil until the fragment shows the answer. The field main is
 * set by openMe and destroyed in tearDown, so every test must call openMe. The tests check the
 * counters and labels drawn from the profile and the screens each entry starts. They also check a
 * reload after returning from the user info screen, a retry after a failed load, and an unread
 * count delivered through EventBus.
 */
package cc.solbevio.client.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;
import cc.solbevio.client.activity.AlbumActivity;
import cc.solbevio.client.activity.AttentionActivity;
import cc.solbevio.client.activity.DynamicListActivity;
import cc.solbevio.client.activity.InformActivity;
import cc.solbevio.client.activity.LetterActivity;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.me.UserInfoActivity;
import com.drabero.client.event.GetFeedCountEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SMeFragmentTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Assigned only in openMe, and tearDown calls destroy on it without a null check, so each test
	 * has to open the tab.
	 */
	private ActivityController<MainActivity> main;
	private MainActivity a;

	@After
	public void tearDown() {
		main.destroy();
	}

	/**
	 * Registers the profile answer with notices as urnoticecount; the private message count is
	 * fixed at 120 so that the badge cap can be checked.
	 */
	private void answerProfile(int notices) {
		api.answer("iwaa/v3/studentselfprofile", "{\"status\":0,\"author\":{\"nickname\":\"小明妈妈\",\"number\":\"10086\",\"money\":30,\"grade\":\"大班\","
				+ "\"workscount\":12,\"commentcount\":3,\"gallerycount\":5,\"fanscount\":7,\"followcount\":9,\"urnoticecount\":" + notices + ",\"urprivatemesscount\":120}}");
	}

	/**
	 * Waits until the fragment has a view, because the view need not exist yet when the click
	 * returns.
	 */
	private View openMe() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		a = main.get();
		a.findViewById(R.id.main_tab_me).performClick();
		ApiRule.idleUntil(() -> a.mMeFragment.getView() != null);
		return a.mMeFragment.getView();
	}

	private String text(View tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the view and returns the next intent recorded by the Robolectric shadow of the
	 * activity, or null if the click started nothing.
	 */
	private Intent open(View tab, int id) {
		tab.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void showsTheProfileCountersAndOpensTheEntries() {
		Screen.login(1, "c1");
		answerProfile(2);
		View tab = openMe();
		// The profile is requested on opening the tab, with the logged-in user's id as studentid.
		assertEquals("u1", api.request("v3/studentselfprofile").params.get("studentid"));
		ApiRule.idleUntil(() -> "小明妈妈".equals(text(tab, R.id.tv_name)));
		assertEquals("ID:10086", text(tab, R.id.tv_id));
		assertEquals("积分:30", text(tab, R.id.tv_integral));
		assertEquals("(12)", text(tab, R.id.tv_count_spost));
		assertEquals("(7)", text(tab, R.id.tv_count15));
		assertEquals("2", text(tab, R.id.tv_new_count_smsg));
		// 120 unread private messages are more than the badge shows, so it reads 99+ rather than
		// 120.
		assertEquals("99+", text(tab, R.id.tv_new_count_sgroup));
		// Loading the profile also stores the nickname in the runtime preferences.
		assertEquals("小明妈妈", a.getSharedPreferences("runtime", 0).getString("nickname", null));

		assertEquals(InformActivity.class.getName(), open(tab, R.id.rl_smsg).getComponent().getClassName());
		// Opening the notices entry hides its unread badge.
		assertEquals(View.GONE, tab.findViewById(R.id.tv_new_count_smsg).getVisibility());
		assertEquals(LetterActivity.class.getName(), open(tab, R.id.rl_sgroup).getComponent().getClassName());
		Intent posts = open(tab, R.id.rl_spost);
		assertEquals(DynamicListActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals(3, posts.getIntExtra("requst_type", 0));
		assertEquals("u1", posts.getStringExtra("userid"));
		Intent album = open(tab, R.id.rl_sablum);
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("u1", album.getStringExtra("studentid"));
		Intent fans = open(tab, R.id.l15);
		assertEquals(AttentionActivity.class.getName(), fans.getComponent().getClassName());
		assertEquals(1, fans.getIntExtra("jump_source", -1));
		// l16 passes jump_source 0, where l15 passed 1.
		assertEquals(0, open(tab, R.id.l16).getIntExtra("jump_source", -1));
		assertEquals("设置", text(tab, R.id.right_title_txt));
		assertEquals(UserInfoActivity.class.getName(), open(tab, R.id.right_title_txt).getComponent().getClassName());
	}

	@Test
	public void aNameChangedInMyInfoShowsOnReturn() {
		Screen.login(1, "c1");
		answerProfile(2);
		View tab = openMe();
		ApiRule.idleUntil(() -> "小明妈妈".equals(text(tab, R.id.tv_name)));
		// This second answer carries only a nickname and is registered before going back, so the
		// reload on return receives it.
		api.answer("iwaa/v3/studentselfprofile", "{\"status\":0,\"author\":{\"nickname\":\"小红\"}}");
		// Starts UserInfoActivity with the intent the settings title sent and backs out at once;
		// the tab is then expected to fetch the profile again and show the new name.
		Robolectric.buildActivity(UserInfoActivity.class, open(tab, R.id.right_title_txt)).setup().get().onBackPressed();
		ApiRule.idleUntil(() -> "小红".equals(text(tab, R.id.tv_name)));
	}

	@Test
	public void aFailedLoadOffersARetry() {
		Screen.login(1, "c1");
		View tab = openMe();
		// No profile answer is registered yet, and the test expects this first load to end with
		// the no-network view shown.
		api.request("v3/studentselfprofile");
		ApiRule.idleUntil(() -> tab.findViewById(R.id.net_not_view).getVisibility() == View.VISIBLE);
		// The answer is added only after the failure, so the retry triggered by the prompt text
		// gets a good response.
		answerProfile(2);
		Screen.click(tab, "网络不给力，点击屏幕重试");
		ApiRule.idleUntil(() -> "小明妈妈".equals(text(tab, R.id.tv_name)));
		assertEquals(View.GONE, tab.findViewById(R.id.net_not_view).getVisibility());
	}

	@Test
	public void aFeedCountShowsTheUnreadNoticesAndReloadsTheProfile() {
		Screen.login(1, "c1");
		answerProfile(2);
		View tab = openMe();
		ApiRule.idleUntil(() -> "2".equals(text(tab, R.id.tv_new_count_smsg)));
		api.answer("iwaa/v1/getfeedcount", "{\"status\":0,\"urnoticecount\":4,\"urprivatemesscount\":1}");
		answerProfile(4);
		// from is the number of requests sent so far, so the final profile lookup only matches a
		// request made after the event.
		int from = api.count();
		// The event makes the tab fetch the feed count; its urnoticecount of 4 ends up in
		// GlobalConstants.unReadCount and in the notice badge, and the profile is fetched again.
		EventBus.getDefault().post(new GetFeedCountEvent());
		api.request("v1/getfeedcount");
		ApiRule.idleUntil(() -> GlobalConstants.unReadCount == 4);
		assertEquals("4", text(tab, R.id.tv_new_count_smsg));
		api.request("v3/studentselfprofile", from);
	}
}
