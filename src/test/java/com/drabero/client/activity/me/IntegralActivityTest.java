/*
 * Tests the points screen. It asks asyncconf for the signin item and fills the balance, the streak
 * and the sign-in button from the reply. Signing in posts to hxecp/signin and adds the returned
 * score to both the shown balance and MainApplication's money. It also marks the user as signed in
 * and shows a SignInDialog that closes on its own. When the reply says the user already signed in
 * today, the button reads 已签到 and cannot be clicked.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.widget.SignInDialog;

import java.time.Duration;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntegralActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	static String text(IntegralActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the view tree depth first for a TextView showing exactly the given text, so the
	 * dialog's layout need not be known.
	 */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void todaysSignInShowsItsPointsAndAddsThemToTheBalance() {
		GlobalConstants.userid = "u1";
		// The shared money starts at 10 while the server reports 120, and the screen shows the
		// server's figure.
		MainApplication.getInstance().money = 10;
		MainApplication.getInstance().isSign = false;
		api.answer("babyapi/v1/asyncconf", "{\"status\":0,\"signin\":{\"money\":120,\"signincount\":3,\"issignin\":false}}");
		api.answer("hxecp/signin", "{\"status\":0,\"score\":5,\"days\":4}");
		IntegralActivity a = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		Map<String, String> asked = api.request("v1/asyncconf").params;
		assertEquals("signin", asked.get("items"));
		// The time parameter is sent as an empty string.
		assertEquals("", asked.get("time"));
		ApiRule.idleUntil(() -> text(a, R.id.tv_integral).equals("我的积分：120"));
		assertEquals("已连续签到3天", text(a, R.id.tv_integral_sum));
		assertEquals("签到", text(a, R.id.tv_sign_in));

		a.findViewById(R.id.tv_sign_in).performClick();
		api.request("hxecp/signin");
		ApiRule.idleUntil(() -> text(a, R.id.tv_sign_in).equals("已签到"));
		// The balance is 120 from the reply plus the score of 5, giving 125. The streak takes the
		// days value of 4.
		assertEquals("我的积分：125", text(a, R.id.tv_integral));
		assertEquals("已连续签到4天", text(a, R.id.tv_integral_sum));
		assertEquals("签到成功！", ShadowToast.getTextOfLatestToast());
		// The shared money is raised by the score from its own value, 10 + 5 = 15, rather than
		// being set to the 125 shown.
		assertEquals(15, MainApplication.getInstance().money);
		assertTrue(MainApplication.getInstance().isSign);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SignInDialog && dialog.isShowing());
		assertTrue(shows(dialog.getWindow().getDecorView(), "+5积分"));
		// After 2.5 seconds of main-looper time, the dialog has dismissed itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void signedInAlreadyTodayTheButtonIsOff() {
		api.answer("babyapi/v1/asyncconf", "{\"status\":0,\"signin\":{\"money\":80,\"signincount\":1,\"issignin\":true}}");
		IntegralActivity a = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		ApiRule.idleUntil(() -> text(a, R.id.tv_sign_in).equals("已签到"));
		assertFalse(a.findViewById(R.id.tv_sign_in).isClickable());
		assertEquals("我的积分：80", text(a, R.id.tv_integral));
	}
}
