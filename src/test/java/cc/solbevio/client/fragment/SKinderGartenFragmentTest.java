/*
 * Tests the kindergarten tab of MainActivity, whose content follows the usertype in the
 * classdetail reply. answerClass stubs that reply. openTab opens the tab, waits for the
 * classdetail request and for the fragment's view, and keeps the controller so tearDown can
 * destroy it. The tests cover the unread badges and tiles, creating a class, renaming it and
 * leaving it, checking globals, runtime preferences and started intents.
 */
package cc.solbevio.client.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;
import cc.solbevio.client.activity.AlbumActivity;
import cc.solbevio.client.activity.SCommonActivity;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.bean.serverRetObj.RefreshControl;
import com.drabero.client.view.EditTextDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SKinderGartenFragmentTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Both fields are set in openTab. Every test calls it, since tearDown destroys main
	 * unconditionally.
	 */
	private ActivityController<MainActivity> main;
	private MainActivity a;

	@After
	public void tearDown() {
		main.destroy();
	}

	/**
	 * counts is spliced raw before the closing brace, so it must be empty or begin with a comma,
	 * as in ,"urclass":2.
	 */
	private void answerClass(int usertype, String classid, String classname, String counts) {
		api.answer("iwaa/v1/classdetail", "{\"status\":0,\"usertype\":" + usertype + ",\"schoolid\":\"s1\",\"schoolname\":\"阳光幼儿园\",\"classid\":\""
				+ classid + "\",\"classname\":\"" + classname + "\"" + counts + "}");
	}

	/** Opens the kindergarten tab and waits for its class details. */
	private View openTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		a = main.get();
		a.findViewById(R.id.main_tab_kindergarten).performClick();
		api.request("v1/classdetail");
		// The test waits until the fragment has a view, since it may still be null right after the
		// click.
		ApiRule.idleUntil(() -> a.kinderGartenFragment.getView() != null);
		return a.kinderGartenFragment.getView();
	}

	private String text(View tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheClassTilesWithUnreadCountsAndOpensThem() {
		Screen.login(1, "c1");
		answerClass(2, "c1", "大一班", ",\"urnotice\":3,\"urauthuser\":120");
		View tab = openTab();
		// The classid c1 comes from the login.
		assertEquals("c1", api.request("v1/classdetail").params.get("classid"));
		// usertype 2 in the reply becomes schooltype 2, kept in the globals and in the runtime
		// preferences.
		ApiRule.idleUntil(() -> GlobalConstants.schooltype == 2);
		assertEquals("大一班", text(tab, R.id.title));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.role2).getVisibility());
		assertEquals("3", text(tab, R.id.role_two_class_notification_unread));
		// Counts above 99 are capped, so 120 shows as 99+ while 3 shows as is. With no count for
		// the menu, its badge is hidden.
		assertEquals("99+", text(tab, R.id.role_two_class_apply_unread));
		assertEquals(View.GONE, tab.findViewById(R.id.role_two_menu_unread).getVisibility());
		assertEquals(2, a.getSharedPreferences("runtime", 0).getInt("schooltype", 0));

		tab.findViewById(R.id.role_two_class_notification).performClick();
		// The notification tile opens SCommonActivity with type 6 and its own title.
		Intent section = shadowOf(a).getNextStartedActivity();
		assertEquals(SCommonActivity.class.getName(), section.getComponent().getClassName());
		assertEquals("班级通知", section.getStringExtra("title"));
		assertEquals(6, section.getIntExtra("type", 0));
		tab.findViewById(R.id.role_two_album).performClick();
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("c1", album.getStringExtra("classid"));
	}

	@Test
	public void aPrincipalCreatesAClassFromTheMenuAndStaysOnTheSchool() {
		Screen.login(3, "");
		// usertype 3 with empty class fields shows the school name as the title, and the urclass
		// count goes to the all-classes badge.
		answerClass(3, "", "", ",\"urclass\":2");
		View tab = openTab();
		ApiRule.idleUntil(() -> "2".equals(text(tab, R.id.role_one_all_class_unread)));
		assertEquals("阳光幼儿园", text(tab, R.id.title));
		api.answer("iwaa/v1/createclass", "{\"status\":0,\"classid\":\"c9\"}");
		tab.findViewById(R.id.menu).performClick();
		Screen.click(Screen.popup(), "创建班级");
		((EditTextDialog) ShadowDialog.getLatestDialog()).editText.setText("小三班");
		Screen.click(Screen.dialog(), "确定");
		assertEquals("小三班", api.request("v1/createclass").params.get("name"));
		ApiRule.idleUntil(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
		// After class c9 is created, the user's class id stays empty and no activity starts.
		assertEquals("", GlobalConstants.classid);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aTeacherRenamesTheClass() {
		Screen.login(2, "c1");
		answerClass(2, "c1", "大一班", "");
		View tab = openTab();
		api.answer("iwaa/v1/updateclassname", "{\"status\":0}");
		tab.findViewById(R.id.menu).performClick();
		Screen.click(Screen.popup(), "修改名称");
		EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
		// The rename dialog is prefilled with the current class name.
		assertEquals("大一班", dialog.editText.getText().toString());
		dialog.editText.setText("大二班");
		Screen.click(Screen.dialog(), "确定");
		assertEquals("c1", api.request("v1/updateclassname").params.get("classid"));
		// On success the new name reaches GlobalConstants, the tab title and the runtime
		// preferences.
		ApiRule.idleUntil(() -> "大二班".equals(GlobalConstants.classname));
		assertEquals("大二班", text(tab, R.id.title));
		assertEquals("大二班", a.getSharedPreferences("runtime", 0).getString("classname", null));
	}

	@Test
	public void aParentLeavesTheClassAfterConfirming() {
		Screen.login(1, "c1");
		answerClass(1, "c1", "大一班", "");
		View tab = openTab();
		api.answer("iwaa/v1/rmclassuser", "{\"status\":0}");
		tab.findViewById(R.id.menu).performClick();
		Screen.click(Screen.popup(), "退出班级");
		assertTrue(Screen.text(Screen.dialog()).contains("确定退出班级？"));
		Screen.click(Screen.dialog(), "确定");
		// rmuserid is the logged-in user's own id.
		assertEquals("u1", api.request("v1/rmclassuser").params.get("rmuserid"));
		ApiRule.idleUntil(() -> "".equals(GlobalConstants.classid));
		// Leaving clears classid, removes it from the runtime preferences, and restarts through an
		// intent whose RefreshControl is at page 1.
		Intent restart = shadowOf(a).getNextStartedActivity();
		assertEquals(1, ((RefreshControl) restart.getSerializableExtra("mainRefresh")).getPage());
		assertFalse(a.getSharedPreferences("runtime", 0).contains("classid"));
		ApiRule.idleUntil(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
