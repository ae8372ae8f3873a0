/*
 * Tests the photo wall of MainProblemTeacherActivity and the TestPicActivity album picker. Before
 * each test, the paths held by Bimp are cleared, and ten 30x20 PNG files are inserted into the
 * MediaStore and written at the paths the store reports, so the picker has real pictures to list.
 * The wall shows picked pictures followed by a plus tile. Clicking the plus opens a dialog whose
 * b1 button starts the picker for a result, and at most nine pictures can be held.
 */
package com.drabero.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.activity.main.MainProblemTeacherActivity;
import com.drabero.photos.Bimp;
import com.drabero.photos.TestPicActivity;

import java.awt.image.BufferedImage;
import java.io.File;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseImageActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Before
	public void deviceHasPictures() throws Exception {
		// Bimp keeps picked paths in static fields, so they are cleared here to stop one test's
		// picks from reaching the next.
		Bimp.clearOpts();
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 10; i++) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i + ".png");
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			Uri picture = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			// The DATA column gives the file path the store assigned to the row; the PNG is
			// written there so the row points at an actual image.
			Cursor row = app.getContentResolver().query(picture, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			row.moveToFirst();
			File f = new File(row.getString(0));
			row.close();
			f.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", f);
		}
	}

	@Test
	public void picturesPickedFromTheAlbumShowAsTilesBeforeThePlus() {
		ActivityController<MainProblemTeacherActivity> c = Robolectric.buildActivity(MainProblemTeacherActivity.class,
				new Intent().putExtra("currentpage", 1)).setup();
		try {
			MainProblemTeacherActivity a = c.get();
			GridView wall = (GridView) a.findViewById(R.id.photo_wall);
			// With nothing picked, the only item is the plus tile.
			assertEquals("+", wall.getAdapter().getItem(0));
			wall.getChildAt(0).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.b1).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(TestPicActivity.class.getName(), pick.intent.getComponent().getClassName());

			TestPicActivity picker = Robolectric.buildActivity(TestPicActivity.class, pick.intent).setup().get();
			GridView album = (GridView) picker.findViewById(R.id.pick_grid);
			assertEquals(10, album.getAdapter().getCount());
			// Picking album items 0 and 2 gives 2 of the 9 allowed, as the done label shows.
			album.performItemClick(album.getChildAt(0), 0, 0);
			album.performItemClick(album.getChildAt(2), 2, 2);
			TextView done = (TextView) picker.findViewById(R.id.pick_done);
			assertEquals("完成(2/9)", done.getText().toString());
			done.performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

			// Delivering the result back to the wall activity makes it show the picks: two tiles
			// plus the plus tile, 3 children.
			shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, null);
			ApiRule.idleUntil(() -> wall.getChildCount() == 3);
			// The wall shows entries of realpaths, while paths keeps the album's own item; both
			// follow pick order, so index 1 is the second pick.
			assertEquals(Bimp.realpaths.get(1), wall.getAdapter().getItem(1));
			assertEquals("+", wall.getAdapter().getItem(2));
			assertEquals(album.getAdapter().getItem(2), Bimp.paths.get(1));
			assertTrue(new File(Bimp.realpaths.get(1)).isFile());
		} finally {
			c.destroy();
		}
	}

	@Test
	public void atMostNinePicturesArePicked() {
		ActivityController<MainProblemTeacherActivity> c = Robolectric.buildActivity(MainProblemTeacherActivity.class,
				new Intent().putExtra("currentpage", 1)).setup();
		try {
			MainProblemTeacherActivity a = c.get();
			for (int i = 0; i < 8; i++) {
				// Eight paths are added directly, leaving room for one more in the picker.
				Bimp.addPath("/x" + i + ".png", a);
			}
			TestPicActivity picker = Robolectric.buildActivity(TestPicActivity.class).setup().get();
			GridView album = (GridView) picker.findViewById(R.id.pick_grid);
			album.performItemClick(album.getChildAt(0), 0, 0);
			album.performItemClick(album.getChildAt(1), 1, 1);
			// The first album click reaches nine; the second is refused with a toast and the label
			// stays at 9/9.
			ApiRule.idleUntil(() -> "图片最多9张".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("完成(9/9)", ((TextView) picker.findViewById(R.id.pick_done)).getText().toString());

			// After one more direct path, clicking the first tile must not open the chooser
			// dialog.
			Bimp.addPath("/x8.png", a);
			((GridView) a.findViewById(R.id.photo_wall)).getChildAt(0).performClick();
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			c.destroy();
		}
	}
}
