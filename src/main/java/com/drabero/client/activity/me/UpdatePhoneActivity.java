/*
 * Lets the user change the account phone number: first request an SMS code for the new number,
 * then submit the number with the code. Tapping the code view validates the number, sends the code
 * request and starts runnable on handler. The runnable calls msg_content once a second to count
 * down in the button text, and re-enables the button when the count runs out or when the code
 * request fails (check_finish). Both save buttons validate the two fields and call submitUpdate.
 * On success, the returned user id and type plus the new number are written to GlobalConstants and
 * the runtime preferences before the screen closes.
 */
package com.drabero.client.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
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
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.MsbUserLoginResult;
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

public class UpdatePhoneActivity extends BaseActivity {
	private AQuery aq;
	boolean isClickTag = false;
	boolean isFromUserInfo = true;
	TextView registerView = null;
	EditText et_mobile,et_code;
	private  String number,code;
	private int usertype = 1;
	TextView requestCodeView;
	private  BaseProtocol<BaseResult> codeRequest;
	private  BaseProtocol<MsbUserLoginResult> updateRequest;
    private final int LOOP_TIME_VALUE=1000;
    /**
     * Countdown value shown on the code button; 60 means idle, and msg_content decrements it on
     * each tick.
     */
    private int second=60;
    /**
     * isRequestCodecliecked blocks repeat code requests while the countdown runs; check_finish is
     * set by the code callback on failure to end the countdown early.
     */
    private boolean isRequestCodecliecked=false,check_finish=false;
    Handler handler=new Handler();
    Runnable runnable=new Runnable()
    {
		@Override
		public void run() {
			System.out.println("-------run()-----second="+second);
			// Trace: starting at 60, the first tick shows "60秒后可重新发送" and leaves 59; after the
			// tick that shows 0, second is -1, so the next tick restores "点此重新发送" and resets
			// second to 60.
			msg_content();
			// Reaching 60 again means msg_content has just reset the button, so the loop stops
			// without reposting.
			if(second==60){
				isRequestCodecliecked=false;
			}else if(check_finish){
				isRequestCodecliecked=false;
				check_finish=false;
				String msg="发送验证码";
				second=60;
				requestCodeView.setBackgroundResource(R.drawable.check_selector);
				requestCodeView.setPadding(0, Commons.dip2px(UpdatePhoneActivity.this, 10), 0, Commons.dip2px(UpdatePhoneActivity.this, 10));
				requestCodeView.setText(msg);
				requestCodeView.setEnabled(true);
			}else{
				handler.postDelayed(this, LOOP_TIME_VALUE);
			}
		}
	};
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	public View.OnClickListener updateListener = new View.OnClickListener() {
		public void onClick(View v) {
			StatUtil.onEvent(UpdatePhoneActivity.this, "user_register_click");
			hideInputMode();
			number="";
			code="";
			if (usertype == -1) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "请选择角色");
			} else {
				StringBuffer alterText = new StringBuffer("");
				valideValue(et_mobile.getText().toString().trim(), "手机号", alterText);
				valideValue(et_code.getText().toString().trim(), "验证码", alterText);
				// Each missing field adds one line; the substring drops the final newline, so with
				// both fields empty the toast reads "请输入手机号\n请输入验证码".
				if (!"".equals(alterText.toString())) {
					CommonUtil.toast(Toast.LENGTH_SHORT, alterText.toString().substring(0,alterText.toString().length() - 1));
				} else {
					number=et_mobile.getText().toString().trim();
					code=et_code.getText().toString().trim();
					submitUpdate(number,code);	
				}
			}
		}
	};

	 
	
	private SpannableString msp=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_phone_activity);
		aq = new AQuery(this);

		isFromUserInfo = getIntent().getBooleanExtra("isFromUserInfo", true);

		initDisplay();
	}
 
	private void initDisplay() {
		initHander(true, "", 0, cancelListener, "修改手机", 0, null, "保存", 0, updateListener);
		et_mobile = aq.id(R.id.et_mobile).getEditText();
		et_code = aq.id(R.id.et_code).getEditText();
		requestCodeView=aq.id(R.id.request_code_view).getTextView();
		registerView = aq.id(R.id.regiest_view).getTextView();
		//申请验证码
        requestCodeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StringBuffer alterText = new StringBuffer("");
				valideValue(et_mobile.getText().toString().trim(), "手机号", alterText);
				if (!"".equals(alterText.toString())) {
					CommonUtil.toast(Toast.LENGTH_SHORT, alterText.toString().substring(0,alterText.toString().length() - 1));
				} else {
					if (!SystemInfoUtil.isNetworkAvailable()) {
					   CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					} else {
						// The flag stays true until the countdown ends, so taps during it show a
						// toast instead of sending again.
						if(!isRequestCodecliecked){
							getRequestCoeData();
							handler.post(runnable);
							isRequestCodecliecked=true;
							requestCodeView.setBackgroundResource(R.drawable.edittab_);
							requestCodeView.setEnabled(false);
							requestCodeView.setPadding(0, Commons.dip2px(UpdatePhoneActivity.this, 15), 0, Commons.dip2px(UpdatePhoneActivity.this, 15));
							ScaleCalculator.getInstance().scaleView(requestCodeView);
						}else{
							CommonUtil.toast(Toast.LENGTH_SHORT, "不能重复请求");
						}
					}
				}
			}
		});
		registerView.setOnClickListener(updateListener);
	}
	
	private void getRequestCoeData(){
		codeRequest=DrabeRoApi.sendmessage(et_mobile.getText().toString().trim(), "3");
		codeRequest.callback(new AjaxCallback<BaseResult>() {
			public void callback(String url, BaseResult object,
					AjaxStatus status) {
				System.out.println("" + object);
				// A successful code response leaves the countdown running; only a null or non-zero
				// status sets check_finish, which the runnable picks up on its next tick.
				if (object == null) {
					check_finish=true;
				} else if (object.status !=0) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "" + object.msg);
					check_finish=true;
				}
			}
		});
		codeRequest.execute(aq, -1);
	}
    
	private void submitUpdate(final String number,String code) {
		updateRequest=DrabeRoApi.updateuser(number, code);
		updateRequest.callback(new AjaxCallback<MsbUserLoginResult>() {
			public void callback(String url, MsbUserLoginResult object,
					AjaxStatus status) {
				// Any response stops the countdown; setting second to -1 makes msg_content show
				// the resend label, reset second to 60 and enable the button.
				handler.removeCallbacks(runnable);
				second=-1;
				isRequestCodecliecked=false;
				msg_content();
				check_finish=false;
				// Closes the progress dialog that weixinDialogInit opened just before execute.
				weixinDialog.cancel();
				if(object!=null && this!=null){
				 if (object.status ==0) {
					GlobalConstants.userid=object.userid;
					GlobalConstants.usertype=object.usertype;
					GlobalConstants.number=et_mobile.getText().toString().trim();
					// commit writes the preferences synchronously, so the new id, type and phone
					// are stored before the activity finishes.
					SharedPreferences sp = AQUtility.getContext().getSharedPreferences("runtime", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("userid", GlobalConstants.userid);
					editor.putInt("usertype", GlobalConstants.usertype);
					editor.putString("userphone", GlobalConstants.number);
					editor.commit();// 添加完手机号后验证存入
					Commons.setJPushAlias(GlobalConstants.userid);
					CommonUtil.toast(Toast.LENGTH_SHORT, "手机号更新成功");
					// A caller that opened this screen from user info gets result code 5, with the
					// new number under "name".
					if (isFromUserInfo){
						Intent intent = new Intent();
						intent.putExtra("name", number);
						setResult(5, intent);
					}
					finish();	
				 }else {
					CommonUtil.toast(Toast.LENGTH_SHORT, "失败   " + object.msg);
				 }
				}else{
					if(!SystemInfoUtil.isNetworkAvailable()){
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
				}
			}
		});
		weixinDialogInit("正在处理中...");
		updateRequest.execute(aq, -1);
	}

	/**
	 * Appends one "请输入<label>" line for each empty field; callers treat a non-empty buffer as a
	 * failure.
	 */
	public void valideValue(String value, String msg, StringBuffer alterText) {
		if (value == null || "".equals(value)) {
			alterText.append("请输入" + msg + "\n");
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
		// Applies the slide-right animations to the transition away from this screen.
		this.overridePendingTransition(R.anim.activity_in_slide_right,R.anim.activity_out_slide_right);
		StatUtil.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Posts RegisterEvent(false) before the default back handling closes the activity.
		EventBus.getDefault().post(new RegisterEvent(false));
		super.onBackPressed();
	}
	public void msg_content() {
		String msg="";
		if(second>60 || second<0){
			msg="点此重新发送";
			second=60;
			msp=new SpannableString(msg);
			requestCodeView.setBackgroundResource(R.drawable.check_selector);
			requestCodeView.setPadding(0, Commons.dip2px(this, 15), 0, Commons.dip2px(this,15));
			ScaleCalculator.getInstance().scaleView(requestCodeView);
			requestCodeView.setEnabled(true);
		}else{
			msg=second+"秒后可重新发送";
			msp=new SpannableString(msg);
			second--;
		}
				
		requestCodeView.setText(msp);
	}
	
	public void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	}


}
