/*
 * Walks a logged-in user from searching kindergartens to applying to join a class. SearchActivity
 * refuses an empty keyword without a request, trims the keyword, and pages using the
 * create_timestamp of the last row shown. It opens SCommonActivity with type 3 in join mode for
 * the chosen school. joinAClass then drives that screen from its class list to the addtoclass
 * request.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void findsKindergartensPageByPageAndAsksToJoinAClass() {
		Screen.login(1, "");
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		a.findViewById(R.id.search).performClick();
		// An empty field gives only a toast and no searchschool request.
		ApiRule.idleUntil(() -> "关键字不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(api.server.last("v1/searchschool"));

		api.answer("iwaa/v1/searchschool", "{\"status\":0,\"list\":[{\"_id\":\"s1\",\"name\":\"阳光幼儿园\",\"create_timestamp\":\"300\"},"
				+ "{\"_id\":\"s2\",\"name\":\"阳光二幼\",\"create_timestamp\":\"200\"}]}");
		((EditText) a.findViewById(R.id.searchname)).setText(" 阳光 ");
		a.findViewById(R.id.search).performClick();
		StubApiServer.Request first = api.request("v1/searchschool");
		// Spaces around the keyword are trimmed before sending, and the first page sends an empty
		// time.
		assertEquals("阳光", first.params.get("keyword"));
		assertEquals("", first.params.get("time"));
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.mListView);
		ListView list = ptr.getRefreshableView();
		ApiRule.idleUntil(() -> Screen.text(list).contains("阳光二幼"));

		api.answer("iwaa/v1/searchschool", "{\"status\":0,\"list\":[{\"_id\":\"s3\",\"name\":\"阳光三幼\",\"create_timestamp\":\"100\"}]}");
		// The request count is marked so the paging lookup skips the first search.
		int from = api.count();
		ptr.pullUp();
		// Pulling up asks for the next page with time 200, the create_timestamp of the last row
		// shown (rows arrived as 300, then 200).
		assertEquals("200", api.request("v1/searchschool", from).params.get("time"));
		ApiRule.idleUntil(() -> Screen.text(list).contains("阳光三幼"));
		// The new page is appended after the rows already shown.
		assertEquals("阳光幼儿园|阳光二幼|阳光三幼|", Screen.text(list));

		// Child 2 is 阳光二幼, so its id s2 is passed on.
		list.getChildAt(2).performClick();
		Intent classes = shadowOf(a).getNextStartedActivity();
		assertEquals(SCommonActivity.class.getName(), classes.getComponent().getClassName());
		assertEquals("s2", classes.getStringExtra("newschoolid"));
		assertEquals(3, classes.getIntExtra("type", 0));
		// joinclass true opens the class list in join mode.
		assertTrue(classes.getBooleanExtra("joinclass", false));

		api.answer("iwaa/v1/schoolclasses", "{\"status\":0,\"list\":[{\"_id\":\"c5\",\"name\":\"小五班\"}]}");
		api.answer("iwaa/v1/addtoclass", "{\"status\":0}");
		// The captured intent is replayed to build the join screen.
		ActivityController<SCommonActivity> c = Robolectric.buildActivity(SCommonActivity.class, classes).setup();
		try {
			joinAClass(c.get());
		} finally {
			c.destroy();
		}
	}

	/**
	 * Expects a join-mode SCommonActivity for school s2 whose schoolclasses and addtoclass replies
	 * are already stubbed.
	 */
	private void joinAClass(SCommonActivity join) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("s2", api.request("v1/schoolclasses").params.get("schoolid"));
		ListView classList = ((PullToRefreshListView) join.findViewById(R.id.ptrlist)).getRefreshableView();
		ApiRule.idleUntil(() -> Screen.text(classList).contains("小五班"));
		// Join mode hides the publish button.
		assertEquals(android.view.View.GONE, join.findViewById(R.id.publish).getVisibility());
		// Tapping the class asks for confirmation in a dialog that also holds a text field.
		classList.performItemClick(classList.getChildAt(1), 1, 1);
		assertTrue(Screen.text(Screen.dialog()).contains("是否申请加入小五班"));
		Screen.edit(Screen.dialog()).setText("乐乐的妈妈");
		Screen.click(Screen.dialog(), "确定");
		StubApiServer.Request ask = api.request("v1/addtoclass");
		assertEquals("s2", ask.params.get("schoolid"));
		assertEquals("c5", ask.params.get("classid"));
		// The request carries role 1 and the typed text. After the pending-review toast, the
		// screen closes.
		assertEquals("1", ask.params.get("role"));
		assertEquals("乐乐的妈妈", ask.params.get("text"));
		ApiRule.idleUntil(() -> "已申请，等待审核".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(join.isFinishing());
	}
}
