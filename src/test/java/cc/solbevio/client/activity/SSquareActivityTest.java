/*
 * Tests SSquareActivity. On start it requests paintlistclass with type 2 and an empty time, lists
 * the reply's recommends ahead of its posts, and opens a recommend's url in WebViewActivity.
 * Publishing depends on GlobalConstants.userid: empty sends the user to login, set opens the
 * composer. The controller is destroyed in finally so a failed assertion does not leave the
 * activity running.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.activity.main.MainProblemTeacherActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class SSquareActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void theSquareListsPostsAndRecommendsAndPublishesThere() {
		Screen.login(1, "c1");
		// userid is cleared after login so the first publish tap below sees no user.
		GlobalConstants.userid = "";
		// The recommend carries opentype 4 and a url, and that url is expected to reach
		// WebViewActivity unchanged as weburl.
		api.answer("iwaa/v1/paintlistclass", "{\"status\":0,\"recommends\":[{\"_id\":8,\"title\":\"育儿讲堂\",\"opentype\":4,\"url\":\"http://127.0.0.1:18480/html5/talk.html\"}],"
				+ "\"paintlist\":[{\"paint\":{\"_id\":\"p2\",\"text\":\"周末去公园\",\"imgs\":[],\"last_modified_time\":\"100\"},\"author\":{\"_id\":\"u7\",\"nickname\":\"果果爸\",\"type\":1}}]}");
		ActivityController<SSquareActivity> c = Robolectric.buildActivity(SSquareActivity.class).setup();
		try {
			SSquareActivity a = c.get();
			// The 400 ms idle lets the first load go out before the request is looked up.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			StubApiServer.Request r = api.request("v1/paintlistclass");
			assertEquals("2", r.params.get("type"));
			assertEquals("", r.params.get("time"));
			View list = a.findViewById(R.id.container);
			ApiRule.idleUntil(() -> Screen.text(list).contains("果果爸"));
			// Recommends render before posts, so the joined text starts with the recommend title.
			assertTrue(Screen.text(list).startsWith("育儿讲堂|"));
			Screen.click(list, "育儿讲堂");
			Intent web = shadowOf(a).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals("http://127.0.0.1:18480/html5/talk.html", web.getStringExtra("weburl"));

			// With userid empty, publish opens SUserLoginActivity instead of the composer.
			a.findViewById(R.id.publish).performClick();
			assertEquals(SUserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			// Setting the global directly is enough. The next tap opens the composer on
			// currentpage 1, where SClassActivity uses 0.
			GlobalConstants.userid = "u1";
			a.findViewById(R.id.publish).performClick();
			Intent publish = shadowOf(a).getNextStartedActivity();
			assertEquals(MainProblemTeacherActivity.class.getName(), publish.getComponent().getClassName());
			assertEquals(1, publish.getIntExtra("currentpage", -1));
		} finally {
			c.destroy();
		}
	}
}
