/*
 * Reaches UpdatePwdActivity from the password row of UserInfoActivity and checks the
 * modify-password request. The old password goes as orgpwd, and the single new-password field
 * fills both passwd1 and passwd2; each value is Base64-encoded as the shared b64 helper does it. A
 * stubbed success finishes the activity with a toast.
 */
package com.drabero.client.activity.me;

import static com.drabero.client.activity.me.UserRegisterActivityTest.b64;
import static com.drabero.client.activity.me.UserRegisterActivityTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void myInfoOpensItAndTheNewPasswordIsSent() {
		api.answer("iwaa/v2/modifypwd", "{\"status\":0}");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.rl_pwd).performClick();
		// The activity is built from the intent that UserInfoActivity started, so the test also
		// covers the row's navigation.
		UpdatePwdActivity a = Robolectric.buildActivity(UpdatePwdActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		type(a, R.id.et_pwd_old, "oldpass1");
		type(a, R.id.et_pwd_new, "newpass1");
		a.findViewById(R.id.tv_submit).performClick();
		StubApiServer.Request r = api.request("v2/modifypwd");
		assertEquals(b64("oldpass1"), r.params.get("orgpwd"));
		assertEquals(b64("newpass1"), r.params.get("passwd1"));
		assertEquals(b64("newpass1"), r.params.get("passwd2"));
		// The toast and the finish follow the asynchronous response, so the toast is read only
		// after the activity is finishing.
		ApiRule.idleUntil(a::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}
}
