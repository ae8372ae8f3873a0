/*
 * Login screen that checks a user name and password locally, sends them through IwaaApi.login, and
 * on success copies the returned profile into GlobalConstants and the "runtime" SharedPreferences
 * before opening MainActivity and closing itself. The login callback also sets the push alias and
 * tags and posts a LoginEvent for other subscribers. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy, and a LoginFinishEvent received in between closes it.
 * Separate buttons open the two registration screens and the UserRegditActivity screen.
 */
package cc.solbevio.client.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.solbevio.client.R;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.me.UserRegditActivity;
import com.drabero.client.activity.me.UserRegisterActivity;
import com.drabero.client.bean.serverRetObj.MsbUserLoginResult;
import com.drabero.client.bean.serverRetObj.RefreshControl;
import com.drabero.client.bean.serverRetObj.UserQQ;
import com.drabero.client.event.LoginEvent;
import com.drabero.client.event.LoginFinishEvent;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.utils.StatUtil;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;
import android.widget.Toast;

public class SUserLoginActivity extends BaseActivity{

    private AQuery aq;

    TextView regditView;

    EditText usernameView,pwdView;

    private String username,password;

    private static final String SCOPE = "all";

    private BaseProtocol<MsbUserLoginResult> request;

    LinearLayout ll_qq;
    TextView  tv_qq;

