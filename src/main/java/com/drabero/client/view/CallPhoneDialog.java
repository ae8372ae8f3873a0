/*
 * Confirmation dialog with its number as the title: the call button closes it and starts a call to
 * realphone through the activity it was made with, while cancel only closes it.
 */
package com.drabero.client.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cc.solbevio.client.R;

/**
 * Asks before calling a teacher: shows the number meant for display and, on "呼叫", dials the real
 * one (ACTION_CALL, which needs the CALL_PHONE permission).
 */
public class CallPhoneDialog extends Dialog {

	/**
	 * Kept because the call intent is started from this activity.
	 */
	private Activity mActivity;
	private String viewphone;
	private String realphone;

	public CallPhoneDialog(Activity context, String viewphone, String realphone) {
		super(context, R.style.dialog);
		mActivity = context;
		this.viewphone = viewphone;
		this.realphone = realphone;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, or the dialog throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_phone_diglog);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView btn_call = (TextView) findViewById(R.id.btn_call);
		TextView btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		// The ll_iv part of the shared layout is hidden, leaving only the title and the two
		// buttons.
		findViewById(R.id.ll_iv).setVisibility(View.GONE);
		tv_title.setText(viewphone);
		btn_call.setText("呼叫");
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btn_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// realphone goes into the tel: URI unchanged, while viewphone is only ever
				// displayed.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + realphone));
				mActivity.startActivity(intent);
			}
		});
	}
}
