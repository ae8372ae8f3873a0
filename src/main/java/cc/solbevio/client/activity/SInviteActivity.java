/*
 * Invites someone to a class from a typed phone number and name. The role code and the school and
 * class ids come from the extras. The header's done button checks the input, then calls the same
 * add-user API that the class screen uses, and closes this screen only on success.
 */
package cc.solbevio.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.iwaa.SchoolAddUserResult;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import android.widget.Toast;

public class SInviteActivity extends BaseActivity {

	public static final String ADDTYPE = "addtype";
	public static final String SCHOOLID = "schoolid";
	public static final String CLASSID = "classid";
	private AQuery aq;
	private EditText phone,name;
	private int addtype;
	private String schoolid,classid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_invite);

		Bundle bundle = this.getIntent().getExtras();
		
		if (bundle != null) {
			// Without extras, addtype stays 0 and both ids stay null.
			addtype = bundle.getInt(ADDTYPE, 0);
			schoolid = bundle.getString(SCHOOLID);
			classid = bundle.getString(CLASSID);
		}
		
		// finish only schedules the screen to close, so the rest of onCreate still runs and builds
		// the views.
		if(addtype==0){
			
			CommonUtil.toast(Toast.LENGTH_SHORT, "没有用户类型");
			finish();
		}
		
		aq = new AQuery(this);

		initDisplay();
	}
	
	private void initDisplay(){
		
		initHander(true, "", 0, cancelListener, "邀请班级学生家长", 0, null, "完成", 0, nextListener);
		
		phone=aq.id(R.id.phone).getEditText();
		name=aq.id(R.id.name).getEditText();
	}
	
	private OnClickListener cancelListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			finish();
		}
	};
	
	private OnClickListener nextListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			String phoneNumber=phone.getText().toString().trim();
			String nameStr=name.getText().toString().trim();
			
			// The checks run in order and stop at the first failure: phone present, phone at least
			// 11 characters (with no upper limit or digit check), name present, name at least 2
			// characters. For example, a 10-character number gets the correct-number toast.
			if (TextUtils.isEmpty(phoneNumber)) {
				
				CommonUtil.toast(Toast.LENGTH_SHORT, "请输入手机号");
				
			} else if (phoneNumber.length()<11) {
				
				CommonUtil.toast(Toast.LENGTH_SHORT, "请输入正确的手机号码");
				
			} else if(TextUtils.isEmpty(nameStr)){
				
				CommonUtil.toast(Toast.LENGTH_SHORT, "请输入用户名");
				
			} else if(nameStr.length()<2){
				
				CommonUtil.toast(Toast.LENGTH_SHORT, "用户名最少两个字符");
				
			} else {

				weixinDialogInit("邀请中...");

				IwaaApi.schoolAddUser(schoolid, classid, phoneNumber, nameStr,""+addtype)
				.callback(new AjaxCallback<SchoolAddUserResult>() {

					@Override
					public void callback(String url, SchoolAddUserResult object,AjaxStatus status) {
						
						cancelWeiXinDialog();
						
						if (this == null || object == null) {
							if (!SystemInfoUtil.isNetworkAvailable()) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							}
						} else {
							// On failure the screen stays open so the input can be corrected; only
							// success closes it.
							if (!(object.status == 0)) {
								if (object.msg != null && !object.msg.equals("")) {
									CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
								} else {
									CommonUtil.toast(Toast.LENGTH_SHORT, "邀请失败");
								}
							} else {
								CommonUtil.toast(Toast.LENGTH_SHORT, "邀请成功");
								finish();
							}
						}
					}

				}).execute(aq, -1L);
			}
		}
	};
}
