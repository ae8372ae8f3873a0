/*
 * Checks that an opened homework notification reaches the post's picture viewer. The test
 * broadcasts a JPush notification-opened intent with pushtype 7 and id q9, and captures the
 * activity the application starts. It then builds that activity, which asks paintdesc for questid
 * q9. The test checks the page indicator, the comment and like line, and that the first image is
 * fetched, and that paging the ViewPager updates the indicator.
 */
package com.drabero.client.activity.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import cn.jpush.android.api.JPushInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageOneNewActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void aHomeworkPushOpensThePostsPictures() throws Exception {
		ImageInitActivityTest.png(api, "hximage/w1.png");
		// Two images from one post, with 3 comments and 4 likes; only w1 has a real file in the
		// stub.
		api.answer("iwaa/v4/paintdesc", "{\"status\":0,\"paintlist\":[{\"paint\":{\"_id\":\"q9\",\"allcount\":3,\"supportcount\":4,\"imgs\":["
				+ "{\"imgurl\":\"" + PageScrollNewActivityTest.IMG + "w1.png\"},{\"imgurl\":\"" + PageScrollNewActivityTest.IMG + "w2.png\"}]}}]}");
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// The extras string is the push payload the receiver reads: a type and the post id.
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"pushtype\":7,\"id\":\"q9\"}");
		app.sendBroadcast(push);
		// Runs the main looper so that the registered receiver handles the broadcast before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(PageOneNewActivity.class.getName(), open.getComponent().getClassName());

		PageOneNewActivity a = Robolectric.buildActivity(PageOneNewActivity.class, open).setup().get();
		assertEquals("q9", api.request("v4/paintdesc").params.get("questid"));
		TextView page = (TextView) a.findViewById(R.id.page);
		// The indicator shows the current image over the image count, so two images start at 1/2.
		ApiRule.idleUntil(() -> "1/2".equals(page.getText().toString()));
		assertEquals("评论:3 赞:4", ((TextView) a.findViewById(R.id.other_info)).getText().toString());
		assertNotNull(api.request("hximage/w1.png"));
		((ViewPager) a.findViewById(R.id.gallery1)).setCurrentItem(1);
		assertEquals("2/2", page.getText().toString());
	}
}
