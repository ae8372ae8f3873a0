/*
 * Covers sign-up in UserRegisterActivity and holds the b64 and type helpers that the other tests
 * import. Picking the teacher role passes userType 2. The activity then sends an SMS code request
 * of type "1" and a registration whose nickname, code and role are Base64-encoded, and success
 * logs the new user in and starts MainActivity. A refused code request frees the countdown button,
 * and a new launch brings back the phone and nickname. The nickname field stops at eight
 * characters.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import cn.jpush.android.api.JPushInterface;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Flag 0 is Base64.DEFAULT, whose output ends with a newline, so the expected values carry
	 * that newline as well. getBytes uses the platform charset, which matters for the Chinese
	 * nickname.
	 */
	static String b64(String s) {
		return android.util.Base64.encodeToString(s.getBytes(), 0);
	}

	/**
	 * Sets the text directly, without key events.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void theRolePickerOpensItAndTheCodeAndTheFormLogTheNewUserIn() {
		api.answer("iwaa/v1/sendmessage", "{\"status\":0}");
		api.answer("iwaa/v1/userregister", "{\"status\":0,\"userid\":\"u8\",\"usertype\":2,\"cateid\":5}");
		// Both globals are cleared before launch so that values left by other tests do not reach
		// this registration.
		GlobalConstants.uschoolid = "";
		GlobalConstants.classid = "";
		ActivityController<UserRegisterSelectActivity> select = Robolectric.buildActivity(UserRegisterSelectActivity.class).setup();
		select.get().findViewById(R.id.regiest_teacher).performClick();
		Intent open = shadowOf(select.get()).getNextStartedActivity();
		assertEquals(2, open.getIntExtra("userType", 0));
		ActivityController<UserRegisterActivity> c = Robolectric.buildActivity(UserRegisterActivity.class, open).setup();
		UserRegisterActivity a = c.get();
		try {
			type(a, R.id.number_view, "13900000000");
			a.findViewById(R.id.request_code_view).performClick();
			StubApiServer.Request code = api.request("v1/sendmessage");
			// The lookup matches on only part of the path, so the full path is checked here.
			assertEquals("/iwaa/v1/sendmessage", code.path);
			assertEquals("13900000000", code.params.get("number"));
			assertEquals("1", code.params.get("type"));

			type(a, R.id.name_view, "小红");
			type(a, R.id.passwd_view, "secret1");
			type(a, R.id.code_view, "1234");
			a.findViewById(R.id.regiest_view).performClick();
			StubApiServer.Request reg = api.request("v1/userregister");
			assertEquals(b64("小红"), reg.params.get("nickname"));
			assertEquals(b64("1234"), reg.params.get("code"));
			// The role sent is the userType 2 from the picker, encoded as text.
			assertEquals(b64("2"), reg.params.get("role"));
			ApiRule.idleUntil(a::isFinishing);

			assertEquals("u8", GlobalConstants.userid);
			assertEquals("小红", GlobalConstants.nickname);
			assertEquals("13900000000", a.getSharedPreferences("runtime", 0).getString("userphone", ""));
			assertEquals("u8", JPushInterface.alias);
			assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
			assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		} finally {
			c.destroy();
			select.destroy();
		}
	}

	@Test
	public void aRefusedCodeRequestFreesTheButtonAndKeepsThePhoneAndNicknameForNextTime() {
		api.answer("iwaa/v1/sendmessage", "{\"status\":1,\"msg\":\"手机号已注册\"}");
		ActivityController<UserRegisterActivity> c = Robolectric.buildActivity(UserRegisterActivity.class).setup();
		UserRegisterActivity a = c.get();
		type(a, R.id.number_view, "13900000000");
		type(a, R.id.name_view, "小红");
		a.findViewById(R.id.request_code_view).performClick();
		// Right after the tap, the countdown label shows and the button is disabled, before the
		// refusal is handled.
		shadowOf(Looper.getMainLooper()).idle();
		TextView button = (TextView) a.findViewById(R.id.request_code_view);
		assertEquals("60秒后可重新发送", button.getText().toString());
		assertFalse(button.isEnabled());
		ApiRule.idleUntil(() -> "手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// Once the refusal toast shows, one more second of main-looper time restores the label and
		// enables the button, well short of the 60 seconds the label names.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("发送验证码", button.getText().toString());
		assertTrue(button.isEnabled());
		c.destroy();

		// A new activity shows the phone and nickname that were typed into the destroyed one.
		c = Robolectric.buildActivity(UserRegisterActivity.class).setup();
		assertEquals("13900000000", ((EditText) c.get().findViewById(R.id.number_view)).getText().toString());
		assertEquals("小红", ((EditText) c.get().findViewById(R.id.name_view)).getText().toString());
		c.destroy();
	}

	@Test
	public void aNicknameTakesEightCharactersAndDropsTheNinth() {
		ActivityController<UserRegisterActivity> c = Robolectric.buildActivity(UserRegisterActivity.class).setup();
		EditText name = (EditText) c.get().findViewById(R.id.name_view);
		// Characters go in one at a time at the cursor, so the length limit acts on each
		// insertion. Of the nine, the ninth is dropped and eight remain.
		for (char ch : "小红小红小红小红小".toCharArray()) {
			name.getText().insert(name.getSelectionEnd(), String.valueOf(ch));
		}
		assertEquals("小红小红小红小红", name.getText().toString());
		c.destroy();
	}
}
