/*
 * Exercises UserInfoActivity and the screens it opens, against a stubbed API and a saved user.
 * savedUser seeds the "runtime" preferences and GlobalConstants before each test, and the profile
 * shows those values when it is created. Each sub-screen is built from the intent the profile
 * started. Its result is handed back with receiveResult or callOnActivityResult, because
 * separately built activities are not linked. The tests cover nickname, gender, phone and
 * crop-setting edits, icon upload, a failed upload, the camera path and logout.
 */
package com.drabero.client.activity.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import cn.jpush.android.api.JPushInterface;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * This is the same preferences file the activity reads, and the tests check what the activity
	 * writes back to it.
	 */
	private SharedPreferences runtime;

	@Before
	public void savedUser() {
		runtime = RuntimeEnvironment.getApplication().getSharedPreferences("runtime", 0);
		runtime.edit().putString("userid", "u7").putString("nickname", "小明").putString("userphone", "13800000000")
				.putInt("gender", 1).putString("uu_one", "13800000000").putString("uu_two", "secret1").commit();
		GlobalConstants.userid = "u7";
		GlobalConstants.province = "山东";
		GlobalConstants.grade = "大班";
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheSavedUserAndSavesANewNicknameAndGender() {
		api.answer("iwaa/v1/updateuser", "{\"status\":0}");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("小明", text(info, R.id.myname));
		assertEquals("男", text(info, R.id.mysex));
		assertEquals("13800000000", text(info, R.id.tv_mobile));
		assertEquals("山东", text(info, R.id.tv_province));
		assertEquals("大班", text(info, R.id.tv_role));

		info.findViewById(R.id.l2).performClick();
		Intent nick = shadowOf(info).getNextStartedActivity();
		UserInfoNikenameActivity n = Robolectric.buildActivity(UserInfoNikenameActivity.class, nick).setup().get();
		((EditText) n.findViewById(R.id.name)).setText("a");
		// A one-character name is refused with a toast that states the rule of 2 to 12 characters.
		n.findViewById(R.id.right_title_txt).performClick();
		assertEquals("请输入中文、数字、字母、下划线组成的2-12位昵称", ShadowToast.getTextOfLatestToast());
		((EditText) n.findViewById(R.id.name)).setText("小红");
		n.findViewById(R.id.right_title_txt).performClick();
		// A valid name closes the editor with result code 14, and that code is passed to the
		// profile next.
		assertEquals(14, shadowOf(n).getResultCode());
		// Hands the editor's result intent to the profile as its activity result, which triggers
		// the update request. That update sends gender as an empty string.
		shadowOf(info).receiveResult(nick, 14, shadowOf(n).getResultIntent());
		StubApiServer.Request r = api.request("v1/updateuser");
		assertEquals("小红", r.params.get("nickname"));
		assertEquals("", r.params.get("gender"));
		// The label changes only after the asynchronous response, so the test waits for it.
		ApiRule.idleUntil(() -> "小红".equals(text(info, R.id.myname)));
		assertEquals("小红", runtime.getString("nickname", ""));
		assertEquals("小红", GlobalConstants.nickname);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.l3).performClick();
		Intent sex = shadowOf(info).getNextStartedActivity();
		UserInfoSexActivity g = Robolectric.buildActivity(UserInfoSexActivity.class, sex).setup().get();
		g.findViewById(R.id.girl_layout).performClick();
		g.findViewById(R.id.right_title_txt).performClick();
		assertEquals(15, shadowOf(g).getResultCode());
		// Requests are looked up from this index on, so the earlier nickname update is not matched
		// again.
		int from = api.count();
		shadowOf(info).receiveResult(sex, 15, shadowOf(g).getResultIntent());
		// Picking the girl layout sends gender "2". After the response, the label changes and the
		// preference holds the int 2.
		assertEquals("2", api.request("v1/updateuser", from).params.get("gender"));
		ApiRule.idleUntil(() -> "女".equals(text(info, R.id.mysex)));
		assertEquals(2, runtime.getInt("gender", 0));
	}

	@Test
	public void thePhoneRowChangesThePhoneAndShowsIt() {
		api.answer("hxecp/updateuser", "{\"status\":0,\"userid\":\"u7\",\"usertype\":1}");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.rl_mobile).performClick();
		// The phone row starts UpdatePhoneActivity for a result, so the same intent is handed back
		// below.
		ShadowActivity.IntentForResult next = shadowOf(info).getNextStartedActivityForResult();
		UpdatePhoneActivity p = Robolectric.buildActivity(UpdatePhoneActivity.class, next.intent).setup().get();
		((EditText) p.findViewById(R.id.et_mobile)).setText("13500000000");
		((EditText) p.findViewById(R.id.et_code)).setText("2468");
		p.findViewById(R.id.regiest_view).performClick();
		ApiRule.idleUntil(p::isFinishing);
		// Passes the phone screen's own result code and intent back, and the profile shows the new
		// number from them.
		shadowOf(info).receiveResult(next.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("13500000000", text(info, R.id.tv_mobile));
	}

	@Test
	public void theCropSettingIsChosenAndKept() {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		UserInfoImgActivity img = Robolectric.buildActivity(UserInfoImgActivity.class).setup().get();
		assertEquals(View.VISIBLE, img.findViewById(R.id.boyImage).getVisibility());
		img.findViewById(R.id.girl_layout).performClick();
		img.findViewById(R.id.right_title_txt).performClick();
		assertEquals(16, shadowOf(img).getResultCode());
		// Both the request code and the result code are 16. The read default of 1 means the assert
		// passes only if the activity stored 2.
		shadowOf(info).callOnActivityResult(16, 16, shadowOf(img).getResultIntent());
		assertEquals(2, runtime.getInt("image", 1));
	}

	/**
	 * Millisecond timestamp that is returned as the storage date. The expected upload key's day
	 * folder is formatted from it.
	 */
	private static final long DATE = 1425254400000L;

	/** Picks a 400x300 picture from the gallery for the icon, after uploadselect names qiniu. */
	private UserInfoActivity pickIcon() throws Exception {
		// The upload-select answer names qiniu, a base URL and the date above; each caller
		// registers any answers for the later steps.
		api.answer("iwaa/v2/uploadselect", "{\"status\":0,\"master\":{\"storage\":\"qiniu\",\"url\":\"http://img.example\",\"date\":\"" + DATE + "\"}}");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// The icon row opens a dialog, and its b1 button starts a gallery pick for a result.
		info.findViewById(R.id.l1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.b1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick intent names an output file. A 400x300 JPEG written there is what the activity
		// uploads, since the result intent is empty.
		File crop = new File(((Uri) pick.intent.getParcelableExtra("output")).getPath());
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", crop);
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		return info;
	}

	@Test
	public void aGalleryPickIsUploadedThroughQiniuAndTheNewIconShows() throws Exception {
		// The expected key is "image/", then the day of DATE as yyyyMMdd, then "/b_". The storage
		// answer echoes that key back.
		String key = "image/" + new SimpleDateFormat("yyyyMMdd").format(new Date(DATE)) + "/b_";
		api.answer("qiniu/index", "{\"key\":\"" + key + "\",\"hash\":\"Fh8xVqod2MQ1mocfI4S4KpRL6D98\"}");
		api.answer("iwaa/v1/uploadimg", "{\"status\":0,\"imgid\":\"31\"}");
		UserInfoActivity info = pickIcon();

		// The steps run in this order: upload-select with type "image", then one file sent to the
		// qiniu path with this key and a token, then the image registration with the base URL, a
		// slash and the key.
		assertEquals("image", api.request("v2/uploadselect").params.get("type"));
		StubApiServer.Request up = api.request("/qiniu/");
		assertEquals(key, up.params.get("key"));
		assertNotNull(up.params.get("token"));
		assertEquals(1, up.files.size());
		StubApiServer.Request img = api.request("v1/uploadimg");
		assertEquals("http://img.example/" + key, img.params.get("imgurl"));
		// The 400x300 picture is reported as 200 by 150, which is half of each side, and the icon
		// shown is 200 wide.
		assertEquals("200", img.params.get("imgwidth"));
		assertEquals("150", img.params.get("imgheight"));
		ApiRule.idleUntil(() -> ("http://img.example/" + key).equals(runtime.getString("usericon", "")));
		ApiRule.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) info.findViewById(R.id.myicon)).getDrawable();
		assertEquals(200, icon.getBitmap().getWidth());
	}

	@Test
	public void aCameraPhotoGoesToTheCropperFirst() {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.l1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.b).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A successful camera result with null data starts the crop action with request code 11 on
		// the same photo Uri. The crop writes to a file whose last path segment is s3.jpg.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(11, crop.requestCode);
		assertEquals(photo, crop.intent.getData());
		assertEquals("s3.jpg", ((Uri) crop.intent.getParcelableExtra("output")).getLastPathSegment());
	}

	@Test
	public void aFailedStorageUploadIsToldAndNothingIsRegistered() throws Exception {
		// No answer is registered for the storage path here. The upload request is still made, the
		// failure toast appears, and no image is registered or saved as the icon.
		pickIcon();
		api.request("/qiniu/");
		ApiRule.idleUntil(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(api.server.last("v1/uploadimg"));
		assertEquals("", runtime.getString("usericon", ""));
	}

	@Test
	public void logoutClearsTheSavedUserAndMainShowsTheLoggedOutState() {
		// MainActivity is kept as a controller so that it can receive a new intent later, and the
		// finally block destroys it even when an assert fails.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		try {
			// Selecting the me tab first means the null check on mMeFragment at the end follows a
			// state in which that tab was in use.
			main.get().findViewById(R.id.main_tab_me).performClick();
			UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
			// The l7 row asks for confirmation. The positive button clears the saved user, the
			// global userid, and the push alias and tags, then finishes the profile.
			info.findViewById(R.id.l7).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ApiRule.idleUntil(() -> true);
			assertFalse(runtime.contains("userid"));
			assertFalse(runtime.contains("nickname"));
			assertFalse(runtime.contains("uu_two"));
			assertNull(GlobalConstants.userid);
			assertEquals("", JPushInterface.alias);
			assertTrue(JPushInterface.tags.isEmpty());
			assertTrue(info.isFinishing());

			// Feeds the intent the profile started on logout to MainActivity as a new intent.
			// MainActivity then selects the home tab and has no me fragment.
			main.newIntent(shadowOf(info).getNextStartedActivity());
			ApiRule.idleUntil(() -> true);
			assertTrue(main.get().findViewById(R.id.main_tab_home).isSelected());
			assertNull(main.get().mMeFragment);
		} finally {
			main.destroy();
		}
	}
}
