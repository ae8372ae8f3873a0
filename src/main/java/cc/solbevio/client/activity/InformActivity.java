/*
 * Notifications screen with a bar on top: the back arrow finishes the screen, and the right-hand
 * "设置" text opens InformSettingActivity. The notice list fragment fills the container below. The
 * title bar is hidden before setContentView because window features must be requested before
 * content is set.
 */
package cc.solbevio.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import cc.solbevio.client.R;
import cc.solbevio.client.fragment.NewNotificationFragment;

/**
 * 通知: the news notices, with the notification settings behind "设置".
 */
public class InformActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inform_activity);

		((TextView) findViewById(R.id.center_title_txt)).setText("通知");
		findViewById(R.id.back_image).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView setting = (TextView) findViewById(R.id.right_title_txt);
		setting.setText("设置");
		setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InformActivity.this, InformSettingActivity.class));
			}
		});

		// replace, not add: when the activity is re-created, this swaps out the fragment the
		// manager restored into container instead of stacking a second one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, new NewNotificationFragment()).commit();
	}
}
