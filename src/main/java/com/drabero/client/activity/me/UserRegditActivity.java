/*
 * Drives a password-reset screen: the user enters a phone number, asks for an SMS code, then
 * submits the number, the code and a new password. The code button validates the number, calls
 * getRequestCoeData and starts a countdown, in which runnable and msg_content share the second,
 * isRequestCodecliecked and check_finish fields. The reset button validates all three fields
 * before registerData sends the request. On success the returned user id and type go into
 * GlobalConstants and the "runtime" preferences, and MainActivity is opened. Any response to the
 * reset request also stops the countdown and restores the code button.
 */
package com.drabero.client.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.MsbUserLoginResult;
import com.drabero.client.bean.serverRetObj.RefreshControl;
import com.drabero.client.event.RegisterEvent;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.norvelin.core.scaleview.ScaleCalculator;

import de.greenrobot.event.EventBus;
import android.widget.Toast;

public class UserRegditActivity extends BaseActivity {
	private AQuery aq;
	EditText numberView;
	EditText codeView;
	EditText pwdView;
	TextView requestCodeView;
	boolean isClickTag = false;
	TextView registerView = null;
	private BaseProtocol<BaseResult> codeRequest;
	private BaseProtocol<MsbUserLoginResult> forgetpwRequest;
	private String number;
	private String code;
	private String pwd;
	/**
	 * Sent to registerData as the role string; the reset listener refuses to submit while it is
	 * -1.
	 */
	private int usertype = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_regdit);
		aq = new AQuery(this);
		initDisplay();
	}
	private void initDisplay() {
		// Hands cancelListener to the base class's header setup, along with the title text.
		initHander(true, "", 0, cancelListener, "重置密码", 0, null, "", 0, null);
		numberView = aq.id(R.id.number_view).getEditText();
		codeView = aq.id(R.id.code_view).getEditText();
		pwdView = aq.id(R.id.passwd_view).getEditText();
		requestCodeView = aq.id(R.id.request_code_view).getTextView();
		registerView = aq.id(R.id.regiest_view).getTextView();
		requestCodeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuffer alterText = new StringBuffer("");
				valideValue(numberView.getText().toString().trim(), "手机号",
						alterText);
				// valideValue leaves the buffer empty when the number is present; otherwise the
				// final character, the trailing newline, is cut before the toast.
				if (!"".equals(alterText.toString())) {
					CommonUtil.toast(Toast.LENGTH_SHORT, alterText.toString().substring(0,
							alterText.toString().length() - 1));
				} else if (!SystemInfoUtil.isNetworkAvailable()) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
				} else if (!isRequestCodecliecked) {
					getRequestCoeData();
					// Posted without delay so the first tick shows 60 immediately.
					handler.post(runnable);// 倒计时
					isRequestCodecliecked = true;
					requestCodeView
							.setBackgroundResource(R.drawable.edittab_);
					// The padding is reapplied after setBackgroundResource because a new
					// background drawable can reset the view's padding; scaleView then rescales
					// it.
					requestCodeView.setEnabled(false);
					requestCodeView
							.setPadding(
									0,
									Commons.dip2px(UserRegditActivity.this, 15),
									0,
									Commons.dip2px(UserRegditActivity.this, 15));
					ScaleCalculator.getInstance().scaleView(requestCodeView);
				} else {
					CommonUtil.toast(Toast.LENGTH_SHORT, "不能重复请求");
				}
			}
		});
		registerView.setOnClickListener(registerListener);
	}
	// 返回按钮点击事件
	public OnClickListener cancelListener = new OnClickListener() {
		public void onClick(View view) {
			finish();
		}
	};
	public OnClickListener registerListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			StatUtil.onEvent(UserRegditActivity.this, "user_register_click");
			hideInputMode();
			// Cleared first so that a failed validation leaves the fields empty.
			number = "";
			pwd = "";
			code = "";
			if (usertype != -1) {
				StringBuffer alterText = new StringBuffer("");
				valideValue(numberView.getText().toString().trim(), "手机号",
						alterText);
				valideValue(pwdView.getText().toString().trim(), "密码",
						alterText);
				valideValue(codeView.getText().toString().trim(), "验证码",
						alterText);
				// Example: an empty phone and a 4-character password give "请输入手机号\n密码不能小于6位\n";
				// after the last newline is cut, the toast shows two lines.
				if (!"".equals(alterText.toString())) {
					CommonUtil.toast(Toast.LENGTH_SHORT, alterText.toString().substring(0,
							alterText.toString().length() - 1));
				} else {
					number = numberView.getText().toString().trim();
					pwd = pwdView.getText().toString().trim();
					code = codeView.getText().toString().trim();
					registerData(number, code, pwd, usertype + "");
				}
			} else {
				CommonUtil.toast(Toast.LENGTH_SHORT, "请选择角色");
			}
		}
	};

	/**
	 * 获取验证码
	 * */
	private void getRequestCoeData() {
		codeRequest = DrabeRoApi.sendmessage(numberView.getText()
				.toString().trim(), "2");
		// Only a nonzero status produces a toast with the server's message; a null result or
		// status 0 shows nothing.
		codeRequest.callback(new AjaxCallback<BaseResult>() {
			@Override
			public void callback(String url, BaseResult object, AjaxStatus status) {
				System.out.println(object+"");
				if (object != null && object.status != 0) {
					CommonUtil.toast(Toast.LENGTH_SHORT, object.msg + "");
				}
			}
		});
		codeRequest.execute(aq, -1);
	}

	/**
	 * 重置密码
	 * 
	 * @param number
	 * @param code
	 * @param passwd
	 * @param role
	 */
	private void registerData(String number, String code, String passwd,
			String role) {
		// Sends the number, the code and the password, with the password given for both password
		// arguments.
		forgetpwRequest = DrabeRoApi.forgetpw(number, code, passwd, passwd);
		forgetpwRequest.callback(new AjaxCallback<MsbUserLoginResult>() {
			@Override
			public void callback(String url, MsbUserLoginResult object,
					AjaxStatus status) {
				// Removing runnable first stops a pending tick. Setting second to -1 sends
				// msg_content into its reset branch, which shows the resend text, sets second back
				// to 60 and re-enables the code button.
				handler.removeCallbacks(runnable);// 取消延时
				second = -1; // 标志变量，用于保证取消重复操作
				isRequestCodecliecked = false;
				msg_content();
				check_finish = false;
				weixinDialog.cancel();
				// When there is no response object, a toast appears only if the network is down;
				// the method then returns without touching the stored login data.
				if (this == null || object == null) {
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
					return;
				}
				if (object.status != 0) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "失败" + "   " + object.msg);
				} else {
					GlobalConstants.userid = object.userid;
					GlobalConstants.usertype = object.usertype;
					GlobalConstants.number = numberView.getText().toString().trim();
					// 写入本地
					SharedPreferences pref = AQUtility.getContext().getSharedPreferences("runtime", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("userid", GlobalConstants.userid);
					editor.putInt("usertype", GlobalConstants.usertype);
					editor.putString("userphone", GlobalConstants.number);
					editor.commit();
					
					Commons.setJPushAlias(GlobalConstants.userid);
					CommonUtil.toast(Toast.LENGTH_SHORT, "重置密码成功");
					Intent intent = new Intent();
					intent.setClass(UserRegditActivity.this, MainActivity.class);
					// With CLEAR_TOP, if MainActivity is already in the task, the activities above
					// it are removed; the RefreshControl travels under the key "mainRefresh".
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("mainRefresh", new RefreshControl(4, true, false, false, true, true));
					startActivity(intent);
					finish();
				}
			}
		});
		// The dialog opens before the request runs, so it stays up while the request is in flight;
		// the callback cancels it.
		weixinDialogInit("正在处理中...");
		forgetpwRequest.execute(aq, -1);
	}

	/**
	 * 验证提交内容
	 */
	public void valideValue(String value, String msg, StringBuffer alterText) {

		// Only the password has a length rule: 6 to 16 characters after trimming, both ends
		// inclusive. msg serves both as the label in the message and as the switch for that rule.
		if (value == null || "".equals(value)) {
			alterText.append("请输入" + msg + "\n");
		} else if (msg.equals("密码") && value.length() < 6) {
			alterText.append(msg + "不能小于6位" + "\n");
		} else if (msg.equals("密码") && value.length() > 16) {
			alterText.append(msg + "不能大于16位" + "\n");
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The slide-right transition is applied on every pause, including when the activity
		// finishes.
		overridePendingTransition(R.anim.activity_in_slide_right, R.anim.activity_out_slide_right);
		StatUtil.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		// Tells subscribers, through RegisterEvent(false), that the screen was left by back press,
		// before the default back handling runs.
		EventBus.getDefault().post(new RegisterEvent(false));
		super.onBackPressed();
	}
	
	/**
     * 验证码倒计时
     */
    private boolean isRequestCodecliecked = false;// 验证码点击与否的标志位
    private final int LOOP_TIME_VALUE = 1000; // 定时器的时间间隔为一秒
    private int second = 60;// 从多少秒开始倒计时
    private boolean check_finish = false;
    Handler handler = new Handler();// 刷新UI界面的句柄
    /**
     * Trace: ticks show 60 down to 0, each lowering second. After the 0 tick, second is -1, so the
     * next msg_content resets the button and sets second to 60. run then sees 60, clears the click
     * flag and stops reposting, about 62 seconds after the tap.
     */
    Runnable runnable = new Runnable() { // 循环执行的方法
        @Override
        public void run() {
            System.out.println("-------run()-----second=" + second);
            msg_content(); // 刷新一次界面操作
			if (second == 60) {
				isRequestCodecliecked = false;
			} else if (!check_finish) {
				handler.postDelayed(this, LOOP_TIME_VALUE);
			}
        }
    };
    private SpannableString msp = null;
    // 更新界面控件
    public void msg_content() {
        StringBuilder sb = new StringBuilder();
        // Values from 0 to 60 count down; any other value, such as -1 after 0 or after a reset
        // response, restores the resend state.
        if(second <= 60 && second >= 0 ){
        	sb.append(second).append("秒后可重新发送");
        	msp = new SpannableString(sb.toString());
        	second--;
        }else {
        	sb.append("点此重新发送");
        	second = 60;
        	msp = new SpannableString(sb.toString());
        	requestCodeView.setBackgroundResource(R.drawable.check_selector);
			requestCodeView.setPadding(0, Commons.dip2px(UserRegditActivity.this, 15), 0,
					Commons.dip2px(UserRegditActivity.this, 15));
			ScaleCalculator.getInstance().scaleView(requestCodeView);
			requestCodeView.setEnabled(true);
        }
        requestCodeView.setText(msp);
    }
    
    @Override
	public void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	}

}
