/*
 * Exercises TeacherActivity on a studio profile (author type 2). The studentprofile endpoint
 * supplies the counts, gallery, videos and latest post. The test checks the labels, follows
 * through hxecp/follow and dials the full phone number after confirming. It then opens private
 * letter, ask-a-question, videos and album, and builds AlbumActivity from its intent to check
 * which studentid the album loads. PROFILE is the canned response.
 */
package com.drabero.client.activity.main;

import static com.drabero.client.activity.main.AnswerNewActivityTest.click;
import static com.drabero.client.activity.main.AnswerNewActivityTest.find;
import static com.drabero.client.activity.main.AnswerNewActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.activity.AlbumActivity;
import cc.solbevio.client.activity.PrivateLetterActivity;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.teacher.TeacherViewListActivity;
import com.drabero.client.bean.serverRetObj.iwaa.UserInfo;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TeacherActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * viewphone is a masked number and realphone the full one, which the call must use. talktitle
	 * holds the same text that the test clicks to open the private letter.
	 */
	static final String PROFILE = "{\"status\":0,\"isfollow\":false,\"author\":{\"nickname\":\"蓝天画室\",\"type\":2,\"number\":\"1001\","
			+ "\"hasphone\":true,\"hastalk\":2,\"talktitle\":\"私信\",\"viewphone\":\"138****1111\",\"realphone\":\"13800001111\",\"postcount\":3,\"answercount\":2,\"commentcount\":1,"
			+ "\"gallerycount\":5,\"videocount\":1},\"images\":[{\"_id\":\"g1\",\"small\":\"\"}],\"videos\":[{\"_id\":\"v1\",\"small\":\"\"}],"
			+ "\"paintlist\":[{\"author\":{\"_id\":\"h1\",\"nickname\":\"蓝天画室\",\"type\":2},\"paint\":{\"_id\":\"p1\",\"text\":\"招生啦\",\"imgs\":[]}}]}";

	@Test
	public void aStudiosProfileShowsItsSectionsFollowsCallsAndOpensThem() {
		GlobalConstants.userid = "s9";
		GlobalConstants.usertype = 1;
		GlobalConstants.number = "13900000000";
		api.answer("iwaa/v3/studentprofile", PROFILE);
		ActivityController<TeacherActivity> c = Robolectric.buildActivity(TeacherActivity.class,
				new Intent().putExtra("other_user_id", "h1").putExtra("cateid", 11)).setup();
		try {
			TeacherActivity a = c.get();
			// The viewed id goes out as studentid even for a studio.
			assertEquals("h1", api.request("v3/studentprofile").params.get("studentid"));
			ApiRule.idleUntil(() -> "蓝天画室".equals(text(a, R.id.tv_name)));
			// A studio profile shows its detail label, found by text anywhere in the window.
			assertNotNull(find(a.getWindow().getDecorView(), "画室详情"));
			// The number is shown with an ID: prefix.
			assertEquals("ID:1001", text(a, R.id.tv_id));
			// postcount 3 is shown in tv_count2.
			assertEquals("3", text(a, R.id.tv_count2));
			// The first paintlist entry supplies the latest-post text.
			assertEquals("招生啦", text(a, R.id.tv_dynamic_desc));

			// A studio follow goes to hxecp/follow, unlike the iwaa/v1/follow path used on a
			// student's profile.
			api.answer("hxecp/follow", "{\"status\":0}");
			a.findViewById(R.id.tv_attention_state).performClick();
			assertEquals("h1", api.request("hxecp/follow").params.get("followuserid"));
			ApiRule.idleUntil(() -> "取消关注".equals(text(a, R.id.tv_attention_state)));

			a.findViewById(R.id.tv_tel).performClick();
			click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫");
			// The dial Uri uses realphone, not the masked viewphone.
			assertEquals("tel:13800001111", shadowOf(a).getNextStartedActivity().getDataString());

			click(a.getWindow().getDecorView(), "私信");
			Intent letter = shadowOf(a).getNextStartedActivity();
			assertEquals(PrivateLetterActivity.class.getName(), letter.getComponent().getClassName());
			assertEquals("h1", letter.getStringExtra("userid"));
			assertEquals("蓝天画室", letter.getStringExtra("username"));
			// The letter screen gets the id, the nickname and a serialized UserInfo with the same
			// nickname.
			assertEquals("蓝天画室", ((UserInfo) letter.getSerializableExtra("userinfo")).nickname);

			// Asking a question opens MainProblemActivity with this studio under other_user_id,
			// the same extra that MainProblemActivityTest starts from.
			click(a.getWindow().getDecorView(), "向他提问");
			Intent ask = shadowOf(a).getNextStartedActivity();
			assertEquals(MainProblemActivity.class.getName(), ask.getComponent().getClassName());
			assertEquals("h1", ask.getStringExtra("other_user_id"));

			a.findViewById(R.id.videos).performClick();
			Intent videos = shadowOf(a).getNextStartedActivity();
			assertEquals(TeacherViewListActivity.class.getName(), videos.getComponent().getClassName());
			assertEquals("h1", videos.getStringExtra("userid"));

			a.findViewById(R.id.album).performClick();
			Intent album = shadowOf(a).getNextStartedActivity();
			assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
			assertEquals("TA的相册", album.getStringExtra("title"));
			// Building the album from the exact intent shows that the studentid it requests comes
			// from that intent. The 400 ms of idling lets its first load be sent.
			api.answer("iwaa/v1/studentimage", "{\"status\":0}");
			ActivityController<AlbumActivity> photos = Robolectric.buildActivity(AlbumActivity.class, album).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			assertEquals("h1", api.request("v1/studentimage").params.get("studentid"));
			photos.destroy();
		} finally {
			c.destroy();
		}
	}
}
