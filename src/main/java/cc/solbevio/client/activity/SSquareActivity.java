/*
 * Shows the square screen: a fixed title, a back button, a publish button, and an SSquareFragment
 * placed in the container.
 */
package cc.solbevio.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cc.solbevio.client.R;
import cc.solbevio.client.fragment.SSquareFragment;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.main.MainProblemTeacherActivity;
import com.drabero.framework.util.CommonUtil;
import android.widget.Toast;

public class SSquareActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sactivity_square);

		((TextView) findViewById(R.id.title)).setText("广场");

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		
		findViewById(R.id.publish).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank userid sends the user to the login screen. A logged-in user needs a
				// class id unless schooltype is 3; for example, schooltype 3 with no class id
				// still opens the publish screen on page 1.
				if (!TextUtils.isEmpty(GlobalConstants.userid)) {
					if (TextUtils.isEmpty(GlobalConstants.classid)&&GlobalConstants.schooltype!=3) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "请选择班级");
					} else {
						Intent intent = new Intent(SSquareActivity.this,
								MainProblemTeacherActivity.class);
						intent.putExtra("currentpage", 1);
						intent.putExtra("iffinish", true);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_in_slide_up,
								R.anim.activity_out_fixed);
					}
				} else {
					Intent intent = new Intent(SSquareActivity.this,
							SUserLoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_in_slide_up,
							R.anim.activity_out_fixed);
				}
			}
		});

		// replace removes any fragment already in the container before adding the new one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, new SSquareFragment()).commit();
	}
}