    UserQQ userqq;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.suser_loginnophone);
        aq = new AQuery(this);
        EventBus.getDefault().register(this);
        initDisplay();

    }

    /**
     * Set to true when either register button is tapped; nothing in this file sets it back to
     * false.
     */
    boolean isClickTag=false;//点击注册后为true

    TextView loginView =null;
    TextView registerViewParent = null;
    TextView registerViewKindergarten = null;
    private void initDisplay(){
        // Builds the header with a cancel action bound to cancelListener, which simply finishes
        // the screen; the other action slots get no listener.
        initHander(false, "取消", 0, cancelListener,"使用手机登录", 0, null,"", 0, null);
        loginView = aq.id(R.id.login).getTextView();
        registerViewParent = aq.id(R.id.register_parent).getTextView();
        registerViewKindergarten = aq.id(R.id.register_kindergarten).getTextView();
        regditView =aq.id(R.id.regdit).getTextView();
        tv_qq=aq.id(R.id.tv_qq).getTextView();
        ll_qq=(LinearLayout) aq.id(R.id.ll_qq).getView();
        regditView.setOnClickListener(regditListener);
        usernameView = aq.id(R.id.username).getEditText();
        pwdView = aq.id(R.id.pwd).getEditText();
        loginView.setOnClickListener(loginListener);
        registerViewParent.setOnClickListener(registerListener);
        registerViewKindergarten.setOnClickListener(registerListener);
        // Tapping the background container dismisses the soft keyboard.
        aq.id(R.id.rl_container).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMode();
            }
        });

    }
    public OnClickListener cancelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    public  OnClickListener loginListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the fields first means a failed validation leaves both empty rather than
            // holding values from an earlier attempt.
            hideInputMode();
            username="";
            password="";
            // Collects one message per problem, each ending in a newline; the toast drops the last
            // character, which is that trailing newline. For example, an empty name and a
            // 4-character password give "请输入用户名\n密码不能小于6位\n", shown as two lines with no blank
            // line at the end.
            StringBuffer alterText=new StringBuffer("");

            valideValue(usernameView.getText().toString().trim(),"用户名",alterText);
            valideValue(pwdView.getText().toString().trim(),"密码",alterText);
            if(!"".equals(alterText.toString())){
                CommonUtil.toast(Toast.LENGTH_SHORT,alterText.toString().substring(0,alterText.toString().length()-1));
            }else{
                password=pwdView.getText().toString().trim();
                username=usernameView.getText().toString().trim();
                loginData(username,password);
            }
        }
    };

    /**
     * Builds the request, attaches the callback, shows the progress dialog and only then executes,
     * so the dialog is already showing when the callback closes it.
     */
    private void loginData(String phone, String pwd){
        request = IwaaApi.login(phone,pwd);
        request.callback(new AjaxCallback<MsbUserLoginResult>() {
            @Override
            public void callback(String url, MsbUserLoginResult object, AjaxStatus status) {
                // The dialog is cancelled before any other step so that it closes on every
                // outcome, including the early returns below.
                weixinDialog.cancel();
                if (this == null || object==null) {
                    // A missing result shows a message only when the network is unavailable; any
                    // other failure returns without feedback.
                    if(!SystemInfoUtil.isNetworkAvailable()){
                        CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                    }
                    return;
                }
                // A non-zero status is a rejection from the server, and its msg is shown to the
                // user.
                if(object.status!=0){
                    CommonUtil.toast(Toast.LENGTH_SHORT, "登录失败: "+object.msg);
                    return;
                }
                // The profile is copied into process-wide globals so that other screens can read
                // it without another request.
                GlobalConstants.userid = object.userid;
                GlobalConstants.usertype = object.usertype;
                GlobalConstants.icon = object.icon;
                GlobalConstants.school = object.school;
                GlobalConstants.schooltype = object.schooltype;
                GlobalConstants.grade = object.grade;
                GlobalConstants.province = object.local==null?"":object.local.province;
                GlobalConstants.city = object.local==null?"":object.local.city;
                GlobalConstants.usercateid=object.cateid;
                GlobalConstants.ischeck=object.ischeck;
                GlobalConstants.nickname = object.nickname;
                GlobalConstants.schooltype=object.schooltype;
                GlobalConstants.uschoolid=object.uschoolid;
                GlobalConstants.schoolname=object.schoolname;
                GlobalConstants.classid=object.classid;
                GlobalConstants.classname=object.classname;
                // The stored number comes from the input field at callback time, not from the
                // phone argument passed to loginData.
                GlobalConstants.number=usernameView.getText().toString().trim();

                // The same profile is written to "runtime" preferences so that it outlasts the
                // process; commit writes synchronously on the UI thread.
                SharedPreferences sp= AQUtility.getContext().getSharedPreferences("runtime",Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("userid", GlobalConstants.userid);
                edit.putInt("usertype", GlobalConstants.usertype);
                edit.putString("userphone", usernameView.getText().toString().trim());
                edit.putString("usericon", object.icon);
                edit.putString("nickname", object.nickname);
                edit.putString("school", object.school);
                edit.putInt("schooltype", object.schooltype);
                edit.putString("uschoolid", object.uschoolid);
                edit.putString("schoolname",object.schoolname);
                edit.putString("classid", object.classid);
                edit.putString("classname",object.classname);
                edit.putString("grade", object.grade);
                edit.putBoolean("ischeck",object.ischeck);
                edit.putString("province", object.local==null?"":object.local.province);
                edit.putString("city", object.local==null?"":object.local.city);
                edit.putInt("usercateid", object.cateid);
                edit.commit();
                // With notifications on, the user id becomes the push alias and the tags are built
                // from school and class. For uschoolid "12", schooltype 2 and classid "34", the
                // set is {"12", "12_2", "34"}; the second "12_2" add is absorbed by the HashSet.
                if(GlobalConstants.notify_off == 0){
                    Set tags = new HashSet<String>();
                    if(!TextUtils.isEmpty(GlobalConstants.uschoolid)) {
                        tags.add(GlobalConstants.uschoolid);
                        tags.add(GlobalConstants.uschoolid + "_" + GlobalConstants.schooltype);
                    }
                    if(!TextUtils.isEmpty(GlobalConstants.classid)) {
                        tags.add(GlobalConstants.classid);
                        if(!TextUtils.isEmpty(GlobalConstants.uschoolid)) {
                            tags.add(GlobalConstants.uschoolid + "_" + GlobalConstants.schooltype);
                        }
                    }
                    JPushInterface.setAliasAndTags(SUserLoginActivity.this, GlobalConstants.userid, tags, null);
                }else{
                    // With notifications off, the alias is set to an empty string with an empty
                    // tag set.
                    Set tags = new HashSet<String>();
                    JPushInterface.setAliasAndTags(SUserLoginActivity.this, "", tags, null);
                }

                CommonUtil.toast(Toast.LENGTH_SHORT,"登录成功");
                // LoginEvent is posted before navigating, so subscribers update while this screen
                // is still open.
                EventBus.getDefault().post(new LoginEvent());
                Intent intent = new Intent();
                intent.setClass(SUserLoginActivity.this, MainActivity.class);
                // CLEAR_TOP reuses an existing MainActivity and removes the activities above it;
                // the RefreshControl extra tells it what to refresh.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("mainRefresh", new RefreshControl(4,true,true,false,false,true));
                startActivity(intent);
                finish();
            }
        });
        weixinDialogInit("正在处理中...");
        request.execute(aq,-1l);
    }

    public OnClickListener regditListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens UserRegditActivity with the same slide-left transition that the register
            // buttons use.
            startActivity(new Intent(SUserLoginActivity.this,UserRegditActivity.class));
            overridePendingTransition(R.anim.activity_in_slide_left,R.anim.activity_out_slide_left);
        }
    };

    /**
     * 用户名密码验证
     * @param value
     * @param msg
     */
    public void valideValue(String value,String msg,StringBuffer alterText){
        //关键字段验证
        if(value==null||"".equals(value)){
            // An empty value gets only a prompt to fill it in; the length checks run only when
            // something was entered.
            alterText.append("请输入"+msg+"\n");
        }else{//第一个各个不能为空字段验证通过后才会执行后面的
            // Only the field labelled "密码" is length-checked, and 6 to 16 characters are allowed
            // inclusive. For example, 5 characters fail the lower check, 17 fail the upper check,
            // and 16 pass.
            if(msg.equals("密码") && (value.length() < 6)){
                alterText.append(msg+"不能小于6位\n");
            }else if(msg.equals("密码") && (value.length() > 16)){
                alterText.append(msg+"不能大于16位\n");

            }
        }
    }
    public  OnClickListener registerListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both register buttons share this listener, so the view id picks the target: the
            // parent button opens UserRegisterActivity and the kindergarten button opens
            // SchoolUserRegisterActivity.
            switch (v.getId()){
                case R.id.register_parent:
                    isClickTag = true;
                    Intent intent=new Intent(SUserLoginActivity.this,UserRegisterActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in_slide_left,R.anim.activity_out_slide_left);

                    break;
                case R.id.register_kindergarten:
                    isClickTag = true;
                    Intent intent2=new Intent(SUserLoginActivity.this,SchoolUserRegisterActivity.class);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.activity_in_slide_left,R.anim.activity_out_slide_left);

                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering here matches the register call in onCreate, so no further events reach a
        // destroyed activity.
        isRunning = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // StatUtil gets paired pause and resume calls so that it can track the time spent on this
        // screen.
        StatUtil.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        StatUtil.onResume(this);
    }

    /**
     * EventBus delivers this event on the main thread, so another screen can close this one once a
     * login flow elsewhere has finished.
     */
    public void onEventMainThread(LoginFinishEvent event) {
        finish();
    }
}
