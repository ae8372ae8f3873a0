/*
 * Collects a phone number and SMS code to finish a QQ sign-in, using the UserQQ passed in the
 * launching intent. The code button checks the number, asks the server to text a code and starts a
 * one-second countdown on the same button through handler and runnable. Submitting checks both
 * fields and sends the QQ identity plus number and code to the platform login call. The countdown
 * state (second, isRequestCodecliecked, check_finish) is shared by the click handler, both network
 * callbacks and the runnable. On success the returned profile is copied into GlobalConstants and
 * the "runtime" preferences before the screen closes.
 */
package com.drabero.client.activity.me;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.MsbUserLoginResult;
import com.drabero.client.bean.serverRetObj.UserQQ;
import com.drabero.client.event.RegisterEvent;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.norvelin.core.scaleview.ScaleCalculator;

import de.greenrobot.event.EventBus;
import android.widget.Toast;

public class UserLoginQQPhoneActivity extends BaseActivity {
	private AQuery aq;
    /**
     * Last submitted phone and code; both are cleared at the start of each submit and set only
     * after validation passes.
     */
    private String number, code;
    EditText et_mobile;
    EditText et_code;

    boolean isClickTag=false, isFromUserInfo = true;
    TextView requestCodeView = null, registerView = null;

    private int usertype = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_phone_activity);

        aq = new AQuery(this);
        isFromUserInfo = getIntent().getBooleanExtra("isFromUserInfo", true);
        initDisplay();
        // Read after initDisplay, which is fine because userqq is only used on a submit click;
        // submitUpdate dereferences it without a null check, so the intent must carry "userqq".
        userqq = (UserQQ) getIntent().getSerializableExtra("userqq");
    }

    private void  initDisplay() {
        initHander(true, "", 0, cancelListener, "填写手机号", 0, null, "提交", 0, updateListener);

        et_mobile = aq.id(R.id.et_mobile).getEditText();
        et_code = aq.id(R.id.et_code).getEditText();
        requestCodeView = aq.id(R.id.request_code_view).getTextView();
        registerView = aq.id(R.id.regiest_view).getTextView();
        requestCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer alterText = new StringBuffer("");
                valideValue(et_mobile.getText().toString().trim(), "手机号", alterText);
                // An empty buffer means valideValue found the number present.
                if ("".equals(alterText.toString())) {
                    if (!SystemInfoUtil.isNetworkAvailable()) { // 网络不可用判断
                        CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                        return;
                    }
                    // Blocks a second SMS while a countdown is running; the flag is cleared by the
                    // runnable when the countdown ends or the send fails, and by the login
                    // callback.
                    if (!isRequestCodecliecked) {
                        // 调接口发送短信
                        getRequestCoeData();
                        // The first tick runs at once: it shows "60秒后可重新发送" and leaves second at
                        // 59.
                        handler.post(runnable);
                        isRequestCodecliecked = true;
                        requestCodeView.setBackgroundResource(R.drawable.edittab_);
                        requestCodeView.setEnabled(false);
                        // 15dp padding while counting; the send-failure branch of the runnable
                        // restores 10dp, the reset branch in msg_content 15dp.
                        requestCodeView.setPadding(0, Commons.dip2px(UserLoginQQPhoneActivity.this, 15), 0, Commons.dip2px(UserLoginQQPhoneActivity.this, 15));
                        ScaleCalculator.getInstance().scaleView(requestCodeView);
                    } else {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "不能重复请求");
                    }
                } else {
                    // Drops the trailing newline, e.g. "请输入手机号\n" becomes "请输入手机号"; with both
                    // fields empty the toast shows two lines.
                    CommonUtil.toast(Toast.LENGTH_SHORT, alterText.toString().substring(0, alterText.toString().length() - 1));
                }
            }
        });
        registerView.setOnClickListener(updateListener);
    }

    private BaseProtocol<BaseResult> codeRequest;
    private void getRequestCoeData() {
        codeRequest = DrabeRoApi.sendmessage(et_mobile.getText().toString().trim(),"1");
        codeRequest.callback(new AjaxCallback<BaseResult>() {
            public void callback(String url, BaseResult object, AjaxStatus status) {
                System.out.println(object + "");
                // A nonzero status shows the server message and sets check_finish so the next
                // countdown tick restores the button; a null result leaves the countdown running.
                if (object != null && object.status != 0) {
                    CommonUtil.toast(Toast.LENGTH_SHORT, object.msg + "");
                    check_finish = true;
                }
            }

        });
        codeRequest.execute(aq, -1);
    }

    public OnClickListener cancelListener = new OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    public OnClickListener updateListener = new OnClickListener() {
        public void onClick(View v) {
            StatUtil.onEvent(UserLoginQQPhoneActivity.this, "user_register_click");
            hideInputMode();
            number = "";
            code = "";
            if (usertype == -1) {
                CommonUtil.toast(Toast.LENGTH_SHORT, "请选择角色");
                return;
            }
            StringBuffer alterText = new StringBuffer("");
            valideValue(et_mobile.getText().toString().trim(), "手机号", alterText);
            valideValue(et_code.getText().toString().trim(), "验证码", alterText);
            if (!"".equals(alterText.toString())) {
                CommonUtil.toast(Toast.LENGTH_SHORT, alterText.toString().substring(0, alterText.toString().length() - 1));
                return;
            }
            number = et_mobile.getText().toString().trim();
            code = et_code.getText().toString().trim();
            System.out.println("number="+number);
            submitUpdate(number,code);
        }
    };

	UserQQ userqq;
    private void submitUpdate(String number,String code) {
        System.out.println("callback"+"  "+userqq);
        // Sends the QQ openid, nickname and icon with the entered number and code.
        BaseProtocol<MsbUserLoginResult> loginRequst=DrabeRoVison2Api.platformlogin("QQ",userqq.openid,userqq.nickname,userqq.icon,"1",number, code);
        loginRequst.callback(new AjaxCallback<MsbUserLoginResult>() {
            public void callback(String url, MsbUserLoginResult object, AjaxStatus status) {
                // Any reply ends the wait: the dialog opened in submitUpdate closes and the
                // pending tick is removed.
                weixinDialog.cancel();
                handler.removeCallbacks(runnable);
                // -1 is outside 0..60, so msg_content takes its reset branch: text "点此重新发送",
                // second back to 60, button enabled.
                second = -1;
                isRequestCodecliecked = false;
                msg_content();
                // Clears a failure flag left by the SMS callback so it cannot cut short the next
                // countdown.
                check_finish = false;
                if (this != null && object != null) {
                    if (object.status != 0) {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "失败   "+object.msg);
                        return;
                    }

                    GlobalConstants.userid = object.userid;
                    GlobalConstants.usertype = object.usertype;
                    GlobalConstants.icon = object.icon;
                    // The stored phone comes from the input field, not from the response.
                    GlobalConstants.number = et_mobile.getText().toString().trim();
                    GlobalConstants.ischeck = object.ischeck;
                    GlobalConstants.nickname = object.nickname;

                    SharedPreferences share = AQUtility.getContext().getSharedPreferences("runtime", Context.MODE_PRIVATE);
                    Editor edit = share.edit();
                    edit.putString("userid", GlobalConstants.userid);
                    edit.putInt("usertype", GlobalConstants.usertype);
                    edit.putString("userphone", et_mobile.getText().toString().trim());
                    edit.putBoolean("ischeck", object.ischeck);
                    edit.putString("nickname", object.nickname);
                    edit.putString("usericon", object.icon);

                    edit.putString("school", object.school);
                    edit.putString("grade", object.grade);
                    // Province and city fall back to empty strings when the response has no
                    // location.
                    edit.putString("province", object.local == null ? "" : object.local.province);
                    edit.putString("city", object.local == null ? "" : object.local.city);
                    edit.commit();
                    // Registers the push alias under the new user id.
                    Commons.setJPushAlias(GlobalConstants.userid);
                    CommonUtil.toast(Toast.LENGTH_SHORT, "登录成功");
                    finish();
                } else {
                    // With no result object, the only feedback is this no-network toast.
                    if (!SystemInfoUtil.isNetworkAvailable()) { // 网络不可用判断
                        CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                        return;
                    }
                }
            }

        });
        // The progress dialog is shown before execute so the callback always has one to cancel.
        weixinDialogInit("正在处理中...");
        loginRequst.execute(aq, -1);
    }


    /**
     * Appends "请输入" + msg + "\n" for a null or empty value, so several failures pile up in one
     * buffer for a single toast.
     */
    public void valideValue(String value, String msg, StringBuffer alterText) {
        if ((value == null) || ("".equals(value))) {
            alterText.append("请输入" + msg + "\n");
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any pending tick so the runnable does not touch requestCodeView after the
        // activity is gone.
        handler.removeCallbacks(runnable);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Plays the slide-right animation as the screen goes away.
        overridePendingTransition(R.anim.activity_in_slide_right, R.anim.activity_out_slide_right);
        StatUtil.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Only the system back key posts this false RegisterEvent; the header cancel button calls
        // finish() without it.
        EventBus.getDefault().post(new RegisterEvent(false));
        super.onBackPressed();
    }

    //计时
    private final int LOOP_TIME_VALUE = 1000;
    /**
     * Counts down from 60; msg_content turns any value outside 0..60 back into 60.
     */
    private int second = 60;
    Handler handler = new Handler();
    private boolean isRequestCodecliecked = false;
    private boolean check_finish = false;
    /**
     * One tick: update the label, then stop or reschedule itself a second later. From 60 it shows
     * 60 down to 0 (61 ticks); the next tick sees -1, resets to 60 and stops.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            System.out.println("-------run()-----second=" + second);
            msg_content();
            // second is 60 here only when msg_content has just reset it, i.e. the countdown is
            // over.
            if (second == 60) {
                isRequestCodecliecked = false;
            } else {
                // A failed SMS send stops the loop and puts the button back to "发送验证码" with 10dp
                // padding.
                if (check_finish) {
                    isRequestCodecliecked = false;
                    check_finish = false;
                    String msg = "发送验证码";
                    second = 60;
                    requestCodeView.setBackgroundResource(R.drawable.check_selector);
                    requestCodeView.setPadding(0, Commons.dip2px(UserLoginQQPhoneActivity.this, 10), 0, Commons.dip2px(UserLoginQQPhoneActivity.this, 10));
                    requestCodeView.setText(msg);
                    requestCodeView.setEnabled(true);
                } else {
                    handler.postDelayed(this, LOOP_TIME_VALUE);
                }
            }
        }
    };

    private SpannableString msp = null;

    public void msg_content() {
        // Inside the range the label shows the current value and then decrements, so the displayed
        // number is one above second afterwards.
        if (second <= 60 && second >= 0) {
            msp = new SpannableString(second + "秒后可重新发送");
            second--;
        } else {
            String msg = "点此重新发送";
            second = 60;
            msp = new SpannableString(msg);
            requestCodeView.setBackgroundResource(R.drawable.check_selector);
            requestCodeView.setPadding(0, Commons.dip2px(this, 15), 0, Commons.dip2px(this, 15));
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
