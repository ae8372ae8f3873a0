/*
 * Checks the screen that lists every post matching a search word. It must query searchinfo for
 * topics only, starting at page 1, show the post with its author's name, and open the post's
 * detail screen on a tap. A reply without a topic array must leave the empty view showing.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class DynamicMoreInSearchActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void listsTheMatchingPostsAndOpensOne() {
		Screen.login(1, "c1");
		api.answer("iwaa/v1/searchinfo", "{\"status\":0,\"topic\":[{\"paint\":{\"_id\":\"p1\",\"text\":\"快乐的一天\",\"imgs\":[],\"last_modified_time\":\"100\"},"
				+ "\"author\":{\"_id\":\"u2\",\"nickname\":\"乐乐妈\",\"type\":1}}]}");
		DynamicMoreInSearchActivity a = Robolectric.buildActivity(DynamicMoreInSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				DynamicMoreInSearchActivity.class).putExtra("words", "快乐")).setup().get();
		StubApiServer.Request r = api.request("v1/searchinfo");
		assertEquals("快乐", r.params.get("kw"));
		// item=topic limits the search to posts, unlike the mixed preview search that sends an
		// empty item.
		assertEquals("topic", r.params.get("item"));
		assertEquals("1", r.params.get("pageno"));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
		ApiRule.idleUntil(() -> Screen.text(list).contains("乐乐妈"));
		// Position 1 is the only post, p1, so position 0 of the ListView is not a data row.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent post = shadowOf(a).getNextStartedActivity();
		assertEquals(AnswerNewActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("p1", post.getStringExtra("questid"));
	}

	@Test
	public void aReplyWithoutPostsShowsTheEmptyView() {
		Screen.login(1, "c1");
		api.answer("iwaa/v1/searchinfo", "{\"status\":0}");
		DynamicMoreInSearchActivity a = Robolectric.buildActivity(DynamicMoreInSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				DynamicMoreInSearchActivity.class).putExtra("words", "快乐")).setup().get();
		api.request("v1/searchinfo");
		// Rather than waiting for a change, the test lets 1.5 seconds of real time pass so the
		// empty reply has been handled before the empty view is checked.
		long end = System.currentTimeMillis() + 1500;
		ApiRule.idleUntil(() -> System.currentTimeMillis() > end);
		assertEquals(View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
	}
}
