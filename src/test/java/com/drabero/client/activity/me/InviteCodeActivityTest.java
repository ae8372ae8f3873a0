/*
 * Tests the invite code form. Saving with an empty field only shows a toast and sends nothing. A
 * code the server rejects shows the server's msg and keeps the screen open. An accepted code
 * closes the screen with a success toast.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteCodeActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void anInviteCodeIsCheckedByTheServerAndTheScreenClosesOnceTaken() {
		InviteCodeActivity a = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
		TextView save = (TextView) a.findViewById(R.id.right_title_txt);
		assertEquals("保存", save.getText().toString());
		save.performClick();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(api.server.requests().isEmpty());

		// The reply has a non-zero status, and its msg is the text the toast must show.
		api.answer("version2/invite/use", "{\"status\":1,\"msg\":\"邀请码无效\"}");
		((EditText) a.findViewById(R.id.name)).setText("XX00");
		save.performClick();
		assertEquals("XX00", api.request("invite/use").params.get("code"));
		ApiRule.idleUntil(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());

		api.answer("version2/invite/use", "{\"status\":0}");
		((EditText) a.findViewById(R.id.name)).setText("AB12");
		// Requests are counted first, so the lookup finds this save's request and not the rejected
		// one.
		int from = api.count();
		save.performClick();
		assertEquals("AB12", api.request("invite/use", from).params.get("code"));
		ApiRule.idleUntil(() -> a.isFinishing());
		assertEquals("邀请码验证成功！", ShadowToast.getTextOfLatestToast());
	}
}
