/*
 * Binds a phone to a QQ login in UserLoginQQPhoneActivity. The activity gets a UserQQ with an
 * openid, nickname and icon as the "userqq" extra and requests an SMS code of type "1" for the
 * typed number. It then sends platform "QQ", the openid, the number and the code to the platform
 * login call. The stubbed success finishes the activity, sets the global userid, saves the
 * returned nickname and shows a toast.
 */
package com.drabero.client.activity.me;

import static com.drabero.client.activity.me.UserRegisterActivityTest.type;
import static org.junit.Assert.*;

import android.content.Intent;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.UserQQ;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserLoginQQPhoneActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void aPhoneIsBoundToTheQqAccountAndLogsIn() {
		api.answer("hxecp/sendmessage", "{\"status\":0}");
		api.answer("version2/platformlogin", "{\"status\":0,\"userid\":\"u6\",\"usertype\":1,\"nickname\":\"企鹅\",\"icon\":\"q.png\"}");
		// Only these three fields are filled, and the request checks below read the openid back
		// from the login call.
		UserQQ qq = new UserQQ();
		qq.openid = "OPEN1";
		qq.nickname = "企鹅";
		qq.icon = "q.png";
		UserLoginQQPhoneActivity a = Robolectric.buildActivity(UserLoginQQPhoneActivity.class,
				new Intent().putExtra("userqq", qq)).setup().get();
		type(a, R.id.et_mobile, "13400000000");
		a.findViewById(R.id.request_code_view).performClick();
		assertEquals("1", api.request("hxecp/sendmessage").params.get("type"));
		type(a, R.id.et_code, "1357");
		a.findViewById(R.id.regiest_view).performClick();
		StubApiServer.Request r = api.request("version2/platformlogin");
		assertEquals("QQ", r.params.get("platform"));
		assertEquals("OPEN1", r.params.get("openid"));
		assertEquals("13400000000", r.params.get("mobile"));
		assertEquals("1357", r.params.get("code"));
		// Login completes after the asynchronous response, so the state checks wait until the
		// activity finishes.
		ApiRule.idleUntil(a::isFinishing);
		assertEquals("u6", GlobalConstants.userid);
		assertEquals("企鹅", a.getSharedPreferences("runtime", 0).getString("nickname", ""));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}
}
