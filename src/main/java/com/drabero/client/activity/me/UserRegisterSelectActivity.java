/*
 * Lets the user pick a registration type and opens UserRegisterActivity with the matching
 * userType, forwarding the isFromH5 extra this screen was started with. It subscribes to EventBus
 * for its lifetime, so a LoginFinishEvent closes it once login completes elsewhere. It posts
 * RegisterEvent(false) when the user backs out.
 */
package com.drabero.client.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.event.LoginFinishEvent;
import com.drabero.client.event.RegisterEvent;
import com.drabero.client.utils.StatUtil;

import de.greenrobot.event.EventBus;

public class UserRegisterSelectActivity extends BaseActivity {
	private AQuery aq;
	private TextView teacherTv;
	private TextView studentTv;
	private boolean isFromH5;
	private TextView regiest_studio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register_select);
		aq = new AQuery(this);
		// Paired with unregister in onDestroy. While registered, onEventMainThread receives
		// LoginFinishEvent on the main thread.
		EventBus.getDefault().register(this);

		isFromH5 = getIntent().getBooleanExtra("isFromH5", false);
		initDisplay();
		studentTv = aq.id(R.id.regiest_teacher).getTextView();
		teacherTv = aq.id(R.id.regiest_student).getTextView();
		regiest_studio = aq.id(R.id.regiest_studio).getTextView();

		studentTv.setOnClickListener(registerListener);
		teacherTv.setOnClickListener(registerListener);
		regiest_studio.setOnClickListener(registerListener);

	}

	private void initDisplay() {
		initHander(true, "", 0, cancelListener, "注册", 0, null, "", 0, null);
	}

	public OnClickListener cancelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Maps the tapped view's id to the user type sent on: regiest_student gives 1, regiest_teacher
	 * 2 and regiest_studio 3, and any other view keeps 1. Only the first two cases record an
	 * analytics event.
	 */
	public OnClickListener registerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int userType = 1;
			switch (v.getId()) {
			case R.id.regiest_student:
				StatUtil.onEvent(UserRegisterSelectActivity.this, "user_register_student");
				userType = 1;
				break;
			case R.id.regiest_teacher:
				userType = 2;
				StatUtil.onEvent(UserRegisterSelectActivity.this, "user_register_teacher");
				break;
			case R.id.regiest_studio:
				userType = 3;
				break;

			default:
				break;
			}
			Intent intent = new Intent(UserRegisterSelectActivity.this, UserRegisterActivity.class);
			intent.putExtra("userType", userType);
			intent.putExtra("isFromH5", isFromH5);
			startActivity(intent);
			// Replaces the default transition with a left slide for the opened screen.
			overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
		}
	};

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatUtil.onPause(this);
	}

	@Override
	public void onBackPressed() {
		EventBus.getDefault().post(new RegisterEvent(false));
		super.onBackPressed();
	}

	/**
	 * Finishes this screen when a LoginFinishEvent arrives, so it does not remain behind a
	 * completed login.
	 */
	public void onEventMainThread(LoginFinishEvent event) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	}

}
