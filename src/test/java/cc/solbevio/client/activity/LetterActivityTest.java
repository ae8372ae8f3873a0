/*
 * Checks the conversation list. After start-up it asks getchatuserlist with count 1000 and shows
 * each conversation's unread count, partner name and last text. Tapping one starts the private
 * letter screen with the partner's id and UserInfo, and clears that row's unread badge. Posting a
 * RefreshLetterListEvent on the default EventBus must make the screen fetch the list again.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;

import com.drabero.client.bean.serverRetObj.iwaa.UserInfo;
import com.drabero.client.event.RefreshLetterListEvent;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LetterActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void listsTheConversationsAndOpensOne() {
		Screen.login(1, "c1");
		api.answer("iwaa/v1/getchatuserlist", "{\"status\":0,\"list\":[{\"author\":{\"_id\":\"u2\",\"nickname\":\"乐乐妈\"},\"last_text\":\"明天见\","
				+ "\"last_modified_time\":\"1700000000000\",\"urcount\":3}]}");
		ActivityController<LetterActivity> c = Robolectric.buildActivity(LetterActivity.class).setup();
		try {
			LetterActivity a = c.get();
			// Moves the main looper's clock 400 ms forward, so work posted with a delay during
			// start-up runs before the request is looked for.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			assertEquals("1000", api.request("v1/getchatuserlist").params.get("count"));
			ListView list = ((PullToRefreshListView) a.findViewById(R.id.ptrlist)).getRefreshableView();
			ApiRule.idleUntil(() -> Screen.text(list).contains("明天见"));
			// The row starts with the unread count 3, taken from urcount.
			assertTrue(Screen.text(list).startsWith("3|"));
			assertTrue(Screen.text(list).contains("乐乐妈|明天见|"));

			Screen.click(list, "乐乐妈");
			Intent thread = shadowOf(a).getNextStartedActivity();
			assertEquals(PrivateLetterActivity.class.getName(), thread.getComponent().getClassName());
			assertEquals("u2", thread.getStringExtra("userid"));
			assertEquals("乐乐妈", ((UserInfo) thread.getSerializableExtra("userinfo")).nickname);
			// After the tap, the badge text must no longer lead the row.
			ApiRule.idleUntil(() -> !Screen.text(list).startsWith("3|"));

			// Counting first makes the lookup find only the fetch caused by the event.
			int from = api.count();
			EventBus.getDefault().post(new RefreshLetterListEvent("u2"));
			api.request("v1/getchatuserlist", from);
		} finally {
			// Destroyed even on failure, so the activity's lifecycle ends before the next test.
			c.destroy();
		}
	}
}
