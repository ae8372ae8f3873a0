/*
 * Drives a student's question from the first screen to submission under Robolectric.
 * MainProblemActivity rejects empty and too-short input, then takes a camera picture through a
 * crop step and hands the text, the cropped width and the addressed teacher to
 * MainProblemTagActivity. That screen insists on a tag, then uploads the image and posts the
 * question. The shared GlobalConstants set in setUp make the user a student and supply the two
 * tags the tag grid offers. The picture helper writes real JPEG files so the activities can
 * measure what they asked the camera or the crop screen to produce.
 */
package com.drabero.client.activity.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.bean.serverRetObj.RefreshControl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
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
public class MainProblemActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Resets shared static state before each test: a student (usertype 1) and a fresh tag list
	 * whose two entries have ids 1 and 2, in that order.
	 */
	@Before
	public void setUp() {
		GlobalConstants.userid = "s9";
		GlobalConstants.usertype = 1;
		GlobalConstants.taglist = new ArrayList<ProblemTag>();
		GlobalConstants.taglist.add(new ProblemTag(1, "水彩"));
		GlobalConstants.taglist.add(new ProblemTag(2, "素描"));
	}

	/** A picture of w x h pixels, written where the camera or the crop screen was told to put it. */
	static void picture(Uri where, int w, int h) throws Exception {
		// Treats the Uri's path as a local file path. The pixels are all black because only the
		// dimensions matter; they later come back as imgw and imgwidth.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", new File(where.getPath()));
	}

	@Test
	public void aStudentAsksWithACameraPictureATagAndText() throws Exception {
		// The other_user_id extra is the teacher being asked. It must survive into the tag
		// screen's intent and end up as the teacherid parameter.
		ActivityController<MainProblemActivity> c = Robolectric.buildActivity(MainProblemActivity.class, new Intent().putExtra("other_user_id", "t1")).setup();
		MainProblemActivity a = c.get();
		try {
			// The listener is called directly with a null view, so this relies on it ignoring its
			// argument. With neither picture nor text it must only show the empty-input toast.
			a.nextListener.onClick(null);
			ApiRule.idleUntil(() -> ShadowToast.showedToast("图片和问题描述不能同时为空"));
			((EditText) a.findViewById(R.id.input)).setText("画");
			// One character of text gets past the empty check and fails the minimum-length check
			// instead.
			a.nextListener.onClick(null);
			ApiRule.idleUntil(() -> ShadowToast.showedToast("主题内容不能少于5个字"));

			// The pai button opens a dialog whose b button starts the camera for a result. The
			// camera intent carries the EXTRA_OUTPUT Uri that the test fills with a file.
			a.findViewById(R.id.pai).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.b).performClick();
			ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			picture((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 640, 480);
			// The result has null data, so the activity must read the file it named in
			// EXTRA_OUTPUT; it then starts the crop activity.
			shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
			ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
			assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
			// The crop output is 400x300, unlike the 640x480 capture, so the imgw of 400 asserted
			// below proves the cropped file is the one measured.
			picture((Uri) crop.intent.getParcelableExtra("output"), 400, 300);
			shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
			// The test idles until the preview becomes visible, so any posted handling of the crop
			// result has run.
			ApiRule.idleUntil(() -> a.findViewById(R.id.image_it).getVisibility() == View.VISIBLE);

			// With both text and a picture, next starts the tag screen instead of toasting.
			a.nextListener.onClick(null);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(MainProblemTagActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("画", next.getStringExtra("content"));
			assertEquals(400, next.getIntExtra("imgw", 0));
			assertEquals("t1", next.getStringExtra("other_user_id"));

			ActivityController<MainProblemTagActivity> tags = Robolectric.buildActivity(MainProblemTagActivity.class, next).setup();
			MainProblemTagActivity t = tags.get();
			// Confirming before any tag is chosen toasts and sends nothing.
			t.confirmListener.onClick(null);
			ApiRule.idleUntil(() -> ShadowToast.showedToast("请选择标签"));
			GridView grid = t.findViewById(R.id.mGridView);
			// Position 1 is the second tag from setUp, whose id 2 matches the questype asserted
			// below.
			grid.performItemClick(null, 1, 1);
			// All four replies are set before the confirm click. uploadselect names storage at
			// ServerHxImage plus pic, the image goes to that url, uploadimg returns image id i7,
			// and the question is then posted.
			api.answer("version2/uploadselect", "{\"status\":0,\"master\":{\"storage\":\"upyun\",\"url\":\"" + GlobalConstants.ServerHxImage + "pic\"}}");
			api.answer("hximage/pic", "{}");
			api.answer("hxecp/uploadimg", "{\"status\":0,\"imgid\":\"i7\"}");
			api.answer("version3/question", "{\"status\":0}");
			t.confirmListener.onClick(null);
			assertEquals("image", api.request("version2/uploadselect").params.get("type"));
			assertEquals(1, api.request("hximage/pic").files.size());
			StubApiServer.Request r = api.request("hxecp/uploadimg");
			// The stored image url must sit under the storage url from uploadselect, followed by
			// an image/ segment.
			assertTrue(r.params.get("imgurl"), r.params.get("imgurl").startsWith(GlobalConstants.ServerHxImage + "pic/image/"));
			assertEquals("400", r.params.get("imgwidth"));
			r = api.request("version3/question");
			assertEquals("i7", r.params.get("imgid"));
			assertEquals("画", r.params.get("text"));
			assertEquals("2", r.params.get("questype"));
			assertEquals("t1", r.params.get("teacherid"));
			// After the success toast the tag screen starts MainActivity with a RefreshControl
			// whose page is 4.
			ApiRule.idleUntil(() -> ShadowToast.showedToast("提交成功!"));
			Intent home = shadowOf(t).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
			assertEquals(4, ((RefreshControl) home.getSerializableExtra("mainRefresh")).getPage());
			tags.destroy();
		} finally {
			// Destroying in finally tears the activity down even when an assertion fails.
			c.destroy();
		}
	}
}
