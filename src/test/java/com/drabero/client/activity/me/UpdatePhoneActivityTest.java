/*
 * Drives UpdatePhoneActivity through binding a phone. Tapping the code button sends an SMS request
 * of type "3" for the typed number, and submitting sends the number and the code to the user
 * update call. After the stubbed success the activity finishes, the number is stored in
 * GlobalConstants and in the "runtime" preferences, and the returned userid becomes the push
 * alias.
 */
package com.drabero.client.activity.me;

import static com.drabero.client.activity.me.UserRegisterActivityTest.type;
import static org.junit.Assert.*;

import android.content.Intent;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import cn.jpush.android.api.JPushInterface;

import com.drabero.client.GlobalConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatePhoneActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void anSmsCodeBindsThePhone() {
		api.answer("hxecp/sendmessage", "{\"status\":0}");
		api.answer("hxecp/updateuser", "{\"status\":0,\"userid\":\"u4\",\"usertype\":2}");
		// Both globals are reset before launch so that the later asserts show only what this flow
		// wrote.
		GlobalConstants.number = "";
		GlobalConstants.notify_off = 0;
		UpdatePhoneActivity a = Robolectric.buildActivity(UpdatePhoneActivity.class,
				new Intent().putExtra("isFromUserInfo", false)).setup().get();
		type(a, R.id.et_mobile, "13500000000");
		a.findViewById(R.id.request_code_view).performClick();
		assertEquals("3", api.request("hxecp/sendmessage").params.get("type"));
		type(a, R.id.et_code, "2468");
		a.findViewById(R.id.regiest_view).performClick();
		StubApiServer.Request r = api.request("hxecp/updateuser");
		assertEquals("13500000000", r.params.get("mobile"));
		assertEquals("2468", r.params.get("code"));
		// The update response is handled asynchronously, so the state checks wait until the
		// activity finishes.
		ApiRule.idleUntil(a::isFinishing);
		assertEquals("13500000000", GlobalConstants.number);
		assertEquals("13500000000", a.getSharedPreferences("runtime", 0).getString("userphone", ""));
		assertEquals("u4", JPushInterface.alias);
		assertEquals("手机号更新成功", ShadowToast.getTextOfLatestToast());
	}
}
