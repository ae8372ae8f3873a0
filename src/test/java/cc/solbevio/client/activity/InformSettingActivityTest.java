/*
 * Checks the notification settings screen, whose four switches mirror the support, comment,
 * restore and trend flags. On opening it asks getfeed and stores the server's flags in the
 * notify_setting preferences. Each switch tap sends setfeed with all four flags, and the new value
 * is saved only when the server accepts it. Without a getfeed reply the saved preferences drive
 * the switches, and a refused change puts the switch back.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.view.View;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class InformSettingActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	private SharedPreferences saved() {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("notify_setting", 0);
	}

	@Test
	public void showsTheServersSettingsAndSavesAChange() {
		api.answer("iwaa/v1/getfeed", "{\"status\":0,\"support\":true,\"comment\":false,\"restore\":true,\"trend\":false}");
		api.answer("iwaa/v1/setfeed", "{\"status\":0}");
		InformSettingActivity a = Robolectric.buildActivity(InformSettingActivity.class).setup().get();
		assertTrue(Screen.text(a.getWindow().getDecorView()).contains("赞|评论|回复|动态|"));
		api.request("v1/getfeed");
		// The wait ends once notify_dynamic has been written. Reading notify_comment with a
		// default of true then proves that false was stored.
		ApiRule.idleUntil(() -> saved().contains("notify_dynamic"));
		assertFalse(saved().getBoolean("notify_comment", true));

		// Turning comment on sends every flag: comment flips to true, and the other three keep the
		// server's values.
		a.findViewById(R.id.comment_switch).performClick();
		StubApiServer.Request r = api.request("v1/setfeed");
		assertEquals("true", r.params.get("support"));
		assertEquals("true", r.params.get("comment"));
		assertEquals("true", r.params.get("restore"));
		assertEquals("false", r.params.get("trend"));
		ApiRule.idleUntil(() -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A default of false here proves the accepted change was saved.
		assertTrue(saved().getBoolean("notify_comment", false));
	}

	@Test
	public void withoutTheServerTheSavedSettingsShowAndARefusedChangeIsTurnedBack() {
		// Only notify_support is seeded, as false, before the screen opens.
		saved().edit().putBoolean("notify_support", false).commit();
		api.answer("iwaa/v1/setfeed", "{\"status\":1}");
		InformSettingActivity a = Robolectric.buildActivity(InformSettingActivity.class).setup().get();
		api.request("v1/getfeed");
		// No getfeed answer is set, so the wait is for the loading view to go away rather than for
		// stored values.
		ApiRule.idleUntil(() -> a.findViewById(R.id.loadingDialog).getVisibility() != View.VISIBLE);
		a.findViewById(R.id.support_switch).performClick();
		assertEquals("true", api.request("v1/setfeed").params.get("support"));
		ApiRule.idleUntil(() -> "设置失败！".equals(ShadowToast.getTextOfLatestToast()));
		// A default of true means false here proves the refused change was not saved.
		assertFalse(saved().getBoolean("notify_support", true));

		// Because the switch was turned back to off, tapping it again asks for support=true once
		// more.
		int from = api.count();
		a.findViewById(R.id.support_switch).performClick();
		assertEquals("true", api.request("v1/setfeed", from).params.get("support"));
	}
}
