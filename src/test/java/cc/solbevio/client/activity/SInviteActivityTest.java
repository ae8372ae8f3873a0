/*
 * Checks SInviteActivity's form. It needs a nonzero addtype, validates phone and name locally
 * before any request, and closes after a schooladduser reply only when the status is 0. submit
 * fills both fields, taps the title-bar action and waits for the expected toast, so each call
 * returns once the screen has answered.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class SInviteActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Every start passes school s1 and class c1, and only addtype varies.
	 */
	private SInviteActivity start(int addtype) {
		return Robolectric.buildActivity(SInviteActivity.class, new Intent(RuntimeEnvironment.getApplication(), SInviteActivity.class)
				.putExtra("addtype", addtype).putExtra("schoolid", "s1").putExtra("classid", "c1")).setup().get();
	}

	private void submit(SInviteActivity a, String phone, String name, String toast) {
		((EditText) a.findViewById(R.id.phone)).setText(phone);
		((EditText) a.findViewById(R.id.name)).setText(name);
		a.findViewById(R.id.right_title_txt).performClick();
		ApiRule.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutAUserTypeItCloses() {
		// addtype 0 is treated as missing: the screen shows a toast and finishes.
		SInviteActivity a = start(0);
		ApiRule.idleUntil(() -> "没有用户类型".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
	}

	@Test
	public void invitesATeacherByPhoneOnceTheFormIsValid() {
		api.answer("iwaa/v1/schooladduser", "{\"status\":0}");
		SInviteActivity a = start(2);
		// Validation runs in order: empty phone, short phone, blank name, short name. A single
		// space counts as blank and one character is too short. None of these sends a request, as
		// the null last() check below proves.
		submit(a, "", "王芳", "请输入手机号");
		submit(a, "1380000", "王芳", "请输入正确的手机号码");
		submit(a, "13800000000", " ", "请输入用户名");
		submit(a, "13800000000", "王", "用户名最少两个字符");
		assertNull(api.server.last("v1/schooladduser"));

		// The 11-digit number passes where the 7-digit one failed. The request carries addtype 2
		// and class c1, and the screen closes.
		submit(a, "13800000000", "王芳", "邀请成功");
		StubApiServer.Request r = api.request("v1/schooladduser");
		assertEquals("13800000000", r.params.get("number"));
		assertEquals("王芳", r.params.get("name"));
		assertEquals("2", r.params.get("addtype"));
		assertEquals("c1", r.params.get("classid"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aRefusedInviteKeepsTheFormOpen() {
		// A reply with status 1 is a refusal: the toast shows and the form stays open for another
		// try.
		api.answer("iwaa/v1/schooladduser", "{\"status\":1}");
		SInviteActivity a = start(1);
		submit(a, "13800000000", "王芳", "邀请失败");
		assertFalse(a.isFinishing());
	}
}
