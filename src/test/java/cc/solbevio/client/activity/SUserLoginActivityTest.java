/*
 * Covers SUserLoginActivity from local validation to a stored session. A login controller is built
 * before every test and destroyed after it. fill types the phone and password, taps login and
 * idles the main looper once. The success test traces the whole path: base64 credentials sent;
 * globals, runtime preferences, push alias and tags set; MainActivity opened on its me tab; and
 * the same session restored by MainApplication.onCreate once the stubbed reply file is deleted.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;

import cn.jpush.android.api.JPushInterface;

import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.me.UserRegditActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class SUserLoginActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * This uses Base64 flag 0 (DEFAULT, which ends with a newline) on the platform default
	 * charset. The login and register requests are expected to carry exactly this encoding, and
	 * SchoolUserRegisterActivityTest reuses it.
	 */
	static String b64(String s) {
		return android.util.Base64.encodeToString(s.getBytes(), 0);
	}

	private ActivityController<SUserLoginActivity> login;

	@Before
	public void open() {
		login = Robolectric.buildActivity(SUserLoginActivity.class).setup();
	}

	@After
	public void close() {
		login.destroy();
	}

	private SUserLoginActivity fill(String phone, String pwd) {
		SUserLoginActivity a = login.get();
		((EditText) a.findViewById(R.id.username)).setText(phone);
		((EditText) a.findViewById(R.id.pwd)).setText(pwd);
		a.findViewById(R.id.login).performClick();
		// A single idle pass is enough for the local checks. Server replies are waited for
		// separately with idleUntil.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void emptyFieldsAndAShortPasswordAreRefusedUnsent() {
		fill("", "");
		// Both empty fields are reported in one toast, joined by a newline.
		assertEquals("请输入用户名\n请输入密码", ShadowToast.getTextOfLatestToast());
		// A five-character password fails the length check. Neither attempt sends userlogin.
		fill("13800000000", "12345");
		assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());
		assertNull(api.server.last("v1/userlogin"));
	}

	@Test
	public void forgottenPasswordOpensTheResetScreen() {
		// The link is found by its label anywhere in the window's decor view.
		Screen.click(login.get().getWindow().getDecorView(), "忘记密码");
		assertEquals(UserRegditActivity.class.getName(), shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRefusedLoginShowsTheServersReasonAndKeepsTheScreen() {
		// The reply has a nonzero status but still carries a userid, so the test can prove that
		// userid is not kept on refusal.
		api.answer("iwaa/v1/userlogin", "{\"status\":1,\"msg\":\"密码错误\",\"userid\":\"u7\"}");
		GlobalConstants.userid = "";
		SUserLoginActivity a = fill("13800000000", "secret1");
		api.request("v1/userlogin");
		// The toast shows 登录失败: followed by the server's msg.
		ApiRule.idleUntil(() -> "登录失败: 密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("", GlobalConstants.userid);
	}

	@Test
	public void loginKeepsTheUserForLaterStartsSetsThePushAliasAndOpensTheMeTab() {
		// notify_off is reset to 0 so the push alias and tag checks below start from a known
		// value.
		GlobalConstants.notify_off = 0;
		api.answer("iwaa/v1/userlogin", "{\"status\":0,\"userid\":\"u7\",\"usertype\":1,\"nickname\":\"小明\",\"icon\":\"i.png\","
				+ "\"schooltype\":1,\"uschoolid\":\"12\",\"schoolname\":\"阳光幼儿园\",\"classid\":\"7\",\"classname\":\"大一班\","
				+ "\"local\":{\"province\":\"山东\",\"city\":\"济南\"},\"cateid\":3}");
		SUserLoginActivity a = fill("13800000000", "secret1");
		StubApiServer.Request r = api.request("v1/userlogin");
		// The number and the password are both sent base64-encoded.
		assertEquals(b64("13800000000"), r.params.get("number"));
		assertEquals(b64("secret1"), r.params.get("passwd"));
		// The screen finishing marks that the login reply has been fully handled.
		ApiRule.idleUntil(a::isFinishing);

		assertEquals("u7", GlobalConstants.userid);
		assertEquals("大一班", GlobalConstants.classname);
		SharedPreferences sp = a.getSharedPreferences("runtime", Context.MODE_PRIVATE);
		assertEquals("u7", sp.getString("userid", ""));
		assertEquals("13800000000", sp.getString("userphone", ""));
		assertEquals("济南", sp.getString("city", ""));
		assertEquals("u7", JPushInterface.alias);
		// The tags come from the reply: uschoolid 12, uschoolid joined with schooltype 1 as 12_1,
		// and classid 7.
		assertEquals(new HashSet<>(Arrays.asList("12", "12_1", "7")), JPushInterface.tags);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

		Intent next = shadowOf(a).getNextStartedActivity();
		// The started intent is replayed into a real MainActivity to see which tab it selects.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		try {
			assertTrue(main.get().findViewById(R.id.main_tab_me).isSelected());
		} finally {
			main.destroy();
		}

		// With the stubbed reply deleted and the globals and alias cleared, the values checked
		// after onCreate are restored without any userlogin reply to read.
		new File(api.data, "iwaa/v1/userlogin.json").delete();
		GlobalConstants.userid = "";
		GlobalConstants.classname = "";
		JPushInterface.alias = null;
		MainApplication.getInstance().onCreate();
		assertEquals("u7", GlobalConstants.userid);
		assertEquals("大一班", GlobalConstants.classname);
		assertEquals("u7", JPushInterface.alias);
	}
}
