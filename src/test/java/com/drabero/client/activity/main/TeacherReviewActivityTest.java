/*
 * Covers TeacherReviewActivity, where a teacher answers the question whose id arrives as
 * productId. A text answer posts to version2/answer. A favourite picture is chosen in
 * CollectionListActivity and sent through answecollect. In both cases the activity finishes with
 * RESULT_OK and a TeacherAnswer for the caller. setUp makes the current user teacher t9, who must
 * appear as the answer's author.
 */
package com.drabero.client.activity.main;

import static com.drabero.client.activity.main.AnswerNewActivityTest.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.me.CollectionListActivity;
import com.drabero.client.bean.serverRetObj.v3.TeacherAnswer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class TeacherReviewActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Before
	public void setUp() {
		GlobalConstants.userid = "t9";
		GlobalConstants.usertype = 2;
		GlobalConstants.nickname = "李老师";
	}

	/**
	 * Shared launch intent: productId q1 reappears as questid in each request, along with the
	 * question's image, author nickname and text.
	 */
	ActivityController<TeacherReviewActivity> open() {
		return Robolectric.buildActivity(TeacherReviewActivity.class, new Intent().putExtra("productId", "q1")
				.putExtra("imgurl", GlobalConstants.ServerHxImage + "w.jpg").putExtra("nick", "小明").putExtra("content", "怎么画")).setup();
	}

	@Test
	public void aTeacherAnswersWithTextAndHandsTheAnswerBack() {
		api.answer("version2/answer", "{\"status\":0}");
		ActivityController<TeacherReviewActivity> c = open();
		try {
			TeacherReviewActivity a = c.get();
			// The test writes straight into mEditTextContent, the field the send button reads.
			a.mEditTextContent.setText("线条要直");
			a.findViewById(R.id.btn_send).performClick();
			StubApiServer.Request r = api.request("version2/answer");
			assertEquals("q1", r.params.get("questid"));
			assertEquals("线条要直", r.params.get("text"));
			// Waits for the activity to finish itself once the answer request succeeds.
			ApiRule.idleUntil(a::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			// The server replied only with a status, so the returned answer is built on the
			// client: its author is the current user and its first reply holds the sent text.
			TeacherAnswer answer = (TeacherAnswer) shadowOf(a).getResultIntent().getSerializableExtra("answer");
			assertEquals("t9", answer.author._id);
			assertEquals("线条要直", answer.replies.get(0).text);
		} finally {
			c.destroy();
		}
	}

	@Test
	public void aTeacherAnswersWithAFavouritePicture() {
		api.answer("version2/collect/list", "{\"status\":0,\"list\":[{\"_id\":\"f7\",\"title\":\"苹果范画\",\"type\":1,\"userid\":\"t9\","
				+ "\"_item\":{\"small\":\"s.jpg\",\"big\":\"b.jpg\",\"imgwidth\":300,\"imgheight\":200}}]}");
		api.answer("babyapi/v3/answecollect", "{\"status\":0}");
		ActivityController<TeacherReviewActivity> c = open();
		try {
			TeacherReviewActivity a = c.get();
			// The collection button starts CollectionListActivity for a result, and the test
			// builds that activity itself from the captured intent.
			a.findViewById(R.id.my_collection_layout).performClick();
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(CollectionListActivity.class.getName(), pick.getComponent().getClassName());

			ActivityController<CollectionListActivity> list = Robolectric.buildActivity(CollectionListActivity.class, pick).setup();
			ListView lv = list.get().findViewById(R.id.image_listview);
			// Waits for the single favourite f7 from collect/list to load.
			ApiRule.idleUntil(() -> lv.getAdapter().getCount() == 1);
			lv.performItemClick(null, 0, 0);
			// Picking the item asks for confirmation, and the send button sets the list's result
			// and finishes it.
			click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送");
			assertTrue(list.get().isFinishing());
			// Delivers the list's result intent to the review screen by hand, which leads to the
			// answecollect request below.
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(list.get()).getResultIntent());
			list.destroy();

			StubApiServer.Request r = api.request("v3/answecollect");
			assertEquals("q1", r.params.get("questid"));
			// collectid is the favourite's _id.
			assertEquals("f7", r.params.get("collectid"));
			ApiRule.idleUntil(a::isFinishing);
			TeacherAnswer answer = (TeacherAnswer) shadowOf(a).getResultIntent().getSerializableExtra("answer");
			// The collects entry takes its title and big url from the favourite's _item. It is
			// built locally, since the server replied only with a status.
			assertEquals("苹果范画", answer.collects.get(0).title);
			assertEquals("b.jpg", answer.collects.get(0).big);
		} finally {
			c.destroy();
		}
	}
}
