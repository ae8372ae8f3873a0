/*
 * Drives the follow-list screen through Robolectric and checks three things: what it requests,
 * what its rows show, and where taps lead. The JSON passed to api.answer serves as each endpoint's
 * reply. Each test builds the activity from an intent: jump_source picks fans (1) or follows (0),
 * and userid picks whose list is loaded. The helpers dig from the pull-to-refresh widget down to
 * the activity's own adapter. Row numbers in the checks therefore count data rows only, while
 * clicks on the ListView also count its header.
 */
package cc.solbevio.client.activity;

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
import com.drabero.client.activity.main.StudentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttentionActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Before
	public void login() {
		// Runs before every test so the signed-in user is u1 whichever list is opened.
		GlobalConstants.userid = "u1";
	}

	/**
	 * Builds one user entry as JSON; create_timestamp is passed through unchanged and is what the
	 * follows test expects back as the next page's time parameter.
	 */
	static String user(String id, String nick, int rltype, String time) {
		return "{\"userid\":\"" + id + "\",\"nickname\":\"" + nick + "\",\"type\":1,\"rltype\":" + rltype
				+ ",\"local\":{\"province\":\"北京\",\"city\":\"海淀\"},\"create_timestamp\":\"" + time + "\"}";
	}

	static ListView list(AttentionActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
	}

	/**
	 * The ListView wraps the activity's adapter in a HeaderViewListAdapter because it has a
	 * header, so unwrapping gives counts and positions without that header.
	 */
	static BaseAdapter rows(ListView list) {
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Asks the adapter for a fresh row with no recycled view, so the check reads what the adapter
	 * would draw now rather than a laid-out child that may be stale.
	 */
	static TextView text(ListView list, int row, int id) {
		return (TextView) rows(list).getView(row, null, list).findViewById(id);
	}

	@Test
	public void myFansFollowAndUnfollowFromTheRowAndOpenTheFan() {
		api.answer("iwaa/v2/fanslist", "{\"status\":0,\"totalcount\":1,\"fans\":[" + user("u2", "小明", 3, "100") + "]}");
		api.answer("iwaa/v1/follow", "{\"status\":0}");
		api.answer("iwaa/v1/unfollow", "{\"status\":0}");
		AttentionActivity a = Robolectric.buildActivity(AttentionActivity.class,
				new Intent().putExtra("jump_source", 1).putExtra("userid", "u1")).setup().get();
		assertEquals("u1", api.request("v2/fanslist").params.get("userid"));
		ListView list = list(a);
		ApiRule.idleUntil(() -> rows(list).getCount() == 1);
		assertEquals("我的粉丝", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
		assertEquals("小明", text(list, 0, R.id.tv_name).getText().toString());
		assertEquals("北京  海淀", text(list, 0, R.id.tv_addr).getText().toString());

		// The same button follows and then unfollows: each tap sends its request naming u2, and
		// the label changes only after the reply is handled, hence the waits.
		text(list, 0, R.id.tv_cancel).performClick();
		assertEquals("u2", api.request("v1/follow").params.get("followuserid"));
		ApiRule.idleUntil(() -> text(list, 0, R.id.tv_cancel).getText().toString().equals("互相关注"));
		text(list, 0, R.id.tv_cancel).performClick();
		assertEquals("u2", api.request("v1/unfollow").params.get("unfollowuserid"));
		ApiRule.idleUntil(() -> text(list, 0, R.id.tv_cancel).getText().toString().equals("+关注"));

		// Position 1, because the header holds position 0 of the ListView; this lands on the only
		// fan, which is row 0 of the adapter.
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(StudentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("u2", next.getStringExtra("other_user_id"));
	}

	@Test
	public void followsOfAnotherUserPageByTheLastTimestampUntilAShortPage() {
		StringBuilder page = new StringBuilder();
		for (int i = 1; i <= 10; i++) {
			page.append(i > 1 ? "," : "").append(user("f" + i, "关注" + i, 2, "t" + i));
		}
		api.answer("iwaa/v2/followlist", "{\"status\":0,\"totalcount\":12,\"follows\":[" + page + "]}");
		AttentionActivity a = Robolectric.buildActivity(AttentionActivity.class,
				new Intent().putExtra("jump_source", 0).putExtra("userid", "u9")).setup().get();
		ListView list = list(a);
		ApiRule.idleUntil(() -> rows(list).getCount() == 10);
		assertEquals("TA的关注", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
		assertEquals("u9", api.server.last("v2/followlist").params.get("userid"));
		assertEquals(View.GONE, a.findViewById(R.id.nodata).getVisibility());

		api.answer("iwaa/v2/followlist", "{\"status\":0,\"totalcount\":12,\"follows\":[" + user("f11", "关注11", 2, "t11") + "]}");
		// Counting requests before the scroll lets the check pick out the one the scroll sent.
		int from = api.count();
		// First visible 5 plus 5 visible reaches the end of 11 items, which must ask for the next
		// page using the last row's timestamp, t10.
		a.onScroll(list, 5, 5, 11);
		assertEquals("t10", api.request("v2/followlist", from).params.get("time"));
		ApiRule.idleUntil(() -> rows(list).getCount() == 11);
		assertEquals("关注11", text(list, 10, R.id.tv_name).getText().toString());

		// The second page held one entry, fewer than the ten of the first, so scrolling to the new
		// end must send nothing and the count must not grow.
		int sent = api.count();
		a.onScroll(list, 6, 5, 12);
		ApiRule.idleUntil(() -> true);
		assertEquals(sent, api.count());
	}

	@Test
	public void aFansReplyWithoutAListShowsTheEmptyView() {
		// The reply has no fans array at all, only a zero total.
		api.answer("iwaa/v2/fanslist", "{\"status\":0,\"totalcount\":0}");
		AttentionActivity a = Robolectric.buildActivity(AttentionActivity.class,
				new Intent().putExtra("jump_source", 1).putExtra("userid", "u1")).setup().get();
		api.request("v2/fanslist");
		ApiRule.idleUntil(() -> a.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(list(a)).getCount());
	}
}
