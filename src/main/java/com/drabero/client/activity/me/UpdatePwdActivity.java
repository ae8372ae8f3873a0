/*
 * Changes the account password. Tapping tv_submit checks that the old and new password fields are
 * filled, then loginData sends both through the modifypwd request while a progress dialog is open.
 * A status of 0 closes the screen after a success toast, and any other status shows the server
 * message. A null response shows the no-network toast only when the device is offline.
 */
package com.drabero.client.activity.me;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.utils.StatUtil;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import android.widget.Toast;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {										

	private AQuery aq;
	boolean isClickTag = false;
	TextView registerView = null;
	EditText et_pwd_old,et_pwd_new;
	TextView tv_submit, regditView;
	private BaseProtocol<BaseResult> request;

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_pwd);
		aq = new AQuery(this);

		initDisplay();
	}
 
	private void initDisplay() {
		initHander(true, "", 0, cancelListener, "修改密码", 0, null, "", 0, null);
		tv_submit = aq.id(R.id.tv_submit).getTextView();
		et_pwd_old = aq.id(R.id.et_pwd_old).getEditText();
		et_pwd_new = aq.id(R.id.et_pwd_new).getEditText();

        tv_submit.setOnClickListener(this);
	}

	
	private void loginData(String old_pwd, String new_pwd) {
		request = IwaaApi.modifypwd(old_pwd, new_pwd);
		request.callback(new AjaxCallback<BaseResult>() {
			public void callback(String url, BaseResult object,
					AjaxStatus status) {
				// The dialog is closed before any branch runs, so it goes away on every outcome.
				weixinDialog.cancel();
				if(object!=null && this!=null){
				 if (object.status ==0) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "修改成功" );
					finish();
				 }else {
					CommonUtil.toast(Toast.LENGTH_SHORT, "修改失败: " + object.msg);
				 }
				}else{
					if(!SystemInfoUtil.isNetworkAvailable()){
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
				}
			}
		});
		weixinDialogInit("正在处理中...");
		request.execute(aq, -1);
	}

	public void valideValue(String value, String msg, StringBuffer alterText) {
		if (value == null || "".equals(value)) {
			alterText.append("请输入" + msg + "\n");
		} else if (msg.equals("密码") && value.length() < 6) {
			alterText.append(msg + "不能小于6位\n");
		} else if (msg.equals("密码") && value.length() > 16) {
			alterText.append(msg + "不能大于16位\n");
		}
	}
	


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatUtil.onPause(this);
	}
	public void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// 添加监听处理事件
			StringBuffer alterText = new StringBuffer("");
 
			// Both fields are checked before anything is reported, so one toast lists every
			// missing field.
			valideValue(et_pwd_old.getText().toString().trim(), "旧密码", alterText);
			valideValue(et_pwd_new.getText().toString().trim(), "新密码", alterText);
			if (!"".equals(alterText.toString())) {
				// Drops the trailing newline left by the last message.
				CommonUtil.toast(Toast.LENGTH_SHORT, alterText.toString().substring(0, (alterText.toString().length() - 1)));
			} else {
				
				// Both values are trimmed, so leading or trailing spaces are not sent.
				loginData(et_pwd_old.getText().toString().trim(), et_pwd_new.getText().toString().trim());
			}

			break;
		}
	}


}
