/*
 * Exercises the search screen that queries as the user types. One reply carries both users and
 * posts, and the list shows them as a short preview per section, each with a link to the full
 * list. The test checks the query's parameters, the row texts that Screen.text joins with "|", the
 * intents the two links start, and that blanking the box clears the list without a new query.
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactsSearchActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	private static String user(String id, String name) {
		return "{\"_id\":\"" + id + "\",\"nickname\":\"" + name + "\",\"type\":1}";
	}

	@Test
	public void searchesAsYouTypeAndOpensTheFullLists() {
		Screen.login(1, "c1");
		api.answer("iwaa/v1/searchinfo", "{\"status\":0,\"personcount\":4,\"topiccount\":1,\"person\":[" + user("u2", "乐乐妈") + ","
				+ user("u3", "乐乐爸") + "," + user("u4", "乐乐奶奶") + "," + user("u5", "乐乐爷爷") + "],"
				+ "\"topic\":[{\"paint\":{\"_id\":\"p1\",\"text\":\"快乐的一天\",\"imgs\":[]},\"author\":" + user("u2", "乐乐妈") + "}]}");
		ContactsSearchActivity a = Robolectric.buildActivity(ContactsSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactsSearchActivity.class).putExtra("jump_source", 1)).setup().get();
		EditText box = (EditText) a.findViewById(R.id.searchname);
		box.setText("乐");
		StubApiServer.Request r = api.request("v1/searchinfo");
		assertEquals("乐", r.params.get("kw"));
		// An empty item asks for every kind of result, unlike the single-kind lists the links
		// open.
		assertEquals("", r.params.get("item"));
		assertEquals("1", r.params.get("pageno"));
		ListView list = (ListView) a.findViewById(R.id.mListView);
		ApiRule.idleUntil(() -> Screen.text(list).contains("查看更多帖子"));
		String shown = Screen.text(list);
		// Four users came back, but only three are shown before the more-users link, so the
		// fourth, 乐乐爷爷, must be absent.
		assertTrue(shown, shown.startsWith("用户|乐乐妈|"));
		assertTrue(shown, shown.contains("乐乐奶奶|查看更多用户|帖子|乐乐妈|"));
		assertFalse(shown.contains("乐乐爷爷"));

		Screen.click(list, "查看更多用户");
		Intent users = shadowOf(a).getNextStartedActivity();
		assertEquals(FriendSearchListActivity.class.getName(), users.getComponent().getClassName());
		assertEquals(1, users.getIntExtra("requst_type", -1));
		assertEquals("乐", users.getStringExtra("words"));
		Screen.click(list, "查看更多帖子");
		Intent posts = shadowOf(a).getNextStartedActivity();
		assertEquals(DynamicMoreInSearchActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals("乐", posts.getStringExtra("words"));

		// A box holding only a space counts as empty: the list empties and the empty view shows.
		// The search request sent for the first typing stays the only one.
		box.setText(" ");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.nodata_normal).getVisibility());
		assertEquals(1, api.server.requests().stream().filter(q -> q.path.endsWith("v1/searchinfo")).count());
	}
}
