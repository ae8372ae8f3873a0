/*
 * Builds the tag picker while the shadowed ConnectivityManager reports no active network. The tag
 * load must then show the retry view and the no-network toast. The extras are the ones the tag
 * picker receives in the upload flow.
 */
package com.drabero.client.activity.teacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeacherProblemTagSelectActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void aTagLoadWithoutNetworkShowsTheRetryView() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active NetworkInfo is how the Robolectric shadow reports offline. It is set
		// before setup because the load starts while the activity is being created.
		shadowOf(cm).setActiveNetworkInfo(null);
		TeacherProblemTagSelectActivity a = Robolectric.buildActivity(TeacherProblemTagSelectActivity.class,
				new Intent().putExtra("pid", "g2").putExtra("type", 1).putExtra("imgpath", "/a.jpg")).setup().get();
		ApiRule.idleUntil(() -> a.findViewById(R.id.net_not_view).getVisibility() == View.VISIBLE);
		ApiRule.idleUntil(() -> "无网络连接".equals(ShadowToast.getTextOfLatestToast()));
	}
}
