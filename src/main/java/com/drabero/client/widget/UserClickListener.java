package com.drabero.client.widget;

import android.app.Activity;
import android.view.View;

import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.UserMsb;

/**
 * Opens the profile of the given user (student or teacher page) when the clicked view is tapped.
 * The activity must be a BaseActivity.
 */
public class UserClickListener implements View.OnClickListener {

	private Activity activity;
	private UserMsb user;

	public UserClickListener(Activity activity, UserMsb user) {
		this.activity = activity;
		this.user = user;
	}

	@Override
	public void onClick(View v) {
		((BaseActivity) activity).startUserBrowserActivity(user._id, user.type, user.cateid);
	}
}
