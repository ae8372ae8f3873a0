/*
 * Checks ViewBigImageActivity with both sources. A remote picture is reached by tapping a
 * favourite in AnswerNewActivity's detail; the viewer fetches it with a GET, shows it in
 * commend_pic and shows the menu. A local file path with the local flag shows in commend_pic1
 * without the menu. Real PNG and JPEG files give the decoded bitmaps known widths.
 */
package com.drabero.client.activity.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewBigImageActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void aFavouritePictureOfAnAnswerOpensFullScreen() throws Exception {
		GlobalConstants.userid = "s9";
		GlobalConstants.usertype = 1;
		// Writes a real 120x90 PNG under api.data, at the same relative path as the
		// hximage/big.png request asserted below.
		File big = new File(api.data, "hximage/big.png");
		big.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", big);
		// Reuses AnswerNewActivityTest.DETAIL with a collects array inserted before audios. The
		// big url ends in !iosw5, and the tapped picture must drop that suffix before passing
		// imgurl on.
		api.answer("iwaa/v4/paintdesc", AnswerNewActivityTest.DETAIL.replace("\"audios\":", "\"collects\":[{\"_id\":\"f1\",\"title\":\"范画\",\"type\":1,"
				+ "\"small\":\"s.png\",\"big\":\"" + GlobalConstants.ServerHxImage + "big.png!iosw5\",\"create_timestamp\":\"1500000004000\"}],\"audios\":"));
		ActivityController<AnswerNewActivity> detail = Robolectric.buildActivity(AnswerNewActivity.class, new Intent().putExtra("questid", "q1")).setup();
		Intent open;
		try {
			AnswerNewActivity a = detail.get();
			// resultAnswer is set once the detail response is parsed, so rows are read only after
			// that.
			ApiRule.idleUntil(() -> a.resultAnswer != null);
			View row = AnswerNewActivityTest.row(a, 0);
			ImageView picture = null;
			// Searches the first row's chat_layout children for the first one that holds a
			// paint_gridview, the favourite's picture.
			android.view.ViewGroup chats = row.findViewById(R.id.chat_layout);
			for (int i = 0; i < chats.getChildCount() && picture == null; i++) {
				picture = chats.getChildAt(i).findViewById(R.id.paint_gridview);
			}
			picture.performClick();
			open = shadowOf(a).getNextStartedActivity();
			assertEquals(ViewBigImageActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(GlobalConstants.ServerHxImage + "big.png", open.getStringExtra("imgurl"));
		} finally {
			// The detail activity is destroyed before the viewer is built; only the captured
			// intent carries over.
			detail.destroy();
		}
		ActivityController<ViewBigImageActivity> c = Robolectric.buildActivity(ViewBigImageActivity.class, open).setup();
		try {
			ViewBigImageActivity a = c.get();
			assertEquals(View.VISIBLE, a.iv_menu.getVisibility());
			assertEquals("GET", api.request("hximage/big.png").method);
			ImageView shown = a.findViewById(R.id.commend_pic);
			// The bitmap arrives asynchronously, so the test waits for a BitmapDrawable before
			// checking its width of 120.
			ApiRule.idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable);
			assertEquals(120, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
			// The local-image view stays gone for a remote picture.
			assertEquals(View.GONE, a.findViewById(R.id.commend_pic1).getVisibility());
		} finally {
			c.destroy();
		}
	}

	@Test
	public void aLocalPictureShowsFromItsFile() throws Exception {
		// Writes an 80x60 JPEG into the app's cache directory, which the local path then points
		// to.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ActivityController<ViewBigImageActivity> c = Robolectric.buildActivity(ViewBigImageActivity.class,
				new Intent().putExtra("imgurl", photo.getPath()).putExtra("local", true)).setup();
		try {
			ImageView shown = c.get().findViewById(R.id.commend_pic1);
			// There is no wait here, so the local file must already be decoded by the end of
			// setup.
			assertEquals(80, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
			// A local picture leaves the menu in any state but VISIBLE.
			assertNotEquals(View.VISIBLE, c.get().iv_menu.getVisibility());
		} finally {
			c.destroy();
		}
	}
}
