/*
 * Follows a school registration from the login screen's register_kindergarten button through the
 * SMS code, the address pick and the submit, then checks the new user is logged in much as a
 * normal login leaves them. The register activity is built from the intent the login screen
 * started. Both controllers are destroyed in finally, the register screen first.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import cn.jpush.android.api.JPushInterface;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.me.UserSchoolEditActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolUserRegisterActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void theLoginScreenOpensItAndTheNewSchoolUserIsLoggedIn() {
		api.answer("iwaa/v1/sendmessage", "{\"status\":0}");
		api.answer("iwaa/v1/schoolregister", "{\"status\":0,\"userid\":\"u9\",\"usertype\":3,\"schooltype\":3,"
				+ "\"uschoolid\":\"s5\",\"schoolname\":\"阳光幼儿园\",\"classid\":\"\",\"classname\":\"\"}");
		GlobalConstants.notify_off = 0;
		ActivityController<SUserLoginActivity> login = Robolectric.buildActivity(SUserLoginActivity.class).setup();
		login.get().findViewById(R.id.register_kindergarten).performClick();
		ActivityController<SchoolUserRegisterActivity> c = Robolectric.buildActivity(SchoolUserRegisterActivity.class,
				shadowOf(login.get()).getNextStartedActivity()).setup();
		SchoolUserRegisterActivity a = c.get();
		try {
			((EditText) a.findViewById(R.id.number_view)).setText("13700000000");
			// Requesting a code sends sendmessage with type 1 for the typed number.
			a.findViewById(R.id.request_code_view).performClick();
			assertEquals("1", api.request("v1/sendmessage").params.get("type"));

			a.findViewById(R.id.address).performClick();
			Intent edit = shadowOf(a).getNextStartedActivity();
			assertEquals(UserSchoolEditActivity.class.getName(), edit.getComponent().getClassName());
			// The address screen's answer comes back with result code 5 and a comma-separated
			// location, which the form shows as given.
			shadowOf(a).receiveResult(edit, 5, new Intent().putExtra("location", "山东,济南,历下区"));
			assertEquals("山东,济南,历下区", ((TextView) a.findViewById(R.id.address_view)).getText().toString());
			((EditText) a.findViewById(R.id.schoolname_view)).setText("阳光幼儿园");
			((EditText) a.findViewById(R.id.name_view)).setText("王园长");
			((EditText) a.findViewById(R.id.code_view)).setText("5678");
			// The location and the school name are sent base64-encoded the same way as the login's
			// b64.
			a.findViewById(R.id.regiest_view).performClick();
			StubApiServer.Request reg = api.request("v1/schoolregister");
			assertEquals(SUserLoginActivityTest.b64("山东,济南,历下区"), reg.params.get("location"));
			assertEquals(SUserLoginActivityTest.b64("阳光幼儿园"), reg.params.get("schoolname"));
			// The screen finishing marks that the register reply has been handled.
			ApiRule.idleUntil(a::isFinishing);

			// The reply's userid, uschoolid and schooltype end up in the globals and the runtime
			// preferences.
			assertEquals("u9", GlobalConstants.userid);
			assertEquals("s5", GlobalConstants.uschoolid);
			assertEquals(3, a.getSharedPreferences("runtime", 0).getInt("schooltype", 0));
			assertEquals("u9", JPushInterface.alias);
			// With an empty classid only school tags are set: s5, and s5 joined with schooltype 3
			// as s5_3.
			assertEquals(new HashSet<>(Arrays.asList("s5", "s5_3")), JPushInterface.tags);
		} finally {
			c.destroy();
			login.destroy();
		}
	}
}
