/*
 * Drives the About screen and its feedback form under Robolectric. The first test reaches About
 * from the user info screen, then checks the version label, both answers of the update check and
 * the feedback entry. The second test fills in the feedback form and sends it.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cc.solbevio.client.R;
import cc.solbevio.client.Screen;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void myInfoOpensItWithTheVersionTheUpdateCheckAndFeedback() {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.l6).performClick();
		// About is built from the intent that the user info screen just started, so this step also
		// exercises that navigation.
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals("升级新版本(3.0)", ((TextView) a.findViewById(R.id.version_tv)).getText().toString());
		a.findViewById(R.id.l4).performClick();
		// The update check reports through the main looper, so queued work is run before the toast
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		UmengUpdateAgent.setLatest(new UpdateResponse(31, "3.1"));
		try {
			a.findViewById(R.id.l4).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(Screen.text(Screen.dialog()).contains("最新版本：3.1"));
		} finally {
			// The latest update is set on the agent class, so it is reset in finally to keep it
			// out of later tests even when the assertion fails.
			UmengUpdateAgent.setLatest(null);
		}
		// Only the rise in the counter is checked, because the counter lives on the class and its
		// starting value is not fixed.
		int opened = FeedbackAgent.opened;
		a.findViewById(R.id.l6).performClick();
		assertEquals(opened + 1, FeedbackAgent.opened);
	}

	@Test
	public void theFeedbackFormTakesTextAndClosesAfterSending() {
		AboutFeedActivity a = Robolectric.buildActivity(AboutFeedActivity.class).setup().get();
		assertEquals("意见反馈", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
		((EditText) a.findViewById(R.id.input)).setText("很好用");
		a.findViewById(R.id.right_title_txt).performClick();
		// Sending opens a confirmation dialog, and only its ok button finishes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(a.isFinishing());
	}
}
