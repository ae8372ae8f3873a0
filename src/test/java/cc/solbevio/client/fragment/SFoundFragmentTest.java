/*
 * Checks the found tab of MainActivity. Selecting it requests foundinit. Each entry of the reply's
 * add list becomes a labelled row that opens its url in WebViewActivity with its name as title.
 * The rl_square and rl_theme rows open SSquareActivity and ThemeRelatedActivity.
 */
package cc.solbevio.client.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;
import cc.solbevio.client.activity.SSquareActivity;

import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.activity.found.ThemeRelatedActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SFoundFragmentTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void theFoundTabListsTheSquareTopicsAndWebTools() {
		api.answer("iwaa/v1/foundinit", "{\"status\":0,\"add\":[{\"name\":\"绘本馆\",\"url\":\"http://127.0.0.1:18480/html5/books.html\"}]}");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			MainActivity a = main.get();
			a.findViewById(R.id.main_tab_found).performClick();
			// Waits for the foundinit request after the tab is shown.
			api.request("v1/foundinit");
			View list = a.findViewById(R.id.ll_container);
			// The check uses equals, not contains, so ll_container must hold nothing but the
			// single add entry.
			ApiRule.idleUntil(() -> Screen.text(list).equals("绘本馆|"));

			Screen.click(list, "绘本馆");
			Intent web = shadowOf(a).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals("http://127.0.0.1:18480/html5/books.html", web.getStringExtra("weburl"));
			// The entry's name goes along as the web screen's title.
			assertEquals("绘本馆", web.getStringExtra("title"));

			a.findViewById(R.id.rl_square).performClick();
			assertEquals(SSquareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			a.findViewById(R.id.rl_theme).performClick();
			assertEquals(ThemeRelatedActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		} finally {
			main.destroy();
		}
	}
}
