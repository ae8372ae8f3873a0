/*
 * Drives a teacher's picture submission through three activities, with ApiRule serving canned JSON
 * for each request. TeacherMainProblemActivity must refuse a submit with no picture and accept a
 * picked image. It then passes the image width to TeacherProbleamTagActivity, whose class list
 * opens TeacherProblemTagSelectActivity. The tag screen refuses an empty choice; after a pick it
 * runs the upload chain uploadselect, qiniu, uploadfile and work/create, and both the tag screen
 * and the first activity finish. Answers are registered before the click or setup that sends their
 * request.
 */
package com.drabero.client.activity.teacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.utils.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeacherMainProblemActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void aPictureWithTagsIsUploadedAndTheFlowCloses() throws Exception {
		// The global user type is set before setup so it is already in place when the activity is
		// created.
		GlobalConstants.usertype = 2;
		ActivityController<TeacherMainProblemActivity> c = Robolectric.buildActivity(TeacherMainProblemActivity.class,
				new Intent().putExtra("other_user_id", "t7")).setup();
		try {
			TeacherMainProblemActivity a = c.get();
			View next = a.findViewById(R.id.right_title_txt);
			// Setup leaves a dialog open. Closing it with its cancel button leaves the activity
			// with no picture, so the first click on the right title text can only produce the
			// toast awaited below.
			Dialog source = ShadowDialog.getLatestDialog();
			source.findViewById(R.id.cannel).performClick();
			next.performClick();
			ApiRule.idleUntil(() -> "图片不能为空".equals(ShadowToast.getTextOfLatestToast()));

			a.findViewById(R.id.pai1).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.b1).performClick();
			// Button b1 of the newest dialog must start a pick intent for a result. The test
			// supplies the image only as a 40x30 PNG written to the a.jpg path under
			// ImageUtils.getSDPath, and returns RESULT_OK with an empty data intent.
			ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(ImageUtils.getSDPath(a) + "a.jpg"));
			shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
			ApiRule.idleUntil(() -> a.findViewById(R.id.image_it).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, a.findViewById(R.id.pai1).getVisibility());

			next.performClick();
			Intent toClasses = shadowOf(a).getNextStartedActivity();
			assertEquals(TeacherProbleamTagActivity.class.getName(), toClasses.getComponent().getClassName());
			// The imgw extra must equal the width of the bitmap written above (40).
			assertEquals(40, toClasses.getIntExtra("imgw", 0));
			// Class c1 has two children, g1 and g2, and class c2 has none. The expandable list is
			// expected to settle at two rows, the second showing g2's title.
			api.answer("version2/work/class", "{\"status\":0,\"list\":[{\"_id\":\"c1\",\"title\":\"绘画\",\"list\":["
					+ "{\"_id\":\"g1\",\"title\":\"水彩\"},{\"_id\":\"g2\",\"title\":\"素描\"}]},{\"_id\":\"c2\",\"title\":\"手工\"}]}");
			TeacherProbleamTagActivity classes = Robolectric.buildActivity(TeacherProbleamTagActivity.class, toClasses).setup().get();
			assertEquals("1", api.request("work/class").params.get("type"));
			ExpandableListView groups = (ExpandableListView) classes.findViewById(R.id.lv2);
			ApiRule.idleUntil(() -> groups.getChildCount() == 2);
			assertEquals("素描", ((TextView) groups.getChildAt(1)).getText().toString());
			// Clicking row 1 must open tag selection for g2 and pass on the other_user_id extra t7
			// taken from the very first intent.
			groups.performItemClick(groups.getChildAt(1), 1, 1);
			Intent toTags = shadowOf(classes).getNextStartedActivity();
			assertEquals("g2", toTags.getStringExtra("pid"));
			assertEquals("t7", toTags.getStringExtra("other_user_id"));

			api.answer("version2/work/class", "{\"status\":0,\"list\":[{\"_id\":\"t1\",\"title\":\"风景\"},{\"_id\":\"t2\",\"title\":\"人物\"}]}");
			// The count taken before setup is a start index, so request("work/class", from) skips
			// the earlier class request on the same path.
			int from = api.count();
			TeacherProblemTagSelectActivity tags = Robolectric.buildActivity(TeacherProblemTagSelectActivity.class, toTags).setup().get();
			assertEquals("g2", api.request("work/class", from).params.get("pid"));
			ListView tagList = (ListView) tags.findViewById(R.id.tag_list);
			ApiRule.idleUntil(() -> tagList.getChildCount() == 2);
			// With no tag chosen, the right title text only shows the empty-tag toast.
			tags.findViewById(R.id.right_title_txt).performClick();
			ApiRule.idleUntil(() -> "标签不能为空".equals(ShadowToast.getTextOfLatestToast()));

			// The four answers serve the upload chain in order. The date in the uploadselect
			// answer is the current time in milliseconds.
			api.answer("version2/uploadselect", "{\"status\":0,\"master\":{\"storage\":\"qiniu\",\"url\":\"http://img.example\",\"date\":\""
					+ System.currentTimeMillis() + "\"}}")
					.answer("qiniu/index", "{\"key\":\"k\",\"hash\":\"h\"}")
					.answer("version2/uploadfile", "{\"status\":0,\"fileid\":\"f1\"}")
					.answer("version2/work/create", "{\"status\":0}");
			// Row 1 of the tag answer is t2, which is why work/create must carry tagid t2.
			tagList.performItemClick(tagList.getChildAt(1), 1, 1);
			tags.findViewById(R.id.right_title_txt).performClick();
			// Checks each link of the chain: uploadselect asks for type image, and exactly one
			// file is posted under qiniu/. The fileurl is built from the master url followed by
			// /image/, and work/create carries the fileid f1 returned by uploadfile.
			assertEquals("image", api.request("uploadselect").params.get("type"));
			assertEquals(1, api.request("qiniu/").files.size());
			assertTrue(api.request("uploadfile").params.get("fileurl").startsWith("http://img.example/image/"));
			assertEquals("t2", api.request("work/create").params.get("tagid"));
			assertEquals("f1", api.server.last("work/create").params.get("fileid"));
			// A successful create must finish both the first activity and the tag screen, then
			// show the success toast.
			ApiRule.idleUntil(() -> a.isFinishing());
			assertTrue(tags.isFinishing());
			ApiRule.idleUntil(() -> "作品提交成功!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Destroyed in finally so a failed assertion still tears down the first activity.
			c.destroy();
		}
	}
}
