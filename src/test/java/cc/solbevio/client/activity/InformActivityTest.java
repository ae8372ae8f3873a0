/*
 * Checks the notice list. On opening it asks newnotice for page 1 in pages of 20 and renders each
 * notice from its author, type and data. Tapping a notice opens the topic it refers to and also
 * sends receiptfeed with the notice's id. The title bar's right text opens the notice settings
 * screen, and an empty first page must toast that there are no notices.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;

import com.drabero.client.activity.main.AnswerNewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class InformActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	private InformActivity open() {
		InformActivity a = Robolectric.buildActivity(InformActivity.class).setup().get();
		// Moving the main looper's clock forward 400 ms runs work posted during start-up with a
		// delay up to that long, before the test looks for the first request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return a;
	}

	@Test
	public void showsTheNewsNoticesAndOpensOne() {
		Screen.login(1, "c1");
		// data.topicid is what the tap must open, while _id is what the receipt must carry.
		api.answer("iwaa/v1/newnotice", "{\"status\":0,\"lists\":[{\"_id\":\"n1\",\"type\":130,\"isread\":0,\"create_timestamp\":\"1700000000000\","
				+ "\"author\":{\"_id\":\"u2\",\"nickname\":\"乐乐妈\",\"type\":1},\"data\":{\"topicid\":\"q1\",\"text\":\"谢谢老师\"}}]}");
		api.answer("iwaa/v1/receiptfeed", "{\"status\":0}");
		InformActivity a = open();
		StubApiServer.Request r = api.request("v1/newnotice");
		assertEquals("20", r.params.get("count"));
		assertEquals("1", r.params.get("pageno"));
		assertEquals("通知", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.inform_list)).getRefreshableView();
		ApiRule.idleUntil(() -> Screen.text(list).contains("谢谢老师"));
		assertTrue(Screen.text(list).startsWith("乐乐妈|:回复了你的评论|回复|谢谢老师|"));
		// One notice against a page size of 20 is expected to end with the all-loaded toast.
		assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());

		Screen.click(list, "谢谢老师");
		Intent topic = shadowOf(a).getNextStartedActivity();
		assertEquals(AnswerNewActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("q1", topic.getStringExtra("questid"));
		StubApiServer.Request receipt = api.request("v1/receiptfeed");
		// The receipt names the notice's own id, n1, not the topic id q1.
		assertEquals("n1", receipt.params.get("typeid"));

		a.findViewById(R.id.right_title_txt).performClick();
		assertEquals(InformSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyFirstPageSaysThereAreNoNotices() {
		// This test sets no login; an empty lists array must still end in the 没有通知 toast.
		api.answer("iwaa/v1/newnotice", "{\"status\":0,\"lists\":[]}");
		open();
		api.request("v1/newnotice");
		ApiRule.idleUntil(() -> "没有通知".equals(ShadowToast.getTextOfLatestToast()));
	}
}
