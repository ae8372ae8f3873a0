/*
 * Checks, under Robolectric, that SClassActivity, started with a title, school id s1 and class id
 * c5 in its intent, passes that class on through its tiles, its menu and its contact picker. Each
 * test builds the activity with start, clicks a view or a popup or dialog entry by its label, then
 * reads the next started intent or the request the ApiRule stub server recorded. The contacts test
 * registers Contacts for the contacts authority first, so the picked contact URI resolves to one
 * name and one number.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.ContactsProvider;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;

import com.drabero.client.activity.main.MainProblemTeacherActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class SClassActivityTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own rule object.
	 */
	@Rule
	public ApiRule api = new ApiRule();

	/** The phone's contacts: one person, 王芳, with one number. */
	public static class Contacts extends ContactsProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Two kinds of query arrive. The first is the contact row, matched by a path starting
			// with /contacts/5. The second is its phone rows, asked for with a selection. Any
			// other contact id therefore yields an empty phones cursor and no number.
			if (uri.getPath().startsWith("/contacts/5")) {
				// has_phone_number is "1", so a reader that checks it goes on to ask for phone
				// rows.
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "has_phone_number", "display_name" });
				c.addRow(new Object[] { "5", "1", "王芳" });
				return c;
			}
			// Every URI that is not the contact row gets this single-column data1 cursor. It stays
			// empty unless the selection is exactly "contact_id = 5", compared as a whole string,
			// so spacing matters.
			MatrixCursor phones = new MatrixCursor(new String[] { "data1" });
			if ("contact_id = 5".equals(selection)) {
				phones.addRow(new Object[] { "13800000000" });
			}
			return phones;
		}
	}

	/**
	 * setup() runs the activity through create, start and resume. The s1 and c5 extras set here
	 * are the ids the tests expect to see in started intents.
	 */
	private SClassActivity start() {
		return Robolectric.buildActivity(SClassActivity.class, new Intent(RuntimeEnvironment.getApplication(), SClassActivity.class)
				.putExtra("title", "小五班").putExtra("schoolid", "s1").putExtra("classid", "c5")).setup().get();
	}

	@Test
	public void theTilesOpenTheSectionsOfThisClass() {
		SClassActivity a = start();
		assertEquals("小五班", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// The seatwork tile opens SCommonActivity with type 8, usenew true and both ids under the
		// new- keys. SCommonActivityTest.start sets the same extras.
		a.findViewById(R.id.role_two_seatwork).performClick();
		// getNextStartedActivity removes the intent it returns, so the album click below reads its
		// own intent and not this one.
		Intent section = shadowOf(a).getNextStartedActivity();
		assertEquals(SCommonActivity.class.getName(), section.getComponent().getClassName());
		assertEquals(8, section.getIntExtra("type", 0));
		assertTrue(section.getBooleanExtra("usenew", false));
		assertEquals("s1", section.getStringExtra("newschoolid"));
		assertEquals("c5", section.getStringExtra("newclassid"));
		a.findViewById(R.id.role_two_album).performClick();
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("c5", album.getStringExtra("classid"));
	}

	@Test
	public void theMenuPublishesToThisClassAndInvitesByPhone() {
		SClassActivity a = start();
		a.findViewById(R.id.menu).performClick();
		Screen.click(Screen.popup(), "发布动态");
		Intent publish = shadowOf(a).getNextStartedActivity();
		assertEquals(MainProblemTeacherActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals("c5", publish.getStringExtra("newclassid"));
		// The composer opens on currentpage 0 here. SSquareActivity opens the same activity with
		// 1.
		assertEquals(0, publish.getIntExtra("currentpage", -1));

		a.findViewById(R.id.menu).performClick();
		Screen.click(Screen.popup(), "邀请家长");
		// Typing a number leads to SInviteActivity with addtype 1. The teacher path in the next
		// test sends addtype 2.
		Screen.click(Screen.dialog(), "输入手机号");
		Intent invite = shadowOf(a).getNextStartedActivity();
		assertEquals(SInviteActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals(1, invite.getIntExtra("addtype", 0));
		assertEquals("c5", invite.getStringExtra("classid"));
	}

	@Test
	public void invitesATeacherPickedFromTheContacts() {
		// This is registered before anything reads the contacts authority, so the picked URI below
		// is answered by Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		api.answer("iwaa/v1/schooladduser", "{\"status\":0}");
		SClassActivity a = start();
		a.findViewById(R.id.menu).performClick();
		Screen.click(Screen.popup(), "邀请老师");
		Screen.click(Screen.dialog(), "选择通讯录");
		// The contacts entry starts a pick for a result. The test answers it itself with
		// CONTENT_URI plus "5", whose path /contacts/5 is the prefix Contacts matches.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")));
		// The stub sees schooladduser with the looked-up number and display name, addtype 2 and
		// the class id c5 from start.
		StubApiServer.Request r = api.request("v1/schooladduser");
		assertEquals("13800000000", r.params.get("number"));
		assertEquals("王芳", r.params.get("name"));
		assertEquals("2", r.params.get("addtype"));
		assertEquals("c5", r.params.get("classid"));
		// The reply is handled later on the looper, so the test idles until the toast shows
		// instead of asserting at once.
		ApiRule.idleUntil(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
