/*
 * Opens the post list screen with a user id and a requst_type; the type chooses which endpoint is
 * queried and which title shows. Type 1 asks teachertopic for a teacher's posts, and type 4 asks
 * studentreply for the user's comments. The start helper also passes user_name, which must show in
 * the rows, since the teachertopic reply carries no author. Each controller is destroyed in a
 * finally block, so the activity's lifecycle ends even when an assertion fails.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;

import com.drabero.client.activity.main.AnswerNewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class DynamicListActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	private ActivityController<DynamicListActivity> start(String userid, int type) {
		return Robolectric.buildActivity(DynamicListActivity.class, new Intent(RuntimeEnvironment.getApplication(), DynamicListActivity.class)
				.putExtra("userid", userid).putExtra("requst_type", type).putExtra("user_name", "王老师")).setup();
	}

	@Test
	public void listsATeachersPostsAndOpensOne() {
		Screen.login(1, "c1");
		api.answer("iwaa/v1/teachertopic", "{\"status\":0,\"list\":[{\"paint\":{\"_id\":\"p1\",\"text\":\"今天学儿歌\",\"imgs\":[],\"last_modified_time\":\"100\"}},"
				+ "{\"paint\":{\"_id\":\"p2\",\"text\":\"明天春游\",\"imgs\":[],\"last_modified_time\":\"90\"}}]}");
		ActivityController<DynamicListActivity> c = start("t9", 1);
		try {
			DynamicListActivity a = c.get();
			StubApiServer.Request r = api.request("v1/teachertopic");
			assertEquals("t9", r.params.get("teacherid"));
			// The list is asked for in pages of ten.
			assertEquals("10", r.params.get("count"));
			assertEquals("TA的贴子", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
			ListView list = ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
			ApiRule.idleUntil(() -> Screen.text(list).contains("明天春游"));
			assertTrue(Screen.text(list).contains("王老师"));
			// ListView positions run one past the reply's order, so position 2 opens p2, the
			// second post.
			list.performItemClick(list.getChildAt(2), 2, 2);
			Intent post = shadowOf(a).getNextStartedActivity();
			assertEquals(AnswerNewActivity.class.getName(), post.getComponent().getClassName());
			assertEquals("p2", post.getStringExtra("questid"));
		} finally {
			c.destroy();
		}
	}

	@Test
	public void myCommentsAreAskedAsAStudentsReplies() {
		Screen.login(1, "c1");
		ActivityController<DynamicListActivity> c = start("u1", 4);
		try {
			// No reply is set for studentreply; only the outgoing request and the title are
			// checked.
			assertEquals("u1", api.request("v1/studentreply").params.get("studentid"));
			assertEquals("我的评论", ((TextView) c.get().findViewById(R.id.center_title_txt)).getText().toString());
		} finally {
			c.destroy();
		}
	}

	@Test
	public void aReplyWithoutAListShowsTheEmptyView() {
		Screen.login(1, "c1");
		// A reply with status 0 but no list must still end in the empty view.
		api.answer("iwaa/v1/teachertopic", "{\"status\":0}");
		ActivityController<DynamicListActivity> c = start("t9", 1);
		try {
			api.request("v1/teachertopic");
			ApiRule.idleUntil(() -> c.get().findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		} finally {
			c.destroy();
		}
	}
}
