/*
 * Shows a feedback page whose header has a cancel action that finishes it and a send action that
 * opens a small confirmation dialog. Tapping ok in that dialog dismisses it and then finishes the
 * page. onResume and onPause report the page to StatUtil.
 */
package com.drabero.client.activity.me;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.utils.StatUtil;
import com.norvelin.core.scaleview.ScaleTextView;

/**
 * 意见反馈
 * 
 */
public class AboutFeedActivity extends BaseActivity {
	AQuery aq;
	EditText input;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.about_feed);
		aq = new AQuery(this);
		// Same header call as the other pages, here with both action labels filled: cancel is
		// wired to cancelListener and send to nextListener, both tinted with titlecolor.
		initHander(
				false,
				"取消",
				getResources().getColor(R.color.titlecolor),
				cancelListener,
				"意见反馈",
				0,
				null,
				"发送",
				getResources().getColor(R.color.titlecolor), nextListener);

	}

	/**
	 * 取消的监听器
	 */
	public View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}

	};
	/**
	 * 发送的监听器
	 */
	public View.OnClickListener nextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			useDialogselect();
		}

	};

	private void useDialogselect() {
		// Declared final so the ok button's listener can dismiss this same dialog.
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		// Android requires this before content is set on the dialog, so it must stay ahead of
		// setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.about_feed_sel, null);
		ScaleTextView ok = (ScaleTextView) rootView.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing before finish keeps the dialog window from outliving the activity.
				dialog.dismiss();
				finish();
			}
		});

		dialog.setContentView(rootView);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatUtil.onPause(this);
	}
}
