/*
 * Checks that MainApplication.onCreate reads the logged-in user from the runtime preferences into
 * GlobalConstants and sets the push alias and tags from those values, and that the NOTIFY
 * preference turns push off.
 */
package com.drabero.client;

import static org.junit.Assert.*;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalConstantsTest {

	@Test
	public void aRestartAfterLoginKeepsTheSavedUserAndPushChoice() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("runtime", Context.MODE_PRIVATE).edit()
				.putString("userid", "u9").putInt("usertype", 2).putString("usericon", "i.png")
				.putString("nickname", "小明").putInt("schooltype", 3).putString("uschoolid", "s1")
				.putString("classid", "c1").putInt("usercateid", 4).putBoolean("ischeck", true)
				.putInt("NOTIFY", 0).commit();
		// userid is cleared first, so the assertion shows that onCreate read it from the
		// preferences.
		GlobalConstants.userid = "";
		app.onCreate();
		assertEquals("u9", GlobalConstants.userid);
		assertEquals(2, GlobalConstants.usertype);
		assertEquals("i.png", GlobalConstants.icon);
		assertEquals("小明", GlobalConstants.nickname);
		assertEquals("s1_3", GlobalConstants.uschoolid + "_" + GlobalConstants.schooltype);
		assertEquals("c1", GlobalConstants.classid);
		assertEquals(4, GlobalConstants.usercateid);
		assertTrue(GlobalConstants.ischeck);
		assertEquals("u9", JPushInterface.alias);
		// The tags are the school id, the school id joined to the school type by an underscore (s1
		// and 3 give s1_3), and the class id.
		assertEquals(Set.of("s1", "s1_3", "c1"), JPushInterface.tags);

		app.getSharedPreferences("runtime", Context.MODE_PRIVATE).edit().putInt("NOTIFY", 1).commit();
		// With NOTIFY set to 1, notify_off becomes 1 and the alias is cleared to an empty string.
		app.onCreate();
		assertEquals(1, GlobalConstants.notify_off);
		assertEquals("", JPushInterface.alias);
	}
}
