/*
 * Checks the province, city and area pickers of UserSchoolEditActivity and the location it
 * returns. pick opens the list a row starts, waits for the AreaSchoolActivity list to reach the
 * position, taps it, confirms and hands the result back. The city list is fetched with the
 * province name as site and type "1", and the area list with the city id and type "2". Saving
 * returns result code 5 with the names joined by commas.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserSchoolEditActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/** Opens the list the row starts, taps the row at pos, saves and hands the pick back. */
	private static void pick(UserSchoolEditActivity edit, int row, int pos, String name) {
		edit.findViewById(row).performClick();
		ShadowActivity.IntentForResult open = shadowOf(edit).getNextStartedActivityForResult();
		AreaSchoolActivity a = Robolectric.buildActivity(AreaSchoolActivity.class, open.intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.mListView);
		// The list may load asynchronously, so pick waits until the adapter exists and has more
		// than pos rows.
		ApiRule.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > pos);
		// Builds the child views so that the row at pos can be read and clicked.
		shadowOf(list).populateItems();
		assertEquals(name, ((TextView) list.getChildAt(pos).findViewById(R.id.tv_name)).getText().toString());
		list.performItemClick(list.getChildAt(pos), pos, pos);
		a.findViewById(R.id.right_title_txt).performClick();
		// The picker's result code is passed through. The second test shows that codes 4, 1 and 2
		// stand for province, city and area.
		shadowOf(edit).receiveResult(open.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	@Test
	public void provinceCityAndAreaArePickedInTurnAndMakeTheLocation() {
		UserSchoolEditActivity edit = Robolectric.buildActivity(UserSchoolEditActivity.class).setup().get();
		// Tapping the city row before any province is chosen shows a toast asking for the
		// province.
		edit.findViewById(R.id.rl_city).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());

		pick(edit, R.id.rl_province, 0, "山东");
		assertEquals("山东", ((TextView) edit.findViewById(R.id.tv_province)).getText().toString());
		api.answer("hxecp/getcollege", "{\"status\":0,\"list\":[{\"id\":\"3701\",\"name\":\"济南\"},{\"id\":\"3702\",\"name\":\"青岛\"}]}");
		// Later lookups start at this index so that the new getcollege request is matched and not
		// an earlier one.
		int from = api.count();
		pick(edit, R.id.rl_city, 1, "青岛");
		StubApiServer.Request city = api.request("hxecp/getcollege", from);
		assertEquals("山东", city.params.get("site"));
		assertEquals("1", city.params.get("type"));
		api.answer("hxecp/getcollege", "{\"status\":0,\"list\":[{\"id\":\"370202\",\"name\":\"市南区\"}]}");
		from = api.count();
		pick(edit, R.id.rl_area, 0, "市南区");
		StubApiServer.Request area = api.request("hxecp/getcollege", from);
		assertEquals("3702", area.params.get("site"));
		assertEquals("2", area.params.get("type"));

		edit.findViewById(R.id.right_title_txt).performClick();
		assertEquals(5, shadowOf(edit).getResultCode());
		assertEquals("山东,青岛,市南区", shadowOf(edit).getResultIntent().getStringExtra("location"));
	}

	@Test
	public void anotherProvinceDropsTheCityAndAreaOfTheOldOne() {
		UserSchoolEditActivity edit = Robolectric.buildActivity(UserSchoolEditActivity.class).setup().get();
		// Feeds results directly: code 4 sets a province, code 1 a city and code 2 an area, and
		// the last two also carry a site id.
		edit.onActivityResult(1, 4, new Intent().putExtra("name", "山东"));
		edit.onActivityResult(1, 1, new Intent().putExtra("name", "青岛").putExtra("site", "3702"));
		edit.onActivityResult(1, 2, new Intent().putExtra("name", "市南区").putExtra("site", "370202"));
		// A second province result clears the old city and area, so the saved location is only the
		// new province and a comma.
		edit.onActivityResult(1, 4, new Intent().putExtra("name", "江苏"));
		edit.findViewById(R.id.right_title_txt).performClick();
		assertEquals("江苏,", shadowOf(edit).getResultIntent().getStringExtra("location"));
	}
}
