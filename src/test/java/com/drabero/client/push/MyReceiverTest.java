/*
 * Sends JPush broadcasts to the application and checks how the receiver reacts to each kind. An
 * opened notification whose extras are JSON starts a screen chosen by its pushtype and copies
 * fields of that JSON into the intent. A custom message sent while the main screen is up fetches
 * the feed counts into global counters. Plain-text extras start nothing. Each broadcast is
 * followed by idling the main looper, so delivery has happened before the started-activity queue
 * is read.
 */
package com.drabero.client.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.activity.LetterActivity;

import cn.jpush.android.api.JPushInterface;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.StartupActivity;
import com.drabero.client.activity.VideoWebViewActivity;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.activity.image.PageOneNewActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.activity.main.TeacherActivity;
import com.drabero.client.bean.serverRetObj.RefreshControl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

	@Rule
	public ApiRule api = new ApiRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/** taps a notification whose extras are the given json, and gives the screen it opens */
	private Intent open(Class<?> screen, String extras) {
		// The broadcast is delivered on the main looper, so the looper is idled before the
		// application's next started intent is taken.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extras));
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		// The receiver starts screens outside an activity context, where Android requires
		// FLAG_ACTIVITY_NEW_TASK, so every routed intent is checked for it.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return opened;
	}

	@Test
	public void anOpenedNotificationOpensThePageItsTypeNames() {
		// No main screen instance exists here, so every pushtype below is routed from that state.
		assertNull(MainActivity.getMainActivity());
		assertEquals("q1", open(AnswerNewActivity.class, "{\"pushtype\":1,\"id\":\"q1\"}").getStringExtra("questid"));
		Intent video = open(VideoWebViewActivity.class, "{\"pushtype\":2,\"url\":\"http://127.0.0.1:18480/html5/v.html\",\"title\":\"课\"}");
		assertEquals("http://127.0.0.1:18480/html5/v.html", video.getStringExtra("weburl"));
		assertEquals("课", video.getStringExtra("title"));
		// For pushtype 6, id becomes other_user_id and cateid keeps its integer value 12.
		Intent teacher = open(TeacherActivity.class, "{\"pushtype\":6,\"id\":\"u3\",\"usertype\":2,\"cateid\":12}");
		assertEquals("u3", teacher.getStringExtra("other_user_id"));
		assertEquals(12, teacher.getIntExtra("cateid", 0));
		assertEquals("h1", open(PageOneNewActivity.class, "{\"pushtype\":7,\"id\":\"h1\"}").getStringExtra("questid"));
		// Pushtype 14 opens StartupActivity with toPage 4. Pushtype 102 opens MainActivity with a
		// RefreshControl for page 2.
		assertEquals(4, open(StartupActivity.class, "{\"pushtype\":14}").getIntExtra("toPage", 0));
		assertEquals(2, ((RefreshControl) open(MainActivity.class, "{\"pushtype\":102}").getSerializableExtra("mainRefresh")).getPage());
		assertTrue(open(LetterActivity.class, "{\"pushtype\":105,\"id\":\"l1\"}").getBooleanExtra("isPush", false));

		// Pushtype 12 opens the web screen flagged with isFormFav and jump_source 4. That intent
		// is then used to build the screen, to check that the URL really loads into its web view.
		Intent signUp = open(WebViewActivity.class, "{\"pushtype\":12,\"url\":\"http://127.0.0.1:18480/html5/sign.html\",\"title\":\"报名\"}");
		assertTrue(signUp.getBooleanExtra("isFormFav", false));
		assertEquals(4, signUp.getIntExtra("jump_source", 0));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, signUp).setup().get();
		assertEquals("http://127.0.0.1:18480/html5/sign.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void aCustomMessageWhileTheMainScreenShowsUpdatesTheCounts() {
		api.answer("iwaa/v1/getfeedcount", "{\"status\":0,\"urnoticecount\":3,\"urprivatemesscount\":2}");
		// Resetting the counter to 0 means the wait below can only end when the fetched count of 3
		// is stored.
		GlobalConstants.unReadCount = 0;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			// A custom message whose content type is 2001 makes the receiver ask for the feed
			// counts, as the request check below confirms.
			app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE,
					"{\"content\":{\"type\":2001}}"));
			api.request("v1/getfeedcount");
			// urnoticecount 3 lands in unReadCount, and urprivatemesscount 2 lands in
			// urprivatemessage.
			ApiRule.idleUntil(() -> GlobalConstants.unReadCount == 3);
			assertEquals(2, GlobalConstants.urprivatemessage);
		} finally {
			// The main screen is destroyed in finally, so a failed assertion still tears it down.
			controller.destroy();
		}
	}

	@Test
	public void aNotificationWithPlainTextExtrasOpensNothing() {
		// Extras that are not JSON open no screen. The looper is still idled, so a delayed start
		// would have been caught.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "新作业"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
