/*
 * Shows one class's home screen. The title, school id and class id arrive as intent extras, and
 * each tile click forwards those ids to another screen. A drop-down menu offers publishing,
 * inviting parents or teachers (by typed number or by contact pick), creating a class and renaming
 * this one. A contact pick returns through onActivityResult, which looks up a phone number and
 * passes it to doInvite along with the role held in addtype. The create and rename dialogs share
 * the dialog field, and the request callbacks dismiss it when the server answers.
 */
package cc.solbevio.client.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.main.MainProblemTeacherActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.iwaa.CreateClassResult;
import com.drabero.client.bean.serverRetObj.iwaa.SchoolAddUserResult;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.view.EditTextDialog;
import com.drabero.client.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.drabero.client.widget.MenuPopupWindow;
import com.drabero.client.widget.SheetDialogUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import android.widget.Toast;

public class SClassActivity extends BaseActivity implements OnClickListener{

	/**
	 * Extra keys the caller uses to pass the title, school id and class id. The values are read
	 * once, in onCreate.
	 */
	public static final String TITLE = "title";
	public static final String SCHOOLID = "schoolid";
	public static final String CLASSID = "classid";
	private AQuery aq;
	private MenuPopupWindow popup;
	private String titleStr,schoolid,classid;
	/**
	 * Name typed in the rename dialog. It is stored before doChangeRequest runs so the success
	 * callback can put it in the title.
	 */
	private String currentName;
	private TextView title;
	/**
	 * Shared by the create and rename dialogs. Whichever dialog was built last is the one the
	 * request callbacks dismiss.
	 */
	private EditTextDialog dialog;
	/**
	 * Role code sent with a contact-picked invite: 1 for a parent, 2 for a teacher. It is set just
	 * before the contact picker opens, because onActivityResult does not check the request code
	 * and reads the role from this field.
	 */
	private int addtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_class);

		Bundle bundle = this.getIntent().getExtras();

		// Without extras the three strings stay null. With extras, a missing key reads as an empty
		// string.
		if (bundle != null) {

			titleStr = bundle.getString(TITLE, "");
			schoolid = bundle.getString(SCHOOLID, "");
			classid = bundle.getString(CLASSID, "");
		}

		aq = new AQuery(this);

		initDisplay();
	}

	private void initDisplay(){
		aq.id(R.id.back).clickable(true).clicked(this);
		aq.id(R.id.menu).clickable(true).clicked(this);

		title = aq.id(R.id.title).getTextView();
		title.setText(titleStr);
		
		aq.id(R.id.role_two_class).clickable(true).clicked(this);
		aq.id(R.id.role_two_class_member).clickable(true).clicked(this);
		aq.id(R.id.role_two_school_notice).clickable(true).clicked(this);
		aq.id(R.id.role_two_class_notification).clickable(true).clicked(this);
		
		aq.id(R.id.role_two_menu).clickable(true).clicked(this);
		aq.id(R.id.role_two_seatwork).clickable(true).clicked(this);
		aq.id(R.id.role_two_timetable).clickable(true).clicked(this);
		aq.id(R.id.role_two_album).clickable(true).clicked(this);
		aq.id(R.id.role_two_class_apply).clickable(true).clicked(this);
	}

	@Override
	public void onClick(View v) {

		// One SCommonActivity intent is prepared up front for the tiles that share it; back, menu
		// and album ignore it. Each of those tiles sets a title, a numeric type (1 for 班级圈 up to
		// 10 for 班级申请), the usenew flag and the new-prefixed school and class ids.
		Intent intent=new Intent();
		intent.setClass(this, SCommonActivity.class);
		
		switch (v.getId()) {
		case R.id.back:
			
			finish();

			break;

		case R.id.menu:

			showMunu();

			break;

		case R.id.role_two_class:
			
			intent.putExtra("title", "班级圈");
			intent.putExtra("type", 1);
			intent.putExtra("usenew", true);
			intent.putExtra("newschoolid", schoolid);
			intent.putExtra("newclassid", classid);
			startActivity(intent);
			
			break;
			
		case R.id.role_two_class_member:
			
			intent.putExtra("title", "班级成员");
			intent.putExtra("type", 4);
			intent.putExtra("usenew", true);
			intent.putExtra("newschoolid", schoolid);
			intent.putExtra("newclassid", classid);
			startActivity(intent);
			
			break;
	
		case R.id.role_two_school_notice:
			
			intent.putExtra("title", "校园公告");
			intent.putExtra("type", 5);
			intent.putExtra("usenew", true);
			intent.putExtra("newschoolid", schoolid);
			intent.putExtra("newclassid", classid);
			startActivity(intent);
			
			break;
	
		case R.id.role_two_class_notification:
			
			intent.putExtra("title", "班级通知");
			intent.putExtra("type", 6);
			intent.putExtra("usenew", true);
			intent.putExtra("newschoolid", schoolid);
			intent.putExtra("newclassid", classid);
			startActivity(intent);
			
			break;
	
		case R.id.role_two_menu:
			
			intent.putExtra("title", "菜谱");
			intent.putExtra("type", 7);
			intent.putExtra("usenew", true);
			intent.putExtra("newschoolid", schoolid);
			intent.putExtra("newclassid", classid);
			startActivity(intent);
			
			break;
	
		case R.id.role_two_seatwork:
			
			intent.putExtra("title", "课堂作业");
			intent.putExtra("type", 8);
			intent.putExtra("usenew", true);
			intent.putExtra("newschoolid", schoolid);
			intent.putExtra("newclassid", classid);
			startActivity(intent);
			
			break;
	
		case R.id.role_two_timetable:
			
			intent.putExtra("title", "课程表");
			intent.putExtra("type", 9);
			intent.putExtra("usenew", true);
			intent.putExtra("newschoolid", schoolid);
			intent.putExtra("newclassid", classid);
			startActivity(intent);
			
			break;
	
		case R.id.role_two_album:
			
			// The album opens its own screen and passes the ids under plain schoolid and classid
			// keys rather than the new-prefixed ones.
			Intent album=new Intent(this,AlbumActivity.class);
			album.putExtra("title", "班级相册");
			album.putExtra("schoolid", schoolid);
			album.putExtra("classid", classid);
			startActivity(album);
			
			break;
			
		case R.id.role_two_class_apply:
			
			intent.putExtra("title", "班级申请");
			intent.putExtra("type", 10);
			intent.putExtra("usenew", true);
			intent.putExtra("newschoolid", schoolid);
			intent.putExtra("newclassid", classid);
			startActivity(intent);
			
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Builds a new popup on each call. Its listener routes on the clicked view's id and dismisses
	 * the popup after any click, including ids that match no case.
	 */
	private void showMunu() {
		
		String[] names = {"发布动态","邀请家长","邀请老师","修改名称"};
		popup = new MenuPopupWindow(this, names, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.tv_teacher:
					
					SheetDialogUtil.showActionSheetDialog(SClassActivity.this, "请选择邀请老师方式", 
							new String[] { "输入手机号","选择通讯录" }, 
							new OnSheetItemClickListener() {		

								@Override
								public void onClick(int which) {

									// Option 1 opens the typed-number invite screen with add type
									// 2. Option 2 records addtype 2 and opens the system contact
									// picker under request code 1002.
									switch (which) {
									case 1:
									
										Intent inputPhone=new Intent(SClassActivity.this,SInviteActivity.class);
										inputPhone.putExtra(SInviteActivity.ADDTYPE, 2);
										inputPhone.putExtra(SInviteActivity.SCHOOLID, schoolid);
										inputPhone.putExtra(SInviteActivity.CLASSID, classid);
										startActivity(inputPhone);
										
										break;
									case 2:

										addtype = 2;
										
										Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
										startActivityForResult(pick, 1002);
										
										break;
										
									default:
										break;
									}
								}
							});
					
					break;

				case R.id.tv_publish:
					
					// Opens the publish screen on page 0 with this class's ids, and passes the
					// iffinish flag to that screen.
					Intent publish=new Intent(SClassActivity.this,MainProblemTeacherActivity.class);
					publish.putExtra("currentpage", 0);
					publish.putExtra("usenew", true);
					publish.putExtra("newschoolid", schoolid);
					publish.putExtra("newclassid", classid);
					publish.putExtra("iffinish", true);
					startActivity(publish);
					
					break;
					
				case R.id.tv_parent:
					
					SheetDialogUtil.showActionSheetDialog(SClassActivity.this, "请选择邀请家长方式", 
							new String[] { "输入手机号","选择通讯录" }, 
							new OnSheetItemClickListener() {		

								@Override
								public void onClick(int which) {

									// Same flow as the teacher branch, but with role 1 and request
									// code 1001.
									switch (which) {
									case 1:
									
										Intent inputPhone=new Intent(SClassActivity.this,SInviteActivity.class);
										inputPhone.putExtra(SInviteActivity.ADDTYPE, 1);
										inputPhone.putExtra(SInviteActivity.SCHOOLID, schoolid);
										inputPhone.putExtra(SInviteActivity.CLASSID, classid);
										startActivity(inputPhone);
										
										break;
									case 2:

										addtype = 1;
										
										Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
										startActivityForResult(pick, 1001);
										
										break;
										
									default:
										break;
									}
								}
							});
			
					break;
					
				case R.id.tv_create:
					
					dialog = new EditTextDialog(SClassActivity.this, "创建班级", "请输入班级名称", 
							"", new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									// The name is trimmed before sending, and an empty result is
									// still sent.
									doCreateRequest(dialog.editText.getText().toString().trim());
								}
							});
					dialog.show();
					
					break;
					
				case R.id.tv_edit:
					
					// The rename dialog is prefilled with titleStr, the name currently shown.
					dialog = new EditTextDialog(SClassActivity.this, "修改名称", "请输入新名称", 
							"", titleStr, new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									// currentName must be set before the request is sent, because
									// the success callback reads it to update the title.
									currentName = dialog.editText.getText().toString().trim();
									doChangeRequest(schoolid, classid, currentName);
								}
							});
					dialog.show();
					
					break;
					
				default:
					break;
				}
				
				popup.dismiss();
			}
		});
		
		popup.showAsDropDown(aq.id(R.id.menu).getView());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled pick, is ignored. Because the
		// request code is not checked, the role comes from addtype.
		if (resultCode == RESULT_OK) {
			Uri contactData = data.getData();

			// managedQuery hands the cursor's lifecycle to the activity, so c is not closed here.
			Cursor c = managedQuery(contactData, null, null, null, null);

			if (c.moveToFirst()) {
				// The contact's _ID is matched against Phone.CONTACT_ID in the phone query below.
				String id = c.getString(c 
						.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
				String hasPhone = c
						.getString(c 
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));

				String cNumber = "";

				// "1" means the contact has at least one number. Otherwise cNumber stays "" and
				// no invite is sent.
				if (hasPhone.equalsIgnoreCase("1")) {
					Cursor phones = getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = " + id, null, null);
					// When a contact has several numbers, only the first phone row is used.
					phones.moveToFirst();
					cNumber = phones 
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					phones.close();

				}

				String name = c
						.getString(c.getColumnIndex((ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
				
				if (!cNumber.equals("")) {
					doInvite(cNumber,name);
				}
			}
		}
	}
	
	/**
	 * Sends an invite for a picked contact under the role in addtype; for example, addtype 1 is
	 * sent as the string "1". A progress dialog stays up until the server answers.
	 */
	private void doInvite(String cNumber,String name){
		
		weixinDialogInit("邀请中...");

		IwaaApi.schoolAddUser(schoolid, classid, cNumber, name,""+addtype)
		.callback(new AjaxCallback<SchoolAddUserResult>() {

			@Override
			public void callback(String url, SchoolAddUserResult object,AjaxStatus status) {
				
				weixinDialog.cancel();
				
				// When no result is parsed, a toast appears only if the network is down; in any
				// other case the failure shows no message.
				if (this == null || object == null) {
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
				} else {
					// A nonzero status shows the server message, or a failure text when the msg
					// is empty. A zero status shows the success text.
					if (!(object.status == 0)) {

						CommonUtil.toast(Toast.LENGTH_SHORT, (object.msg != null && !object.msg.equals(""))
								? object.msg : "邀请失败");
					} else {
						CommonUtil.toast(Toast.LENGTH_SHORT, "邀请成功");
					}
				}
			}

		}).execute(aq, -1L);
	}
	
	/**
	 * Creates a class in this school. A zero status shows a success toast, a nonzero status shows
	 * the server msg, and the dialog is dismissed in every case, including when no result comes
	 * back.
	 */
	private void doCreateRequest(String text){
		
		IwaaApi.createClass(schoolid, text)
		.callback(new AjaxCallback<CreateClassResult>() {

			@Override
			public void callback(String url, CreateClassResult object,AjaxStatus status) {

				if (object != null && object.status == 0) {

					CommonUtil.toast(Toast.LENGTH_SHORT, "创建成功");
				}

				if (object != null && object.status != 0) {

					CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
				}
				
				dialog.dismiss();
			}

		}).execute(aq, -1L);
	}
	
	/**
	 * The parameters shadow the fields with the same names; the menu handler passes in those
	 * fields.
	 */
	private void doChangeRequest(String schoolid,String classid,String text){
		
		IwaaApi.updateClassName(schoolid,classid, text)
		.callback(new AjaxCallback<BaseResult>() {

			@Override
			public void callback(String url, BaseResult object,AjaxStatus status) {

				if (object != null && object.status == 0) {

					CommonUtil.toast(Toast.LENGTH_SHORT, "修改成功");
					// titleStr is updated too, so the edit dialog prefills the new name.
					titleStr = currentName;
					title.setText(currentName);
				}

				if (object != null && object.status != 0) {

					CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
				}
				
				// The dialog is dismissed whether the rename succeeded, failed or returned
				// nothing.
				dialog.dismiss();
			}

		}).execute(aq, -1L);
	}
}
