/*
 * Robolectric tests for PageScrollNewActivity, started three ways: with a gallery "result" list
 * plus type and position, with a bare "imgs" list, and with a "paintMsb" post. Each test builds
 * the launch Intent, runs setup() and then clicks views. It checks the requests recorded by the
 * ApiRule stub, the Intents that were started and the toasts. The helpers text, scale and tap read
 * a label, read the image matrix's horizontal scale and fake a short touch. GlobalConstants.userid
 * and ImageActivity's flows list are static state, so the first test sets both before building the
 * activity.
 */
package com.drabero.client.activity.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.ImageResult;
import com.drabero.client.bean.serverRetObj.Image_Paint;
import com.drabero.client.bean.serverRetObj.PaintMsb;
import com.drabero.client.view.photoview.HackyViewPager;
import com.drabero.client.view.photoview.PhotoView;
import com.drabero.framework.util.ConfigUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageScrollNewActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Every picture URL here is this configured base plus a file name, so the viewer's requests
	 * land on paths the stub knows.
	 */
	static final String IMG = ConfigUtil.getInstance().getProperty("SERVER_HXIMAGE");

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Reading MSCALE_X from the 3x3 matrix measures zoom directly, so comparing values before and
	 * after taps does not depend on view size.
	 */
	static float scale(PhotoView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	/**
	 * A DOWN and an UP at the same point 10 ms apart form one tap; two calls 100 ms apart form a
	 * double tap.
	 */
	static void tap(View v, long at) {
		v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void galleryPicturesPageZoomTagFollowAndCollect() throws Exception {
		GlobalConstants.userid = "me";
		// The flows list is static, so clearing it here makes the later contains("u1") check prove
		// this test's follow rather than a leftover entry.
		ImageActivity.getFlows().clear();
		// Prepares b2.png with the stub; the viewer asks for it with the !big500 suffix checked
		// below.
		ImageInitActivityTest.png(api, "hximage/b2.png");
		api.answer("hxecp/follow", "{\"status\":0}").answer("version2/user/collect", "{\"status\":0}");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PageScrollNewActivity.class);
		i.putExtra("result", new Gson().fromJson(ImageActivityTest.PICS, ImageResult.class).pics);
		i.putExtra("type", 1);
		i.putExtra("iscommon", false);
		// Position 1 opens the second entry of ImageActivityTest.PICS, so the pager's current item
		// and the author label both come from that entry.
		i.putExtra("position", 1);
		i.putExtra("firstCateName", "素描");
		PageScrollNewActivity a = Robolectric.buildActivity(PageScrollNewActivity.class, i).setup().get();
		HackyViewPager pager = (HackyViewPager) a.findViewById(R.id.gallery1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("小红", text(a.getWindow().getDecorView(), R.id.au));
		assertNotNull(api.request("hximage/b2.png!big500"));
		PhotoView photo = (PhotoView) pager.getChildAt(1).findViewById(R.id.photoview);
		// The matrix only holds the fitted scale once the drawable is loaded and the view is
		// shown; idleUntil keeps running the looper until both are true.
		ApiRule.idleUntil(() -> photo.getDrawable() != null && photo.getVisibility() == View.VISIBLE);
		float fitted = scale(photo);
		long t = SystemClock.uptimeMillis();
		tap(photo, t);
		tap(photo, t + 100);
		// A double tap must zoom to exactly twice the fitted scale, within a tolerance of 0.001.
		assertEquals(2 * fitted, scale(photo), 0.001f);

		pager.setCurrentItem(0);
		// Changing pages rebinds the author label asynchronously, so the test waits for the first
		// entry's author before reading its tags.
		ApiRule.idleUntil(() -> "小明".equals(text(a.getWindow().getDecorView(), R.id.au)));
		LinearLayout tags = (LinearLayout) a.findViewById(R.id.tagl);
		assertEquals("动物", ((TextView) tags.getChildAt(0)).getText().toString());
		tags.getChildAt(0).performClick();
		// Clicking a tag opens ImageActivity in tag mode with the tag's name.
		Intent tag = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), tag.getComponent().getClassName());
		assertTrue(tag.getBooleanExtra("istag", false));
		assertEquals("动物", tag.getStringExtra("tagname"));

		a.findViewById(R.id.follow_textview).performClick();
		// The follow request carries the shown author's id u1; after the reply the label changes
		// and u1 joins the static flows list.
		assertEquals("u1", api.request("follow").params.get("followuserid"));
		ApiRule.idleUntil(() -> "已关注".equals(text(a.getWindow().getDecorView(), R.id.follow_textview)));
		assertTrue(ImageActivity.getFlows().contains("u1"));

		a.findViewById(R.id.iv_menu).performClick();
		// The menu is a PopupWindow, so its content is reached through the application shadow's
		// latest popup.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.pop_fav).performClick();
		assertEquals("p1", api.request("user/collect").params.get("typeid"));
		// A gallery picture is collected with type 2 and the firstCateName extra as category; the
		// post collect in the last test uses type 6 instead.
		assertEquals("2", api.server.last("user/collect").params.get("type"));
		assertEquals("素描", api.server.last("user/collect").params.get("category"));
		// The expected toast text ends in a space and must match exactly.
		ApiRule.idleUntil(() -> "收藏成功 ".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savingAPostsPictureWritesItToThePicturesFolder() throws Exception {
		ImageInitActivityTest.png(api, "hximage/w1.png");
		ArrayList<Image_Paint> imgs = new ArrayList<Image_Paint>();
		for (String name : new String[] { "w1.png", "w2.png" }) {
			Image_Paint p = new Image_Paint();
			p.imgurl = IMG + name;
			imgs.add(p);
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PageScrollNewActivity.class);
		i.putExtra("position", 0);
		// With only an "imgs" list, the page label is position + 1 over the list size, so position
		// 0 of 2 shows "1/2".
		i.putExtra("imgs", imgs);
		PageScrollNewActivity a = Robolectric.buildActivity(PageScrollNewActivity.class, i).setup().get();
		assertEquals("1/2", text(a.getWindow().getDecorView(), R.id.page));
		// Saving uses the image loader's disk cache, so the test waits until w1.png is cached
		// before pressing save.
		ApiRule.idleUntil(() -> ImageLoader.getInstance().getDiskCache().get(IMG + "w1.png") != null);

		a.findViewById(R.id.save).performClick();
		assertEquals("成功保存到相册", ShadowToast.getTextOfLatestToast());
		// The picture is written under the "iwaa" folder of external storage: exactly one file,
		// named .jpg even though the source is a png.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "iwaa").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
	}

	@Test
	public void aPostsPicturesShowItsCountsAndCollectThePicture() {
		GlobalConstants.userid = "me";
		api.answer("version2/user/collect", "{\"status\":0}");
		// The post has allcount 3 and supportcount 4, shown in other_info, and two images, so
		// position 1 shows "2/2".
		PaintMsb paint = new Gson().fromJson("{\"_id\":\"q1\",\"allcount\":3,\"supportcount\":4,\"imgs\":[{\"imgurl\":\"" + IMG
				+ "w1.png\"},{\"imgurl\":\"" + IMG + "w2.png\"}]}", PaintMsb.class);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PageScrollNewActivity.class);
		i.putExtra("paintMsb", paint);
		i.putExtra("position", 1);
		PageScrollNewActivity a = Robolectric.buildActivity(PageScrollNewActivity.class, i).setup().get();
		View screen = a.getWindow().getDecorView();
		assertEquals("2/2", text(screen, R.id.page));
		assertEquals("评论:3 赞:4", text(screen, R.id.other_info));

		a.findViewById(R.id.collect).performClick();
		assertEquals("q1", api.request("user/collect").params.get("typeid"));
		// A post picture is collected with type 6, the post id q1 and the URL of the current
		// picture, w2.png, because position is 1.
		assertEquals("6", api.server.last("user/collect").params.get("type"));
		assertEquals(IMG + "w2.png", api.server.last("user/collect").params.get("url"));
	}
}
