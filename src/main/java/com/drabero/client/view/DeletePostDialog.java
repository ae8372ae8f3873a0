/*
 * Shows a titleless confirmation dialog with a caller-supplied title and description and three
 * actions. Cancel only dismisses the dialog. The points-info link dismisses, records a statistics
 * event and opens a WebViewActivity page. Confirm calls the OnConfirmListener given at
 * construction and then dismisses. The constructor only stores the title, description and
 * listener; onCreate applies them once the layout exists.
 */
package com.drabero.client.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.utils.StatUtil;

/**
 * 删除弹框
 * 
 */
public class DeletePostDialog extends Dialog {

	private Context mContext;

	private Activity mActivity;

	private String title;

	private String desc;
	private AQuery aquery;

	private OnConfirmListener callback;

	/**
	 * Runs when the user taps confirm, before the dialog closes.
	 */
	public interface OnConfirmListener {
		public void onConfirmCallBack();
	}

	public DeletePostDialog(Activity context, String title, String desc, OnConfirmListener callback) {
		super(context, R.style.dialog);
		this.mActivity = context;
		aquery = new AQuery(mActivity);
		this.title = title;
		this.desc = desc;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before content is set, otherwise the window
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_post_diglog);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView btn_call = (TextView) findViewById(R.id.btn_call);
		TextView tv_get = (TextView) findViewById(R.id.tv_get);

		TextView btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		TextView tv_desc = (TextView) findViewById(R.id.tv_desc);

		tv_title.setText(title);
		tv_desc.setText(desc);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// 打开积分获取说明页
		tv_get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				StatUtil.onEvent(mActivity, "jifen_click_rule");
				Intent i = new Intent(mActivity, WebViewActivity.class);
				i.putExtra("weburl", "http://m.artclient.example/gift/account.html");
				i.putExtra("title", "如何获取积分");
				i.putExtra("noshare", false);
				mActivity.startActivity(i);
			}
		});

		btn_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called without a null check, so the constructor must receive a
				// non-null one.
				callback.onConfirmCallBack();
				dismiss();
			}
		});
	}

}
