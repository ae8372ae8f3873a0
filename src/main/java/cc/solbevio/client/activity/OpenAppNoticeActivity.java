/*
 * Screen with instructions on enabling app notifications; the header's back button closes it, and
 * its right "复制" button copies the R.string.open_app text to the clipboard.
 */
package cc.solbevio.client.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.drabero.client.activity.BaseActivity;
import com.drabero.framework.util.CommonUtil;

/**
*功能：未授权应用提示activity
*/
public class OpenAppNoticeActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openapp);
		initHander(true, "", 0, cancelListener, "启用APP通知", 0, null, "复制", 0,rightListener);
	}
	
	
	// 取消监听
		private View.OnClickListener cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		
		// 复制
		private View.OnClickListener rightListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the text on the clipboard as a plain-text clip labelled "text", replacing
				// whatever was there, then confirms with a toast.
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("text", getString(R.string.open_app));
				clipboard.setPrimaryClip(clip);
				CommonUtil.toast(Toast.LENGTH_SHORT, "复制成功");
			}
		};
}
