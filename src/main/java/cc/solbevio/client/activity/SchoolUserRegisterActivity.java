/*
 * Drives a registration form whose fields are a phone number, a nickname capped at 8 characters, a
 * verification code, a location picked in UserSchoolEditActivity and a school name. The
 * request-code button sends the number through IwaaApi.sendmessage and starts a countdown on a
 * Handler that ticks every LOOP_TIME_VALUE ms. The counter `second`, the flag
 * isRequestCodecliecked and the flag check_finish are shared by the click handler, the server
 * callbacks and the countdown runnable. The register button validates every field and calls
 * registerData. On success, registerData writes the returned user and school data to
 * GlobalConstants and the "runtime" preferences, posts a LoginEvent, sets push alias and tags, and
 * opens MainActivity.
 */
package cc.solbevio.client.activity;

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
import com.drabero.client.activity.me.UserSchoolEditActivity;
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

public class SchoolUserRegisterActivity extends BaseActivity{
	private AQuery aq;
	EditText numberView,nameView,codeView,schoolNameView;
	TextView locationView;
	boolean isClickTag=false;
	TextView requestCodeView,registerView=null;
	/**
	 * Read from the "userType" intent extra with a default of 1; registerListener refuses to
	 * submit while it is -1.
	 */
	private int usertype=1;
    private BaseProtocol<BaseResult> codeRequest;
    private BaseProtocol<MsbUserLoginResult> registerRequest;
    private String number,name,code,location,schoolName;
    /**
     * Countdown tick interval in milliseconds, used by postDelayed in the runnable.
     */
    private final int LOOP_TIME_VALUE = 1000;
    /**
     * isRequestCodecliecked blocks a second code request while a countdown runs; check_finish is
     * set by a failed code request and makes the next countdown tick stop the countdown and reset
     * the button.
     */
    private boolean isRequestCodecliecked,check_finish = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_school_register);
		aq = new AQuery(this);
		usertype=getIntent().getIntExtra("userType", 1);
		initDisplay();
	}
	private void initDisplay() {
		// cancelListener is handed to the shared header setup, and it finishes this activity.
		initHander(true, "", 0, cancelListener, "\u5e7c\u513f\u56ed\u6ce8\u518c", 0, null, "", 0, null);
		numberView =aq.id(R.id.number_view).getEditText();
		locationView=aq.id(R.id.address_view).getTextView();
		schoolNameView=aq.id(R.id.schoolname_view).getEditText();
		nameView = aq.id(R.id.name_view).getEditText();
		
		// Pre-fills phone and nickname from values the countdown stores after a failed code
		// request; a successful registration clears them again.
		SharedPreferences mshardPreferences=MainApplication.getInstance().getSharedPreferences("runtime", Context.MODE_PRIVATE);
		numberView.setText(mshardPreferences.getString("regmobilephone", ""));
		nameView.setText(mshardPreferences.getString("regnick", ""));
		
		// Request code 1 is not checked on return: onActivityResult takes the "location" extra
		// from any result that carries data.
		aq.id(R.id.address).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(SchoolUserRegisterActivity.this, UserSchoolEditActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);		
			}
		});
		nameView.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int  selectionStart;  
		    private int selectionEnd;  
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before,  
		            int count) {  
		        temp = s;  
		    }  
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count,  
		            int after) {  
		    }  
		    @Override  
		    public void afterTextChanged(Editable s) {
		    	// Upper bound for the nickname length; the computed i is not read afterwards.
		    	final int keyLength = 8;
		    	int i = keyLength - s.length();
		        selectionStart = nameView.getSelectionStart();  
		        selectionEnd = nameView.getSelectionEnd();  
		        // temp holds the full text from onTextChanged, so typing a 9th character enters
		        // this branch.
		        if (temp.length() > keyLength) {  
		            Toast.makeText(SchoolUserRegisterActivity.this,  
		                    "\u6700\u591a\u8f93\u51658\u4e2a\u5b57\u7b26", Toast.LENGTH_SHORT)  
		                    .show();   
		            // Removes the range from one before the cursor start to the selection end,
		            // which drops the character just typed when nothing is selected.
		            s.delete(selectionStart - 1, selectionEnd);
		            int tempSelection = selectionStart;  
		            // setText fires this watcher again, and onTextChanged updates temp to the
		            // shortened text, so the branch is not entered a second time for a single
		            // extra character.
		            nameView.setText(s);  
		            nameView.setSelection(tempSelection);  
		        } 
		        
		    }  
		});  
		codeView=aq.id(R.id.code_view).getEditText();
		requestCodeView = aq.id(R.id.request_code_view).getTextView();
		registerView = aq.id(R.id.regiest_view).getTextView();
		
		requestCodeView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				StringBuffer alterText = new StringBuffer("");
				// Only the phone number is required before a code can be requested.
				valideValue(numberView.getText().toString().trim(), "\u624b\u673a\u53f7",alterText);
				if(!"".equals(alterText.toString())){
					// Each message from valideValue ends in a newline, so the last character is
					// cut off before showing the toast.
					CommonUtil.toast(Toast.LENGTH_SHORT, alterText.toString().substring(0, alterText.toString().length()-1));
				}else if(!SystemInfoUtil.isNetworkAvailable()){
					CommonUtil.toast(Toast.LENGTH_SHORT,"\u65e0\u7f51\u7edc\u8fde\u63a5");
				}else{
					// isRequestCodecliecked stays true until the countdown ends or a failed
					// request resets it, so repeated taps only show a toast.
					if(!isRequestCodecliecked){						
						getRequestCoeData();
					    // Runs the first tick at once; msg_content shows 60 and moves second to 59
					    // before later ticks are scheduled.
					    handler.post(runnable);
						isRequestCodecliecked = true;
						requestCodeView.setBackgroundResource(R.drawable.edittab_);
						requestCodeView.setEnabled(false);
						requestCodeView.setPadding(0, Commons.dip2px(SchoolUserRegisterActivity.this,15), 0, Commons.dip2px(SchoolUserRegisterActivity.this,15));
						ScaleCalculator.getInstance().scaleView(requestCodeView);
					}else{
						CommonUtil.toast(Toast.LENGTH_SHORT, "\u4e0d\u80fd\u91cd\u590d\u8bf7\u6c42");
					}				
				}
			}
		});
		registerView.setOnClickListener(registerListener);
	}
	 Handler handler = new Handler();
	 /**
	  * Countdown value; 60 means idle, and msg_content decrements it on each tick.
	  */
	 private int second = 60;
	 /**
	  * Each tick: at 59..0 it reschedules itself; at 0, msg_content moves second to -1, so the
	  * next tick resets it to 60 and the second==60 branch ends the loop without reposting.
	  */
	 Runnable runnable = new Runnable() {  
	        @Override  
	        public void run() {  
	        	msg_content();
	            // Reached only after msg_content has wrapped second back to 60, meaning the
	            // countdown ran out and the button is already re-enabled.
	            if(second==60){
	            	isRequestCodecliecked = false;
	            }else if(check_finish){
	            	SharedPreferences sp = AQUtility.getContext().getSharedPreferences("runtime", Context.MODE_PRIVATE);
	            	SharedPreferences.Editor editor = sp.edit();
	            	editor.putString("regmobilephone", numberView.getText().toString());
	            	editor.putString("regnick", nameView.getText().toString());
	            	editor.commit();
	            	isRequestCodecliecked = false;
	            	check_finish=false;
	            	String msg2="\u53d1\u9001\u9a8c\u8bc1\u7801";
	            	second = 60;
					requestCodeView.setBackgroundResource(R.drawable.check_selector);
					requestCodeView.setPadding(0, Commons.dip2px(SchoolUserRegisterActivity.this,10), 0, Commons.dip2px(SchoolUserRegisterActivity.this,10));
					requestCodeView.setText(msg2);
	            	requestCodeView.setEnabled(true);
	            }else{
	            	// Keeps the loop running; onDestroy and a successful registration remove this
	            	// callback.
	            	handler.postDelayed(this, LOOP_TIME_VALUE); 
	            } 
	        }  
	    };  
	private SpannableString msp = null;
	private void getRequestCoeData() {
    	// Sends the trimmed phone number; the countdown is started separately by the click
    	// handler.
    	codeRequest=IwaaApi.sendmessage(numberView.getText().toString().trim(),"1");
    	codeRequest.callback(new AjaxCallback<BaseResult>() {			
			@Override
			public void callback(String url, BaseResult object, AjaxStatus status) {
				// A non-zero status is a server-side failure: the message is shown, and
				// check_finish lets the running countdown stop on its next tick. A null result
				// changes nothing, and the countdown continues.
				if(object != null && object.status!=0){
					CommonUtil.toast(Toast.LENGTH_SHORT, object.msg+"");
					check_finish = true;
				}
			}
		});
    	codeRequest.execute(aq, -1L);
    }
	/**
	 * The dialog is opened just before execute and closed first thing in the callback, whatever
	 * the outcome.
	 */
	private void registerData(final String number,final String name,String code,String schoolname,String location) {
        registerRequest= IwaaApi.getSchoolRegisterResult(number, name, code, schoolname, location);
        registerRequest.callback(new AjaxCallback<MsbUserLoginResult>() {

            @Override
            public void callback(String url, MsbUserLoginResult object, AjaxStatus status) {
                weixinDialog.cancel();
                // 如果没网的话，就返回null
                if (this != null && object != null) {
                    // 错误信息
                    if (object.status != 0) {
                        // Non-zero status means the server rejected the registration; the
                        // countdown keeps running.
                        CommonUtil.toast(Toast.LENGTH_SHORT, "\u5931\u8d25   " + object.msg);
                    } else {
                        // Stops the countdown. second = -1 makes msg_content take its reset
                        // branch, which sets second back to 60 and re-enables the code button.
                        handler.removeCallbacks(runnable);
                        second = -1;
                        isRequestCodecliecked=false;
                        msg_content();
                        check_finish = false;
                        GlobalConstants.userid = object.userid;// 用户的id
                        GlobalConstants.usertype = object.usertype;// 用户的类型
                        GlobalConstants.usercateid = object.cateid;// 用户的cateid
                        // Nickname comes from the submitted form value, not from the server
                        // result.
                        GlobalConstants.nickname =name;// 用户的昵称
                        GlobalConstants.schooltype = object.schooltype;// 学校类型
                        GlobalConstants.uschoolid = object.uschoolid;// 学校id
                        GlobalConstants.schoolname = object.schoolname;// 学校名称
						GlobalConstants.classid = object.classid;// 班级Id
						GlobalConstants.classname = object.classname;// 班级名称
						
						GlobalConstants.number = numberView.getText().toString().trim();
						 // Stores the session so it survives restarts, and blanks the pre-fill
						 // keys written by a failed code request.
						 SharedPreferences sp = AQUtility.getContext().getSharedPreferences("runtime", Context.MODE_PRIVATE);
		                    SharedPreferences.Editor editor = sp.edit();
                        editor.putString("uschoolid", GlobalConstants.uschoolid);
						editor.putInt("schooltype", GlobalConstants.schooltype);
						editor.putString("schoolname", GlobalConstants.schoolname);
						editor.putString("classid", GlobalConstants.classid);
						editor.putString("classname", GlobalConstants.classname);

                        editor.putString("userid", GlobalConstants.userid);
                        editor.putInt("usertype", GlobalConstants.usertype);
                        editor.putInt("usercateid", GlobalConstants.usercateid);
                        editor.putString("nickname", GlobalConstants.nickname);
						editor.putString("userphone", GlobalConstants.number);
						editor.putString("regmobilephone", "");
						editor.putString("regnick", "");
                        editor.commit();
                        
                        // Announces the new session to EventBus subscribers before leaving this
                        // screen.
                        EventBus.getDefault().post(new LoginEvent());
                        
                        // With notify_off at 0, the device is registered under userid as alias;
                        // otherwise alias and tags are cleared.
                        if(GlobalConstants.notify_off==0){
						/**
						 * 注册推送设备
						 */
						Set<String> sets = new HashSet<String>();
						// Example: uschoolid "12" with schooltype 2 gives the tags "12" and
						// "12_2"; classid is added as a third tag when it is not empty.
						if (!TextUtils.isEmpty(GlobalConstants.uschoolid)) {
							sets.add(GlobalConstants.uschoolid);
							sets.add(GlobalConstants.uschoolid + "_" + GlobalConstants.schooltype);
						}
						if (!TextUtils.isEmpty(GlobalConstants.classid)) {
							sets.add(GlobalConstants.classid);
						}

						JPushInterface.setAliasAndTags(SchoolUserRegisterActivity.this, GlobalConstants.userid, sets, null);
                        }else{
                        	Set<String> sets = new HashSet<String>();
                    		
                    		JPushInterface.setAliasAndTags(SchoolUserRegisterActivity.this, "", sets, null);
                        }
						CommonUtil.toast(Toast.LENGTH_SHORT, "\u6ce8\u518c\u6210\u529f");
						Intent intent=new Intent();
						intent.setClass(SchoolUserRegisterActivity.this, MainActivity.class);
						// CLEAR_TOP removes activities stacked above an existing MainActivity; the
						// RefreshControl extra tells MainActivity what to reload.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("mainRefresh", new RefreshControl(4,true,true,false,false,true));
						startActivity(intent);
                        finish();
                    }
                } else {
                    // 没联网
                    if (!SystemInfoUtil.isNetworkAvailable()) {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "\u65e0\u7f51\u7edc\u8fde\u63a5");
                    }
                }
            }
        });
       weixinDialogInit("\u6b63\u5728\u5904\u7406\u4e2d...");
        registerRequest.execute(aq, -1l);
    }
	 public View.OnClickListener cancelListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            finish();
	        }
	    };
	/**
	 * Appends one newline-terminated message per failed field, so callers test for an empty buffer
	 * and can collect messages from several fields. The 6..16 length bounds apply only when msg
	 * equals one particular label.
	 */
	public  void valideValue(String value, String msg, StringBuffer alterText) {
		if (value == null || "".equals(value)) {
			alterText.append("\u8bf7\u8f93\u5165" + msg + "\n");
		}else if(msg.equals("\u5bc6\u7801")&&value.length()<6){
			alterText.append(msg+"\u4e0d\u80fd\u5c0f\u4e8e"+"6\u4f4d\n");
		}else if(msg.equals("\u5bc6\u7801")&&value.length()>16){
			alterText.append(msg+"\u4e0d\u80fd\u5927\u4e8e"+"16\u4f4d\n");
		}
	}
    protected void onDestroy() {
    	handler.removeCallbacks(runnable);
    	EventBus.getDefault().unregister(this);
    	super.onDestroy();
    };
    protected void onPause() {
		super.onPause();
		StatUtil.onPause(this);
	}

	
	/**
	 * Validates all five fields and collects every message into one toast; fields are read and
	 * passed to registerData only when there are none.
	 */
	public View.OnClickListener registerListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			StatUtil.onEvent(SchoolUserRegisterActivity.this, "user_register_click");
			hideInputMode();
			// Clears the previous submission; location and schoolName are overwritten only on a
			// valid submit.
			number="";name="";code="";
			if (usertype==-1) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "\u8bf7\u9009\u62e9\u89d2\u8272");
			} else {
				StringBuffer alterText = new StringBuffer("");
				valideValue(numberView.getText().toString().trim(), "\u624b\u673a\u53f7",alterText);
				valideValue(nameView.getText().toString().trim(), "\u6635\u79f0",alterText);
				valideValue(codeView.getText().toString().trim(), "\u9a8c\u8bc1\u7801",alterText);
				valideValue(locationView.getText().toString().trim(), "\u5e7c\u513f\u56ed\u6240\u5728\u5730",alterText);
				valideValue(schoolNameView.getText().toString().trim(), "\u5e7c\u513f\u56ed\u540d\u79f0",alterText);
				if(!"".equals(alterText.toString())){
					CommonUtil.toast(Toast.LENGTH_SHORT, alterText.toString().substring(0, alterText.toString().length()-1));
				}else{
					 number=numberView.getText().toString().trim();
					 name=nameView.getText().toString().trim();
					 code=codeView.getText().toString().trim();
					 location=locationView.getText().toString().trim();
					 schoolName=schoolNameView.getText().toString().trim();
					 registerData(number,name,code,schoolName,location);
				}
			}
		}
	};
	/**
	 * Renders the countdown text for values 0..60 and decrements. Outside that range it restores
	 * the resend text, the 15dp padding and the enabled state, and sets second back to 60.
	 */
	public void msg_content() {
		if (second <= 60 && second >= 0) {
			msp = new SpannableString(second + "\u79d2\u540e\u53ef\u91cd\u65b0\u53d1\u9001");
			second--;
		} else {
			String msg2="\u70b9\u6b64\u91cd\u65b0\u53d1\u9001";
			second = 60;
			msp = new SpannableString(msg2);
			requestCodeView.setBackgroundResource(R.drawable.check_selector);
			requestCodeView.setPadding(0, Commons.dip2px(SchoolUserRegisterActivity.this,15), 0, Commons.dip2px(SchoolUserRegisterActivity.this,15));
			ScaleCalculator.getInstance().scaleView(requestCodeView);
			requestCodeView.setEnabled(true);
		}
		requestCodeView.setText(msp);
	}
	public void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity that carries data sets the location text; a missing extra gives
		// null.
		if(data!=null){
			String result=data.getStringExtra("location");
			locationView.setText(result);
		}
	}
	@Override
	public void onBackPressed() {
		// Tells subscribers registration was abandoned; the success path finishes without posting
		// this event.
		EventBus.getDefault().post(new RegisterEvent(false));
		super.onBackPressed();
	}
}
