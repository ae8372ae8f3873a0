/*
 * Checks the help screen: it shows the open_app string, and tapping 复制 puts that same string on
 * the clipboard as the first item of the primary clip, then toasts 复制成功.
 */
package cc.solbevio.client.activity;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenAppNoticeActivityTest {

	@Test
	public void copiesTheHelpText() {
		OpenAppNoticeActivity a = Robolectric.buildActivity(OpenAppNoticeActivity.class).setup().get();
		assertTrue(Screen.text(a.getWindow().getDecorView()).contains(a.getString(R.string.open_app)));
		// Screen.click finds the control by its visible text.
		Screen.click(a.getWindow().getDecorView(), "复制");
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(a.getString(R.string.open_app), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		ApiRule.idleUntil(() -> "复制成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
