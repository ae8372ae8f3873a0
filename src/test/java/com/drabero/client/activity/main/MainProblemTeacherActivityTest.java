/*
 * Checks that a teacher can publish a post with several pictures. Each camera shot taken from
 * MainProblemTeacherActivity's photo wall adds one path to the static Bimp.realpaths. Confirming
 * then sends both images in one uploadimg batch and posts their returned ids joined by a comma,
 * together with the text and the class id. Bimp is static, so it is cleared before the activity is
 * built. takePicture drives the wall's last cell through the capture dialog and waits for the path
 * count to grow.
 */
package com.drabero.client.activity.main;

import static com.drabero.client.activity.main.MainProblemActivityTest.picture;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.bean.serverRetObj.RefreshControl;
import com.drabero.photos.Bimp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainProblemTeacherActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Saves the path count first, so the wait at the end knows when exactly one picture has been
	 * added. The last adapter position is the cell searched for the pai1 button.
	 */
	static void takePicture(MainProblemTeacherActivity a, int w, int h) throws Exception {
		GridView wall = a.findViewById(R.id.photo_wall);
		int n = Bimp.realpaths.size();
		wall.getAdapter().getView(wall.getAdapter().getCount() - 1, null, wall).findViewById(R.id.pai1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.b).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		picture((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), w, h);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Returns only once realpaths has grown by one, so the next call starts from the updated
		// count.
		ApiRule.idleUntil(() -> Bimp.realpaths.size() == n + 1);
	}

	@Test
	public void aTeacherPublishesTwoPicturesToTheSquare() throws Exception {
		// A teacher (usertype 2) with class k1; k1 reappears below as uclassid.
		GlobalConstants.userid = "t9";
		GlobalConstants.usertype = 2;
		GlobalConstants.classid = "k1";
		GlobalConstants.uschoolid = "x1";
		// realpaths outlives a single test, so leftovers would change both the counts and the
		// batch size.
		Bimp.clearOpts();
		ActivityController<MainProblemTeacherActivity> c = Robolectric.buildActivity(MainProblemTeacherActivity.class,
				new Intent().putExtra("currentpage", 1)).setup();
		MainProblemTeacherActivity a = c.get();
		try {
			// An empty post toasts before any upload.
			a.confirmListener.onClick(null);
			ApiRule.idleUntil(() -> ShadowToast.showedToast("图片和问题描述不能同时为空"));
			// The two shots differ in size, 320x240 and 200x300, so the first's width and the
			// second's height identify each entry in the batch.
			takePicture(a, 320, 240);
			takePicture(a, 200, 300);
			((EditText) a.findViewById(R.id.input)).setText("今天的写生");
			api.answer("iwaa/v2/uploadselect", "{\"status\":0,\"master\":{\"storage\":\"upyun\",\"url\":\"" + GlobalConstants.ServerHxImage + "pic\"}}");
			api.answer("hximage/pic", "{}");
			// uploadimg answers with two ids in order, and the question must carry them as 11,12.
			api.answer("iwaa/v2/uploadimg", "{\"status\":0,\"imgs\":[{\"imgid\":\"11\"},{\"imgid\":\"12\"}]}");
			api.answer("iwaa/v3/question", "{\"status\":0}");
			a.confirmListener.onClick(null);
			StubApiServer.Request r = api.request("iwaa/v2/uploadimg");
			// The batch goes out as a JSON array in the data parameter, one object per picture, in
			// capture order.
			JSONArray images = JSON.parseArray(r.params.get("data"));
			assertEquals(2, images.size());
			assertEquals(320, images.getJSONObject(0).getIntValue("imgwidth"));
			assertEquals(300, images.getJSONObject(1).getIntValue("imgheight"));
			assertTrue(images.getJSONObject(1).getString("imgurl").startsWith(GlobalConstants.ServerHxImage + "pic/image/"));
			r = api.request("iwaa/v3/question");
			assertEquals("11,12", r.params.get("imgid"));
			assertEquals("今天的写生", r.params.get("text"));
			assertEquals("2", r.params.get("ispublic"));
			assertEquals("k1", r.params.get("uclassid"));
			ApiRule.idleUntil(() -> ShadowToast.showedToast("提交成功!"));
			Intent home = shadowOf(a).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
			// The refresh page equals the currentpage extra of 1 that the activity was launched
			// with, and the activity finishes itself after success.
			assertEquals(1, ((RefreshControl) home.getSerializableExtra("mainRefresh")).getPage());
			assertTrue(a.isFinishing());
		} finally {
			c.destroy();
		}
	}
}
