/*
 * Tests that MainApplication.onCreate loads the server configuration, push alias and tags, and the
 * app name and image cache directory. The tests then check that it logs in again in the
 * background, but only when both saved credentials, uu_one and uu_two, are present. The login
 * request sends both Base64 encoded, and a successful answer replaces the saved school, class and
 * grade. A failed answer leaves the saved user as it was.
 */
package com.drabero.client;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import cc.solbevio.client.ApiRule;

import cn.jpush.android.api.JPushInterface;

import com.drabero.framework.util.ConfigUtil;
import com.norvelin.core.config.BaoConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * The MIME decoder skips line breaks that a Base64 encoder may have put into the parameter.
	 */
	private static String decoded(String base64) {
		return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	@Test
	public void restartAfterLoginSetsUpAndLogsInAgainWithTheSavedPhoneAndPassword() {
		api.answer("iwaa/v1/userlogin", "{\"status\":0,\"userid\":\"u7\",\"usertype\":1,\"nickname\":\"小明\",\"grade\":\"高二\","
				+ "\"local\":{\"province\":\"河南\",\"city\":\"郑州\"},\"uschoolid\":\"s2\",\"schooltype\":3,\"classid\":\"c9\"}");
		MainApplication app = MainApplication.getInstance();
		SharedPreferences runtime = app.getSharedPreferences("runtime", 0);
		runtime.edit().putString("uu_one", "13800000000").putString("uu_two", "secret").putString("userid", "u7")
				.putString("uschoolid", "s1").putInt("schooltype", 2).commit();

		app.onCreate();
		assertEquals(ConfigUtil.getInstance().getProperty("SERVER_IWAA"), GlobalConstants.SERVER_IWAA);
		assertEquals("u7", JPushInterface.alias);
		// The tags come from the saved school s1 and type 2, before the login answer arrives; no
		// class id was saved, so no class tag appears.
		assertEquals(new HashSet<String>(Arrays.asList("s1", "s1_2")), JPushInterface.tags);
		assertEquals("Solbevio", BaoConfig.getsAppName());
		assertTrue(new File(BaoConfig.getImageCachePath()).isDirectory());

		StubApiServer.Request login = api.request("v1/userlogin");
		assertEquals("13800000000", decoded(login.params.get("number")));
		assertEquals("secret", decoded(login.params.get("passwd")));
		// The answer's school s2 replaces the saved s1 once the login finishes.
		ApiRule.idleUntil(() -> "s2".equals(GlobalConstants.uschoolid));
		assertEquals("郑州", GlobalConstants.city);
		assertEquals("c9", runtime.getString("classid", null));
		assertEquals("高二", runtime.getString("grade", null));
	}

	@Test
	public void noLoginUnlessBothAreSavedAndAFailedLoginChangesNothing() throws InterruptedException {
		api.answer("iwaa/v1/userlogin", "{\"status\":1,\"userid\":\"other\"}");
		MainApplication app = MainApplication.getInstance();
		SharedPreferences runtime = app.getSharedPreferences("runtime", 0);
		// Only uu_one is saved, so no login request is expected.
		runtime.edit().putString("uu_one", "13800000000").putString("userid", "u7").commit();
		app.onCreate();
		// The sleep gives a background login thread time to run before the absence of a request is
		// checked.
		Thread.sleep(500);
		ApiRule.idleUntil(() -> true);
		assertNull(api.server.last("v1/userlogin"));

		runtime.edit().putString("uu_two", "secret").commit();
		app.onCreate();
		// With both values saved a login is sent, but its status 1 answer must leave userid at the
		// saved u7 rather than the answer's value.
		api.request("v1/userlogin");
		Thread.sleep(500);
		ApiRule.idleUntil(() -> true);
		assertEquals("u7", GlobalConstants.userid);
		assertEquals("u7", runtime.getString("userid", null));
	}
}
