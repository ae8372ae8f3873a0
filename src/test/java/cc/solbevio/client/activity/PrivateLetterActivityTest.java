/*
 * Checks the private letter screen between the signed-in user and one partner. On opening it asks
 * getchatmessage with the partner's id and an empty time, then lists the thread. The partner's
 * name comes from the UserInfo extra when one is given, otherwise from a studentprofile request.
 * Sending needs a signed-in user and non-empty text; emoji picked from the panel enter the input
 * as codes and go out as bracketed names. A refused send keeps the text in the input and out of
 * the list.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;

import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.iwaa.UserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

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
public class PrivateLetterActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Two messages, newest first: m2 from the partner u2, then m1 from u1.
	 */
	private static final String THREAD = "{\"status\":0,\"list\":[{\"_id\":\"m2\",\"userid\":\"u2\",\"text\":\"明天见[微笑]\",\"create_timestamp\":\"1700000000000\"},"
			+ "{\"_id\":\"m1\",\"userid\":\"u1\",\"text\":\"老师好\",\"create_timestamp\":\"1690000000000\"}]}";

	/**
	 * Moves the main looper's clock 400 ms after setup, so start-up work posted with a delay up to
	 * that long has run before the test checks requests.
	 */
	private ActivityController<PrivateLetterActivity> open(Intent intent) {
		ActivityController<PrivateLetterActivity> c = Robolectric.buildActivity(PrivateLetterActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return c;
	}

	private ListView list(PrivateLetterActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.ptrlist)).getRefreshableView();
	}

	@Test
	public void readsTheThreadAndSendsALetterWithAnEmoji() {
		Screen.login(1, "c1");
		// An empty userid makes the first send tap open the login screen instead of sending.
		GlobalConstants.userid = "";
		UserInfo partner = new UserInfo();
		partner._id = "u2";
		partner.nickname = "乐乐妈";
		api.answer("iwaa/v1/getchatmessage", THREAD);
		api.answer("iwaa/v1/sendprivatemessage", "{\"status\":0}");
		ActivityController<PrivateLetterActivity> c = open(new Intent(RuntimeEnvironment.getApplication(), PrivateLetterActivity.class)
				.putExtra("userid", "u2").putExtra("username", "乐乐妈").putExtra("userinfo", partner));
		try {
			PrivateLetterActivity a = c.get();
			StubApiServer.Request r = api.request("v1/getchatmessage");
			assertEquals("u2", r.params.get("touserid"));
			assertEquals("", r.params.get("time"));
			ApiRule.idleUntil(() -> Screen.text(list(a)).contains("老师好"));
			assertTrue(Screen.text(list(a)).startsWith("乐乐妈|"));
			assertTrue(Screen.text(list(a)).contains("小明|"));

			EditText input = (EditText) a.findViewById(R.id.et_sendmessage);
			a.findViewById(R.id.btn_send).performClick();
			assertEquals(SUserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			// With a user set, a tap on an empty input only toasts.
			GlobalConstants.userid = "u1";
			a.findViewById(R.id.btn_send).performClick();
			assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());

			// The emoji panel's first grid, tagged gView1, exists only after an ACTION_UP touch 10
			// px inside the input's right edge at its vertical centre, hence the wait that
			// follows.
			Rect box = new Rect();
			input.getGlobalVisibleRect(box);
			input.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, box.right - 10, box.centerY(), 0));
			ApiRule.idleUntil(() -> a.findViewById(R.id.viewpager).findViewWithTag("gView1") != null);
			GridView emojis = (GridView) a.findViewById(R.id.viewpager).findViewWithTag("gView1");
			// The cursor sits after the two characters, so tapping grid position 1 appends f001 at
			// the end.
			input.setText("谢谢");
			input.setSelection(2);
			emojis.performItemClick(null, 1, 1);
			assertEquals("谢谢f001", input.getText().toString());
			// The request is expected to carry 谢谢[撇嘴] while the input shows 谢谢f001, so the code is
			// sent under its bracketed name.
			a.findViewById(R.id.btn_send).performClick();
			StubApiServer.Request sent = api.request("v1/sendprivatemessage");
			assertEquals("u2", sent.params.get("touserid"));
			assertEquals("谢谢[撇嘴]", sent.params.get("text"));
			// On success the input empties, and the new letter is listed first, under 小明.
			ApiRule.idleUntil(() -> input.getText().length() == 0);
			ApiRule.idleUntil(() -> Screen.text(list(a)).startsWith("小明|"));
			assertTrue(Screen.text(list(a)).contains("谢谢[撇嘴]|"));

			// The input is empty after the send, so taps on positions 0 to 8 test the cap: only
			// the first eight codes are kept, and the ninth tap toasts instead.
			for (int i = 0; i < 9; i++) {
				emojis.performItemClick(null, i, i);
			}
			assertEquals("最多发送8个表情", ShadowToast.getTextOfLatestToast());
			assertEquals("f000f001f002f003f004f005f006f007", input.getText().toString());
		} finally {
			c.destroy();
		}
	}

	@Test
	public void withoutThePartnersInfoItAsksTheirProfileById() {
		Screen.login(1, "c1");
		api.answer("iwaa/v1/getchatmessage", THREAD);
		// No userinfo extra is passed here, so the partner's name must come from the
		// studentprofile reply. The null check shows that studentselfprofile is not used for the
		// partner.
		api.answer("iwaa/v3/studentprofile", "{\"status\":0,\"author\":{\"nickname\":\"乐乐妈\"}}");
		ActivityController<PrivateLetterActivity> c = open(new Intent(RuntimeEnvironment.getApplication(), PrivateLetterActivity.class)
				.putExtra("userid", "u2").putExtra("username", "乐乐妈"));
		try {
			assertEquals("u2", api.request("v3/studentprofile").params.get("studentid"));
			ApiRule.idleUntil(() -> Screen.text(list(c.get())).startsWith("乐乐妈|"));
			assertNull(api.server.last("v3/studentselfprofile"));
		} finally {
			c.destroy();
		}
	}

	@Test
	public void aRefusedLetterStaysInTheInputAndIsNotListed() {
		Screen.login(1, "c1");
		api.answer("iwaa/v1/getchatmessage", THREAD);
		api.answer("iwaa/v1/sendprivatemessage", "{\"status\":1}");
		ActivityController<PrivateLetterActivity> c = open(new Intent(RuntimeEnvironment.getApplication(), PrivateLetterActivity.class)
				.putExtra("userid", "u2").putExtra("username", "乐乐妈"));
		try {
			PrivateLetterActivity a = c.get();
			ApiRule.idleUntil(() -> Screen.text(list(a)).contains("老师好"));
			EditText input = (EditText) a.findViewById(R.id.et_sendmessage);
			input.setText("谢谢");
			a.findViewById(R.id.btn_send).performClick();
			api.request("v1/sendprivatemessage");
			// 1.5 seconds of real time pass so the refused reply has been handled. The test then
			// checks that the text stayed in the input and was not listed.
			long end = System.currentTimeMillis() + 1500;
			ApiRule.idleUntil(() -> System.currentTimeMillis() > end);
			assertEquals("谢谢", input.getText().toString());
			assertFalse(Screen.text(list(a)).contains("谢谢"));
		} finally {
			c.destroy();
		}
	}
}
