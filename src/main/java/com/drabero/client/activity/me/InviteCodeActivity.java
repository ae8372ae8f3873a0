/*
 * Lets the user type an invite code and submit it to the server. Save sends the code through
 * useInviteCode and shows the server's message when it is rejected. On success it shows a
 * confirmation and closes the screen. Cancel closes the screen without a request, and the delete
 * icon clears the field.
 */
package com.drabero.client.activity.me;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.utils.StatUtil;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

public class InviteCodeActivity extends BaseActivity{
	private EditText nameView;
	private AQuery aq;
	String currentname="";
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.invite_code_layout);
		// Cancel sits on the left and Save on the right. Both listeners are field initializers, so
		// they already exist when onCreate passes them here.
		initHander(false, "取消", Color.parseColor("#ff6bb8"), cancelListener, "邀请码", 0, null, "保存", Color.parseColor("#ff6bb8"), saveListener);
		// Makes the right header view respond to taps so saveListener fires.
		rightTitleView.setClickable(true);
		aq = new AQuery(this);
		nameView = aq.find(R.id.name).getEditText();
		aq.find(R.id.delete).getImageView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nameView.setText("");
			}

		});
	}

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
				InviteCodeActivity.this.finish();
		}
	};
	public View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View v) {
			StatUtil.onEvent(InviteCodeActivity.this, "user_click_save_yaoqingma");
			String code = nameView.getText().toString();
			// Only an empty field is rejected before the request; whitespace is sent as typed.
			if (code != null && !code.equals("")) {
				if (SystemInfoUtil.isNetworkAvailable()) {
					weixinDialogInit("处理中请...");
					BaseProtocol<BaseResult> request = DrabeRoVison2Api
							.useInviteCode(code);
					 request.callback(new AjaxCallback<BaseResult>() {
						 @Override
					        public void callback(String url, BaseResult object, AjaxStatus status) {
							 weixinDialog.cancel();
							if (InviteCodeActivity.this != null) {
								// On a non-zero status the server's msg is shown and the screen
								// stays open for another try. A null object only dismisses the
								// progress dialog.
								if(object!=null && object.status!=0){
									Toast.makeText(InviteCodeActivity.this, ""+object.msg, Toast.LENGTH_SHORT).show();
								 }
								else if (object != null && object.status == 0) {
									Toast.makeText(InviteCodeActivity.this, "邀请码验证成功！", Toast.LENGTH_SHORT).show();
									InviteCodeActivity.this.finish();
									}
								}
					        }
					        });
					 request.execute(aq,-1);
				} else {
					CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
				}
			} else {
				Toast.makeText(InviteCodeActivity.this, "输入不能为空",Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Applying the slide-right transition in onPause gives the leave animation whenever this
		// screen goes away.
		overridePendingTransition(R.anim.activity_in_slide_right,
				R.anim.activity_out_slide_right);
		StatUtil.onPause(this);
	}
	 @Override
	    public void onResume() {
	        super.onResume();
	        StatUtil.onResume(this);
	    }
}
