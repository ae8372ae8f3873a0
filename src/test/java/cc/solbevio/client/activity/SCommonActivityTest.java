/*
 * Exercises SCommonActivity, a single screen whose list and actions depend on the int type extra
 * and, when usenew is set, on the school and class ids given in the intent. start builds that
 * intent, keeps the controller in screen for tearDown, and lets the main looper run 400 ms so the
 * list request has gone out before a test looks it up. Each test logs in a role through
 * Screen.login, stubs the endpoint its type calls, waits for the rows to render, then checks the
 * clicks, requests and toasts that follow. Without new ids, the class given to Screen.login is
 * what gets sent, as the members test shows with c1.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;

import com.drabero.client.activity.main.MainProblemTeacherActivity;
import com.drabero.client.activity.main.StudentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class SCommonActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Every test here assigns this, through start or directly, because tearDown destroys it
	 * unconditionally and would fail on null.
	 */
	private ActivityController<SCommonActivity> screen;

	@After
	public void tearDown() {
		screen.destroy();
	}

	/**
	 * newIds is read as school id then class id. Passing just one would throw
	 * ArrayIndexOutOfBoundsException at newIds[1]. With none, usenew and both id extras are never
	 * put.
	 */
	private SCommonActivity start(String title, int type, String... newIds) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SCommonActivity.class).putExtra("title", title).putExtra("type", type);
		if (newIds.length > 0) {
			intent.putExtra("usenew", true).putExtra("newschoolid", newIds[0]).putExtra("newclassid", newIds[1]);
		}
		screen = Robolectric.buildActivity(SCommonActivity.class, intent).setup();
		// The 400 ms of posted work runs here, so the list request has been issued by the time the
		// tests look it up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return screen.get();
	}

	private ListView list(SCommonActivity a) {
		// Rows are read from the inner ListView of the PullToRefreshListView. The tests click
		// child 1 and item position 1 to reach the first data row (u2 in the members test), so
		// position 0 is not a data row.
		return ((PullToRefreshListView) a.findViewById(R.id.ptrlist)).getRefreshableView();
	}

	@Test
	public void withoutExtrasItSaysParameterErrorAndCloses() {
		// There are no extras at all, so the activity is built without start and screen is set
		// here for tearDown.
		screen = Robolectric.buildActivity(SCommonActivity.class).setup();
		SCommonActivity a = screen.get();
		ApiRule.idleUntil(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aClassSectionListsThePostsOfTheClassItWasGivenAndPublishesThere() {
		Screen.login(2, "");
		api.answer("iwaa/v1/paintlistclass", "{\"status\":0,\"paintlist\":[{\"paint\":{\"_id\":\"p1\",\"text\":\"明天春游\",\"imgs\":[],\"last_modified_time\":\"100\"},"
				+ "\"author\":{\"_id\":\"u3\",\"nickname\":\"王老师\",\"type\":2}}]}");
		// Type 6 with new ids s2 and c2 asks paintlistclass for questype 2 and those ids, although
		// the login class is empty.
		SCommonActivity a = start("班级通知", 6, "s2", "c2");
		StubApiServer.Request r = api.request("v1/paintlistclass");
		assertEquals("2", r.params.get("questype"));
		assertEquals("s2", r.params.get("uschoolid"));
		assertEquals("c2", r.params.get("uclassid"));
		// Rows render after the stubbed reply is handled, so the test waits for the author's
		// nickname.
		ApiRule.idleUntil(() -> Screen.text(list(a)).contains("王老师"));
		assertEquals("班级通知", ((android.widget.TextView) a.findViewById(R.id.title)).getText().toString());

		// In this section, publish goes straight to the composer for c2 with iffinish true.
		a.findViewById(R.id.publish).performClick();
		Intent publish = shadowOf(a).getNextStartedActivity();
		assertEquals(MainProblemTeacherActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals("c2", publish.getStringExtra("newclassid"));
		assertTrue(publish.getBooleanExtra("iffinish", false));
	}

	@Test
	public void classMembersShowTheirRolesOpenTheirPagesAndATeacherRemovesOne() {
		Screen.login(2, "c1");
		api.answer("iwaa/v1/classuserlist", "{\"status\":0,\"list\":[{\"userid\":\"u2\",\"nickname\":\"乐乐妈\",\"type\":1},"
				+ "{\"userid\":\"u3\",\"nickname\":\"王老师\",\"type\":2,\"text\":\"班主任\"}]}");
		api.answer("iwaa/v1/rmclassuser", "{\"status\":0}");
		// With no new ids, uclassid comes from the logged-in class c1.
		SCommonActivity a = start("班级成员", 4);
		assertEquals("c1", api.request("v1/classuserlist").params.get("uclassid"));
		ListView list = list(a);
		ApiRule.idleUntil(() -> Screen.text(list).contains("王老师"));
		// Screen.text joins the visible texts with "|". Each member gives its nickname, then a
		// role label. The type 1 member has no text and shows 家长, and the type 2 member shows its
		// own text 班主任.
		assertEquals("乐乐妈|家长|王老师|班主任|", Screen.text(list));

		// Position 1 is the first member, u2, so StudentActivity opens with other_user_id u2.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent user = shadowOf(a).getNextStartedActivity();
		assertEquals(StudentActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("u2", user.getStringExtra("other_user_id"));

		// In the members section, publish opens a popup instead of the composer. 移除成员 makes each
		// row show a 删除 button.
		a.findViewById(R.id.publish).performClick();
		Screen.click(Screen.popup(), "移除成员");
		ApiRule.idleUntil(() -> Screen.text(list).contains("删除"));
		// This deletes the first row, u2, by its class c1. After the success toast, only the other
		// member and its 删除 button remain.
		Screen.click(list.getChildAt(1), "删除");
		StubApiServer.Request rm = api.request("v1/rmclassuser");
		assertEquals("u2", rm.params.get("rmuserid"));
		assertEquals("c1", rm.params.get("classid"));
		ApiRule.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("王老师|班主任|删除|", Screen.text(list));
	}

	@Test
	public void allTeachersAreAskedForTheWholeSchool() {
		Screen.login(3, "");
		// Type 2 sends the given school id but an empty uclassid, even though c2 was passed in.
		start("全部老师", 2, "s2", "c2");
		StubApiServer.Request r = api.request("v1/classuserlist");
		assertEquals("s2", r.params.get("uschoolid"));
		assertEquals("", r.params.get("uclassid"));
	}

	@Test
	public void allClassesOpenTheClassPage() {
		Screen.login(3, "");
		api.answer("iwaa/v1/schoolclasses", "{\"status\":0,\"list\":[{\"_id\":\"c5\",\"name\":\"小五班\"}]}");
		// Type 3 without new ids sends schoolid s1, which nothing in this test passes, so it comes
		// from the state Screen.login sets up.
		SCommonActivity a = start("全部班级", 3);
		assertEquals("s1", api.request("v1/schoolclasses").params.get("schoolid"));
		ListView list = list(a);
		ApiRule.idleUntil(() -> Screen.text(list).contains("小五班"));
		// The clicked class passes its name as title, its _id as classid and the school id s1 on
		// to SClassActivity.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(SClassActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("小五班", page.getStringExtra("title"));
		assertEquals("c5", page.getStringExtra("classid"));
		assertEquals("s1", page.getStringExtra("schoolid"));
	}

	@Test
	public void aJoinApplicationIsApprovedFromTheSheetAndTheListReloads() {
		Screen.login(2, "c1");
		api.answer("iwaa/v1/classauthlist", "{\"status\":0,\"list\":[{\"authid\":\"a1\",\"userid\":\"u4\",\"nickname\":\"豆豆爸\",\"type\":1,\"status\":0},"
				+ "{\"authid\":\"a2\",\"userid\":\"u5\",\"nickname\":\"果果妈\",\"type\":1,\"status\":1}]}");
		api.answer("iwaa/v1/authaddrequest", "{\"status\":0}");
		SCommonActivity a = start("班级申请", 10);
		// The applications are asked for with count 2000 in a single request.
		assertEquals("2000", api.request("v1/classauthlist").params.get("count"));
		ListView list = list(a);
		ApiRule.idleUntil(() -> Screen.text(list).contains("果果妈"));
		// An application with status 0 renders an 操作 button. One with status 1 shows 已通过 in its
		// place.
		assertEquals("豆豆爸|家长|操作|果果妈|家长|已通过|", Screen.text(list));
		Screen.click(list.getChildAt(1), "操作");
		// The request count is taken before approving, so the reload check below matches only a
		// classauthlist request sent after the approval.
		int from = api.count();
		Screen.click(Screen.dialog(), "通过");
		StubApiServer.Request r = api.request("v1/authaddrequest");
		assertEquals("a1", r.params.get("authid"));
		// Approving sends the row's authid a1 with status 1.
		assertEquals("1", r.params.get("status"));
		ApiRule.idleUntil(() -> "已通过".equals(ShadowToast.getTextOfLatestToast()));
		// This passes only if the list is fetched again after the approval.
		api.request("v1/classauthlist", from);
	}
}
