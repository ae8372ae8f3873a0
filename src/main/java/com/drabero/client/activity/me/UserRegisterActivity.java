/*
 * Collects a phone number, nickname, password and SMS code, then registers the account with the
 * server using the user type this screen was started with. Tapping the code button sends the SMS
 * request and starts a one-second countdown. The countdown is driven by handler and runnable, and
 * msg_content updates the button text and the shared second counter. A failed code request ends
 * the countdown early through check_finish. Tapping register validates all four fields with
 * valideValue and calls registerData, whose success callback stores the login in GlobalConstants
 * and the "runtime" preferences, tags the device for push and opens MainActivity.
 */
package com.drabero.client.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.solbevio.client.R;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.MsbUserLoginResult;
import com.drabero.client.bean.serverRetObj.RefreshControl;
import com.drabero.client.event.LoginEvent;
import com.drabero.client.event.RegisterEvent;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.norvelin.core.scaleview.ScaleCalculator;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

public class UserRegisterActivity extends BaseActivity {
	private AQuery aq;
	EditText numberView;
	EditText nameView;
	EditText codeView;
	EditText pwdView;
	TextView requestCodeView;
	boolean isClickTag = false;
	TextView registerView = null;
	/**
	 * User type sent to the server. It is read from the "userType" extra with 1 as default, and a
	 * value of -1 makes register refuse with a prompt to choose a role.
	 */
	private int usertype = 1;
	private boolean isFromH5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register);
		aq = new AQuery(this);
		usertype = getIntent().getIntExtra("userType", 1);
		initDisplay();
	}

	private void initDisplay() {
		initHander(true, "", 0, cancelListener, "家长注册", 0, null, "", 0, null);
		numberView = aq.id(R.id.number_view).getEditText();
		nameView = aq.id(R.id.name_view).getEditText();
		// Prefills the phone and nickname saved by the countdown after a failed code request, so a
		// returning user need not retype them; both are blanked after a successful registration.
		SharedPreferences mshardPreferences = MainApplication.getInstance().getSharedPreferences("runtime", Context.MODE_PRIVATE);
		numberView.setText(mshardPreferences.getString("regmobilephone", ""));
		nameView.setText(mshardPreferences.getString("regnick", ""));

		nameView.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Triggers once the text exceeds MaxNum. It removes the character just before the
				// cursor and restores the cursor position.
				int MaxNum = 8;
				int num = MaxNum - s.length();
				selectionStart = nameView.getSelectionStart();
				selectionEnd = nameView.getSelectionEnd();
				// temp holds the text last seen in onTextChanged. Example: with 8 characters and
				// the cursor at the end, typing a ninth gives selectionStart 9, so delete(8, 9)
				// drops it. setText then re-enters this watcher with 8 characters, which does
				// nothing.
				if (temp.length() > MaxNum) {
					Toast.makeText(UserRegisterActivity.this, "最多输入" + MaxNum + "个字符", Toast.LENGTH_SHORT).show();
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					nameView.setText(s);
					nameView.setSelection(tempSelection);
				}
			}
		});
		codeView = aq.id(R.id.code_view).getEditText();
		pwdView = aq.id(R.id.passwd_view).getEditText();
		requestCodeView = aq.id(R.id.request_code_view).getTextView();
		registerView = aq.id(R.id.regiest_view).getTextView();

		requestCodeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuffer alterText = new StringBuffer("");
				String ntext = numberView.getText().toString().trim();
				// Only the phone field is checked here. An empty one yields a message, and the
				// substring below drops the trailing newline that valideValue appends.
				valideValue(ntext, "手机号", alterText);

				if (!"".equals(alterText.toString())) {
					CommonUtil.toast(Toast.LENGTH_SHORT, alterText.toString().substring(0, alterText.toString().length() - 1));
				} else {
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						return;
					}
					// isRequestCodecliecked blocks a second request while the countdown runs; the
					// runnable clears it when the countdown ends or the server reports an error.
					if (!isRequestCodecliecked) {
						getRequestCoeData();
						// post runs the first tick right away, showing 60 and leaving second at
						// 59; each later tick is one second apart.
						handler.post(runnable);
						isRequestCodecliecked = true;
						requestCodeView.setBackgroundResource(R.drawable.edittab_);
						requestCodeView.setEnabled(false);
						requestCodeView.setPadding(0, Commons.dip2px(UserRegisterActivity.this, 15), 0, Commons.dip2px(UserRegisterActivity.this, 15));
						ScaleCalculator.getInstance().scaleView(requestCodeView);
					} else {
						CommonUtil.toast(Toast.LENGTH_SHORT, "不能重复请求");
					}
				}
			}
		});
		registerView.setOnClickListener(registerListener);
		// 申请教师
		aq.id(R.id.t6).getTextView().setText("申请教师");
		aq.id(R.id.t6).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserRegisterActivity.this, WebViewActivity.class);
				intent.putExtra("weburl", "http://pcr.paintclass.example/articles/teacher.html");
				intent.putExtra("title", "申请教师");
				intent.putExtra("isFormFav", true);
				intent.putExtra("jump_source", 4);
				intent.putExtra("noshare", false);
				startActivity(intent);
			}
		});
	}

	public OnClickListener cancelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	public OnClickListener registerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			StatUtil.onEvent(UserRegisterActivity.this, "user_register_click");
			hideInputMode();
			// Clearing the cached values first means a failed validation leaves them empty rather
			// than holding the previous attempt's input.
			number = "";
			pwd = "";
			name = "";
			code = "";

			if (usertype == -1) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "请选择角色");
			} else {

				StringBuffer alterText = new StringBuffer("");
				valideValue(numberView.getText().toString().trim(), "手机号", alterText);
				valideValue(nameView.getText().toString().trim(), "昵称", alterText);
				valideValue(pwdView.getText().toString().trim(), "密码", alterText);
				valideValue(codeView.getText().toString().trim(), "验证码", alterText);
				// Messages for every failing field are joined, one per line, and shown in a single
				// toast.
				if (!"".equals(alterText.toString())) {
					CommonUtil.toast(Toast.LENGTH_SHORT, alterText.toString().substring(0, alterText.toString().length() - 1));
				} else {
					number = numberView.getText().toString().trim();
					pwd = pwdView.getText().toString().trim();
					name = nameView.getText().toString().trim();
					code = codeView.getText().toString().trim();

					registerData(number, name, code, pwd, usertype + "");
				}
			}
		}
	};

	private BaseProtocol<BaseResult> codeRequest;
	private String name;
	private String pwd;
	private String code;
	private String number;

	/**
	 * Countdown state shared by runnable, msg_content and the register callback: second counts
	 * down from 60, isRequestCodecliecked guards the code button, and check_finish is set when the
	 * code request fails.
	 */
	private final int LOOP_TIME_VALUE = 1000;
	private int second = 60;
	private boolean isRequestCodecliecked = false;
	private boolean check_finish = false;

	private void getRequestCoeData() {
		codeRequest = IwaaApi.sendmessage(numberView.getText().toString().trim(), "1");
		codeRequest.callback(new AjaxCallback<BaseResult>() {

			@Override
			public void callback(String url, BaseResult object, AjaxStatus status) {
				// A reply with a nonzero status is an error: its msg is shown, and check_finish
				// makes the next countdown tick restore the button. A null reply changes nothing,
				// so the countdown keeps running.
				if (object != null && object.status != 0) {
					CommonUtil.toast(Toast.LENGTH_SHORT, object.msg + "");
					check_finish = true;
				}
			}
		});
		codeRequest.execute(aq, -1L);
	}

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			msg_content();
			// msg_content has just run, so second is 60 only after it reset an expired count. From
			// 0 it goes to -1, and the next tick resets it and re-enables the button; the loop
			// then stops by not reposting.
			if (second == 60) {
				isRequestCodecliecked = false;
			} else {
				if (!check_finish) {
					handler.postDelayed(this, LOOP_TIME_VALUE);
				} else {
					// Early stop after a failed code request. The current phone and nickname are
					// saved so initDisplay can prefill them next time, then the counter and button
					// are restored.
					SharedPreferences.Editor spe = AQUtility.getContext().getSharedPreferences("runtime", Context.MODE_PRIVATE)
							.edit();
					spe.putString("regmobilephone", numberView.getText().toString());
					spe.putString("regnick", nameView.getText().toString());
					spe.commit();

					isRequestCodecliecked = false;
					check_finish = false;

					String msg = "发送验证码";
					second = 60;
					requestCodeView.setBackgroundResource(R.drawable.check_selector);
					requestCodeView.setPadding(0, Commons.dip2px(UserRegisterActivity.this, 10), 0, Commons.dip2px(UserRegisterActivity.this, 10));
					requestCodeView.setText(msg);
					requestCodeView.setEnabled(true);
				}
			}
		}
	};
	private BaseProtocol<MsbUserLoginResult> registerRequest;

	/**
	 * Appends one message per failing value, each ending in a newline, and leaves alterText
	 * unchanged for a valid one; callers treat an empty buffer as success. Only the password has a
	 * length rule, 6 to 16 characters inclusive, so "abc" adds "密码不能小于6位\n" while a 16-character
	 * password passes.
	 */
	public void valideValue(String text, String msg, StringBuffer alterText) {
		if (text == null || "".equals(text)) {
			alterText.append("请输入" + msg + "\n");
		} else if (msg.equals("密码") && text.length() < 6) {
			alterText.append(msg + "不能小于6位\n");
		} else if (msg.equals("密码") && text.length() > 16) {
			alterText.append(msg + "不能大于16位\n");
		}
	}

	/**
	 * weixinDialogInit shows a progress dialog before the request is sent, and the callback
	 * cancels it first in every case.
	 */
	private void registerData(String number, String name, String code, String pwd, String usertype) {
		registerRequest = IwaaApi.getRegisterResultTest(number, name, code, pwd, usertype);
		registerRequest.callback(new AjaxCallback<MsbUserLoginResult>() {

			@Override
			public void callback(String url, MsbUserLoginResult object, AjaxStatus status) {
				weixinDialog.cancel();
				// A null result is treated as a failed call, with a toast only when there is no
				// network.
				if (this == null || object == null) {

					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}

				} else if (object.status != 0) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "失败   " + object.msg);
				} else {
					// Stops the countdown. With second at -1, msg_content takes its reset branch,
					// leaving second at 60 and the code button enabled with its resend text.
					handler.removeCallbacks(runnable);
					second = -1;
					isRequestCodecliecked = false;
					msg_content();
					check_finish = false;

					// The session is held in GlobalConstants and mirrored to the "runtime"
					// preferences under matching keys.
					GlobalConstants.userid = object.userid;
					GlobalConstants.usertype = object.usertype;
					GlobalConstants.usercateid = object.cateid;
					GlobalConstants.nickname = name;
					GlobalConstants.number = numberView.getText().toString().trim();

					SharedPreferences.Editor spe = AQUtility.getContext().getSharedPreferences("runtime", Context.MODE_PRIVATE)
							.edit();
					spe.putString("userid", GlobalConstants.userid);
					spe.putInt("usertype", GlobalConstants.usertype);
					spe.putInt("usercateid", GlobalConstants.usercateid);
					spe.putString("nickname", GlobalConstants.nickname);
					spe.putString("userphone", GlobalConstants.number);
					// 清理注册时产生的备份信息
					spe.putString("regmobilephone", "");
					spe.putString("regnick", "");
					spe.commit();

					// 更新个人信息
					EventBus.getDefault().post(new LoginEvent());

					// 极光推送别名（用户ID）和标签：学校ID、schoolid_schooltype、班级ID
					Set<String> set = new HashSet<>();
					if (!TextUtils.isEmpty(GlobalConstants.uschoolid)) {
						set.add(GlobalConstants.uschoolid);
						set.add(GlobalConstants.uschoolid + "_" + GlobalConstants.schooltype);
					}
					if (!TextUtils.isEmpty(GlobalConstants.classid)) {
						set.add(GlobalConstants.classid);
					}
					JPushInterface.setAliasAndTags(UserRegisterActivity.this, GlobalConstants.userid, set, null);

					CommonUtil.toast(Toast.LENGTH_SHORT, "注册成功");
					Intent inteI = new Intent();
					inteI.setClass(UserRegisterActivity.this, MainActivity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task has the
					// activities above it closed; the RefreshControl goes to it as the
					// "mainRefresh" extra.
					inteI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					inteI.putExtra("mainRefresh", new RefreshControl(4, true, true, false, false, true));
					startActivity(inteI);
					finish();
				}
			}
		});
		weixinDialogInit("正在处理中...");
		registerRequest.execute(aq, -1L);
	}

	private SpannableString msp = null;

	@Override
	protected void onDestroy() {
		// Removing pending ticks keeps the runnable from touching the views after the activity is
		// gone.
		handler.removeCallbacks(runnable);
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
		// Posts RegisterEvent(false) so subscribers learn the user backed out of registration.
		EventBus.getDefault().post(new RegisterEvent(false));
		super.onBackPressed();
	}

	/**
	 * Shows the current second and decrements it while it is between 0 and 60. Outside that range,
	 * as after the count passes 0 or after registration sets it to -1, it resets to 60, shows the
	 * resend text and re-enables the button. Example: second 5 shows "5秒后可重新发送" and leaves 4.
	 */
	public void msg_content() {
		if (second <= 60 && second >= 0) {
			msp = new SpannableString(second + "秒后可重新发送");
			second--;
		} else {
			String msg = "点此重新发送";
			second = 60;
			msp = new SpannableString(msg);
			requestCodeView.setBackgroundResource(R.drawable.check_selector);
			requestCodeView.setPadding(0, Commons.dip2px(UserRegisterActivity.this, 15), 0, Commons.dip2px(UserRegisterActivity.this, 15));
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
