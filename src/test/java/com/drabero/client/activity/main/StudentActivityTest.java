/*
 * Walks a classmate's profile in StudentActivity. The profile request sends the viewed user's id,
 * and the screen fills the name and works count from the response. Each control is then tapped in
 * turn, checking follow, the call confirmation, private letter, posts, videos and album. Each
 * navigation is checked through the next started intent, and the viewed id travels under the extra
 * name each target screen uses. The current user is a student in class k1, the same class as the
 * profile.
 */
package com.drabero.client.activity.main;

import static com.drabero.client.activity.main.AnswerNewActivityTest.click;
import static com.drabero.client.activity.main.AnswerNewActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.activity.AlbumActivity;
import cc.solbevio.client.activity.DynamicListActivity;
import cc.solbevio.client.activity.PrivateLetterActivity;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.teacher.TeacherViewListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StudentActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void aClassmatesProfileFollowsCallsWritesAndOpensItsOwnSections() {
		GlobalConstants.userid = "s9";
		GlobalConstants.usertype = 1;
		GlobalConstants.classid = "k1";
		api.answer("iwaa/v3/studentprofile", "{\"status\":0,\"author\":{\"nickname\":\"小红\",\"type\":1,\"number\":\"2002\",\"classid\":\"k1\","
				+ "\"mobile\":\"13700002222\",\"hastalk\":1,\"workscount\":4,\"videocount\":1},\"videos\":[{\"_id\":\"v1\",\"small\":\"\"}]}");
		// s2 is the profile being viewed; every request and intent below must carry it.
		ActivityController<StudentActivity> c = Robolectric.buildActivity(StudentActivity.class, new Intent().putExtra("other_user_id", "s2")).setup();
		try {
			StudentActivity a = c.get();
			assertEquals("s2", api.request("v3/studentprofile").params.get("studentid"));
			// The name is set once the profile response is delivered, so the test waits for it
			// before reading other fields.
			ApiRule.idleUntil(() -> "小红".equals(text(a, R.id.tv_name)));
			// workscount 4 from the response is shown in tv_count1.
			assertEquals("4", text(a, R.id.tv_count1));

			api.answer("iwaa/v1/follow", "{\"status\":0}");
			// Following posts followuserid, and once it is accepted the button switches to the
			// unfollow label.
			a.findViewById(R.id.tv_attention_state).performClick();
			assertEquals("s2", api.request("iwaa/v1/follow").params.get("followuserid"));
			ApiRule.idleUntil(() -> "取消关注".equals(text(a, R.id.tv_attention_state)));

			// The phone button opens a confirmation dialog, and its call button starts ACTION_CALL
			// with a tel: Uri built from the mobile field.
			a.findViewById(R.id.tv_tel).performClick();
			click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫");
			Intent call = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:13700002222", call.getDataString());

			a.findViewById(R.id.tv_chat).performClick();
			Intent letter = shadowOf(a).getNextStartedActivity();
			assertEquals(PrivateLetterActivity.class.getName(), letter.getComponent().getClassName());
			assertEquals("s2", letter.getStringExtra("userid"));

			a.findViewById(R.id.ll_tab1).performClick();
			Intent posts = shadowOf(a).getNextStartedActivity();
			assertEquals(DynamicListActivity.class.getName(), posts.getComponent().getClassName());
			// Posts take requst_type 3 with userid, while the album below takes studentid for the
			// same id.
			assertEquals(3, posts.getIntExtra("requst_type", 0));
			assertEquals("s2", posts.getStringExtra("userid"));

			a.findViewById(R.id.videos).performClick();
			Intent videos = shadowOf(a).getNextStartedActivity();
			assertEquals(TeacherViewListActivity.class.getName(), videos.getComponent().getClassName());
			assertEquals("s2", videos.getStringExtra("userid"));

			a.findViewById(R.id.ll_tab3).performClick();
			Intent album = shadowOf(a).getNextStartedActivity();
			assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
			assertEquals("s2", album.getStringExtra("studentid"));
		} finally {
			c.destroy();
		}
	}
}
