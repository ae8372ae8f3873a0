/*
 * Resets a password by SMS in UserRegditActivity. A code of type "2" is requested for the typed
 * number. Then the code and the new password go to the forget-password call, with the password in
 * both passwd1 and passwd2 exactly as typed and not Base64-encoded. The stubbed success logs the
 * user in: it sets the global userid, saves the phone, sets the push alias, shows a toast and
 * starts MainActivity.
 */
package com.drabero.client.activity.me;

import static com.drabero.client.activity.me.UserRegisterActivityTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import cn.jpush.android.api.JPushInterface;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserRegditActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void anSmsCodeResetsThePasswordAndLogsIn() {
		api.answer("hxecp/sendmessage", "{\"status\":0}");
		api.answer("hxecp/forgetpw", "{\"status\":0,\"userid\":\"u3\",\"usertype\":1}");
		// The value is fixed before launch because a static field keeps whatever an earlier test
		// left in it.
		GlobalConstants.notify_off = 0;
		UserRegditActivity a = Robolectric.buildActivity(UserRegditActivity.class).setup().get();
		type(a, R.id.number_view, "13600000000");
		a.findViewById(R.id.request_code_view).performClick();
		assertEquals("2", api.request("hxecp/sendmessage").params.get("type"));
		type(a, R.id.code_view, "4321");
		type(a, R.id.passwd_view, "newpass1");
		a.findViewById(R.id.regiest_view).performClick();
		StubApiServer.Request r = api.request("hxecp/forgetpw");
		assertEquals("4321", r.params.get("code"));
		assertEquals("newpass1", r.params.get("passwd1"));
		assertEquals("newpass1", r.params.get("passwd2"));
		// The login state is written after the asynchronous response, so the checks wait until the
		// activity finishes.
		ApiRule.idleUntil(a::isFinishing);
		assertEquals("u3", GlobalConstants.userid);
		assertEquals("13600000000", a.getSharedPreferences("runtime", 0).getString("userphone", ""));
		assertEquals("u3", JPushInterface.alias);
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
