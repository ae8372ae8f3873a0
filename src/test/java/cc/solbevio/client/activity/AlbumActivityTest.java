/*
 * Drives AlbumActivity against ApiRule's server. The test checks the first page request's
 * parameters and the title, loads a second page by pulling up, then taps a cell and checks the
 * viewer intent it starts.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.activity.image.PageScrollNewActivity;
import com.drabero.client.bean.serverRetObj.WorkPicResult;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void showsTheClassPicturesPageByPage() {
		// Two items make the first page, which the later wait for a grid count of 2 relies on.
		api.answer("iwaa/v1/studentimage", "{\"status\":0,\"list\":[{\"_id\":\"i1\",\"small\":\"a.png\"},{\"_id\":\"i2\",\"small\":\"b.png\"}]}");
		AlbumActivity a = Robolectric.buildActivity(AlbumActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
				.putExtra("title", "班级相册").putExtra("schoolid", "s1").putExtra("classid", "c1")).setup().get();
		// Advances the main looper by 400 ms, so that delayed work posted during setup runs before
		// the test waits for the request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		StubApiServer.Request r = api.request("v1/studentimage");
		assertEquals("c1", r.params.get("classid"));
		// The intent has no studentid, and the request is expected to carry it as an empty value.
		assertEquals("", r.params.get("studentid"));
		assertEquals("1", r.params.get("pageno"));
		assertEquals("24", r.params.get("count"));
		assertEquals("班级相册", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
		PullToRefreshGridView wall = (PullToRefreshGridView) a.findViewById(R.id.photo_wall);
		GridView grid = wall.getRefreshableView();
		ApiRule.idleUntil(() -> grid.getAdapter().getCount() == 2);

		api.answer("iwaa/v1/studentimage", "{\"status\":0,\"list\":[{\"_id\":\"i3\",\"small\":\"c.png\"}]}");
		// Taking count() before pullUp makes the next request call skip the first page's request,
		// which also ends with v1/studentimage.
		int from = api.count();
		wall.pullUp();
		assertEquals("2", api.request("v1/studentimage", from).params.get("pageno"));
		ApiRule.idleUntil(() -> grid.getAdapter().getCount() == 3);
		// The second page is appended after the first two items, so position 2 holds i3.
		assertEquals("i3", ((WorkPicResult) grid.getAdapter().getItem(2))._id);

		// Child 1 is the second visible cell, i2, so the viewer is expected to open at position 1.
		grid.getChildAt(1).performClick();
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(PageScrollNewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("position", -1));
	}
}
