/*
 * Tests matching the phone's contacts against registered users. A ContactsProvider subclass
 * registered under the contacts authority serves fixed rows. The screen sends the contacts'
 * numbers to getuserlist, then lists registered users to follow and unregistered numbers to
 * invite, each group under a count header. Following posts to hxecp/follow and turns the button
 * into 好友 on success. Tapping an invite row starts an SMS draft to that number, and contacts
 * without a number are left out.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.ContactsProvider;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactFriendActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/** The phone's contacts: display_name, data1 (number), photo_id, contact_id. */
	public static class Contacts extends ContactsProvider {
		/**
		 * The rows are static so each test can set them before the provider is set up. Every query
		 * returns all of them, whatever uri, projection, selection or order is asked for.
		 */
		static Object[][] rows = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "display_name", "data1", "photo_id", "contact_id" });
			for (Object[] row : rows) {
				c.addRow(row);
			}
			return c;
		}
	}

	/**
	 * Builds a fresh view for the adapter position and reads one TextView from it, so the result
	 * does not depend on which rows are laid out.
	 */
	static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void contactsAreMatchedFollowedAndTheOthersInvitedBySms() {
		GlobalConstants.nickname = "小画家";
		// The third contact has an empty number.
		Contacts.rows = new Object[][] { { "张三", "13800000001", 0, 1L }, { "李四", "13800000002", 0, 2L }, { "无号码", "", 0, 3L } };
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		api.answer("babyapi/v1/getuserlist", "{\"status\":0,\"regusers\":[{\"_id\":\"u5\",\"nickname\":\"张三画画\",\"type\":1,"
				+ "\"rltype\":3,\"mobile\":\"13800000001\"}],\"unregusers\":[{\"mobile\":\"13800000002\"}]}");
		api.answer("hxecp/follow", "{\"status\":0}");
		ContactFriendActivity a = Robolectric.buildActivity(ContactFriendActivity.class).setup().get();
		// The empty number is left out of the comma-joined list sent to the server.
		assertEquals("13800000001,13800000002", api.request("v1/getuserlist").params.get("mobile"));
		ListView list = (ListView) a.findViewById(R.id.mListView);
		ApiRule.idleUntil(() -> list.getAdapter() != null);
		// There are four rows: the header for the one user who can be added, that user, the header
		// for the one number to invite, and that contact.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("1位好友可添加", text(list, 0, R.id.tv_content));
		// The registered row shows the server's nickname rather than the name stored in the
		// contacts.
		assertEquals("张三画画", text(list, 1, R.id.tv_name));
		assertEquals("+关注", text(list, 1, R.id.tv_cancel));
		assertEquals("1位好友可邀请", text(list, 2, R.id.tv_content));
		assertEquals("李四", text(list, 3, R.id.tv_unreg_name));

		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_cancel).performClick();
		assertEquals("u5", api.request("hxecp/follow").params.get("followuserid"));
		// The button changes only after the follow reply has been handled.
		ApiRule.idleUntil(() -> text(list, 1, R.id.tv_cancel).equals("好友"));

		list.getAdapter().getView(3, null, list).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getData().toString());
		// The SMS body carries the user's own nickname, set at the start of the test.
		assertTrue(sms.getStringExtra("sms_body").contains("昵称：小画家"));
	}

	@Test
	public void aFollowThatGetsNoAnswerSaysItFailedAndKeepsTheButton() {
		Contacts.rows = new Object[][] { { "张三", "13800000001", 0, 1L } };
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		api.answer("babyapi/v1/getuserlist", "{\"status\":0,\"regusers\":[{\"_id\":\"u5\",\"nickname\":\"张三画画\",\"type\":1,"
				+ "\"rltype\":3,\"mobile\":\"13800000001\"}],\"unregusers\":[]}");
		ContactFriendActivity a = Robolectric.buildActivity(ContactFriendActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.mListView);
		ApiRule.idleUntil(() -> list.getAdapter() != null);
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_cancel).performClick();
		// No answer is registered for hxecp/follow here, so the follow fails. The expected toast
		// text ends with a space.
		ApiRule.idleUntil(() -> "关注失败 ".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("+关注", text(list, 1, R.id.tv_cancel));
	}

	@Test
	public void noContactWithANumberShowsNoDataAndAsksNothing() {
		// This number is null, unlike the empty string used in the first test.
		Contacts.rows = new Object[][] { { "无号码", null, 0, 3L } };
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ContactFriendActivity a = Robolectric.buildActivity(ContactFriendActivity.class).setup().get();
		ApiRule.idleUntil(() -> true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
		// With no number to send, the screen makes no request at all.
		assertTrue(api.server.requests().isEmpty());
	}
}
