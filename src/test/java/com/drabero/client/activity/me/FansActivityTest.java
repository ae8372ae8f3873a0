/*
 * Tests the fans list when the user is browsing someone else. The userid extra decides whose fans
 * are fetched, and with isBroswerState set the title reads TA的粉丝 and rows show no follow button.
 * Clicking a fan opens TeacherActivity with that fan's id. The signed-in user's own row starts
 * nothing and shows a toast instead.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.main.TeacherActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FansActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void anotherUsersFansListOpensAFanButNotMyself() {
		// The signed-in user is u1, who is also the second fan in the reply.
		GlobalConstants.userid = "u1";
		api.answer("version2/fanslist", "{\"status\":0,\"totalcount\":2,\"fans\":["
				+ "{\"userid\":\"t1\",\"nickname\":\"王老师\",\"type\":2,\"cateid\":0,\"rltype\":3,\"create_timestamp\":\"5\"},"
				+ "{\"userid\":\"u1\",\"nickname\":\"我\",\"type\":1,\"rltype\":0,\"create_timestamp\":\"4\"}]}");
		FansActivity a = Robolectric.buildActivity(FansActivity.class,
				new Intent().putExtra("userid", "u7").putExtra("isBroswerState", true)).setup().get();
		assertEquals("u7", api.request("version2/fanslist").params.get("userid"));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		ApiRule.idleUntil(() -> rows.getCount() == 2);
		assertEquals("TA的粉丝", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
		View row = rows.getView(0, null, list);
		assertEquals("王老师", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.tv_cancel).getVisibility());

		// Item positions count the list header as 0. So 2 is the second fan (u1, the user) and 1
		// is the first fan (t1).
		list.performItemClick(null, 2, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		ApiRule.idleUntil(() -> "这是你自己哦".equals(ShadowToast.getTextOfLatestToast()));
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TeacherActivity.class.getName(), next.getComponent().getClassName());
		// The fan's userid reaches the started screen as other_user_id.
		assertEquals("t1", next.getStringExtra("other_user_id"));
	}
}
