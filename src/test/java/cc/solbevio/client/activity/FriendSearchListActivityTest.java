/*
 * Checks the full user search list opened from the search preview. With requst_type 1 and the
 * words extra, it asks searchinfo for persons in pages of 20, with an empty userid. Rows show the
 * matching users, and tapping one opens that user's profile screen. Typing a new word into the box
 * starts a fresh search. A reply without a person array must leave the empty view showing.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;

import com.drabero.client.activity.main.StudentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class FriendSearchListActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void listsTheMatchingUsersAndOpensTheOneTapped() {
		Screen.login(1, "c1");
		api.answer("iwaa/v1/searchinfo", "{\"status\":0,\"person\":[{\"_id\":\"u2\",\"nickname\":\"乐乐妈\",\"type\":1},{\"_id\":\"u3\",\"nickname\":\"乐乐爸\",\"type\":1}]}");
		FriendSearchListActivity a = Robolectric.buildActivity(FriendSearchListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				FriendSearchListActivity.class).putExtra("requst_type", 1).putExtra("words", "乐")).setup().get();
		StubApiServer.Request r = api.request("v1/searchinfo");
		assertEquals("乐", r.params.get("kw"));
		assertEquals("person", r.params.get("item"));
		assertEquals("", r.params.get("userid"));
		assertEquals("20", r.params.get("count"));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.mListView)).getRefreshableView();
		ApiRule.idleUntil(() -> Screen.text(list).contains("乐乐爸"));
		// The reply holds two users against a page size of 20, and the screen is expected to toast
		// that all data has loaded.
		ApiRule.idleUntil(() -> "已加载全部数据".equals(ShadowToast.getTextOfLatestToast()));

		// Position 1 is the first user in the reply, u2.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent user = shadowOf(a).getNextStartedActivity();
		assertEquals(StudentActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("u2", user.getStringExtra("other_user_id"));

		// The count taken beforehand makes the check find the search sent for the new text, not
		// the first one.
		int from = api.count();
		((EditText) a.findViewById(R.id.searchname)).setText("乐乐");
		assertEquals("乐乐", api.request("v1/searchinfo", from).params.get("kw"));
	}

	@Test
	public void aReplyWithoutUsersShowsTheEmptyView() {
		Screen.login(1, "c1");
		api.answer("iwaa/v1/searchinfo", "{\"status\":0}");
		FriendSearchListActivity a = Robolectric.buildActivity(FriendSearchListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				FriendSearchListActivity.class).putExtra("requst_type", 1).putExtra("words", "乐")).setup().get();
		api.request("v1/searchinfo");
		// 1.5 seconds of real time pass before the check so the empty reply has been handled.
		long end = System.currentTimeMillis() + 1500;
		ApiRule.idleUntil(() -> System.currentTimeMillis() > end);
		assertEquals(View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
	}
}
