/*
 * Android fragment for a kindergarten home screen. Which panel and which entries it shows depend
 * on the static GlobalConstants.schooltype and classid. On resume, and on two EventBus events,
 * initData fetches the class detail from the server. showData then overwrites those globals, saves
 * them to the "runtime" SharedPreferences, resets the JPush tags, re-runs initDisplay and fills
 * the unread badges. Clicks open SCommonActivity with a numeric type, or a menu popup that invites
 * people, creates or renames a class or leaves it. Successful create or exit relaunches
 * MainActivity.
 */
package cc.solbevio.client.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.AlbumActivity;
import cc.solbevio.client.activity.SCommonActivity;
import cc.solbevio.client.activity.SInviteActivity;
import cc.solbevio.client.activity.SearchActivity;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.main.MainProblemTeacherActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.RefreshControl;
import com.drabero.client.bean.serverRetObj.iwaa.ClassDetailResult;
import com.drabero.client.bean.serverRetObj.iwaa.CreateClassResult;
import com.drabero.client.bean.serverRetObj.iwaa.SchoolAddUserResult;
import com.drabero.client.event.FeedCountEvent;
import com.drabero.client.event.LoginEvent;
import com.drabero.client.event.LoginOutEvent;
import com.drabero.client.event.RefreshSchoolEvent;
import com.drabero.client.fragment.BaseFragment;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.view.EditTextDialog;
import com.drabero.client.widget.ActionSheetDialog;
import com.drabero.client.widget.AlertDialog;
import com.drabero.client.widget.MenuPopupWindow;
import com.drabero.client.widget.SheetDialogUtil;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SharedPreferencesUtil;
import com.drabero.framework.util.SystemInfoUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;
import android.widget.Toast;

/**
 * The fragment is its own OnClickListener, so every view registered with clicked(this) in
 * initDisplay is routed through the single onClick switch on the view id.
 */
public class SKinderGartenFragment extends BaseFragment implements OnClickListener{

	private AQuery aq;
	private EditTextDialog dialog;
	private MenuPopupWindow popup;
	/**
	 * Replaced by a new request object on every initData call; only the latest one is kept.
	 */
	BaseProtocol<ClassDetailResult> classReauest;
	private TextView title;
	/**
	 * Set by the rename dialog and read later in the doChangeRequest callback, which applies it to
	 * the title and to the globals.
	 */
	private String currentName;
	/**
	 * Set just before the contact picker starts and read in doInvite after onActivityResult,
	 * because the picked contact arrives in a later callback. It is sent to the server as the
	 * string "1" or "2".
	 */
	private int addtype;//1==parent,2==teacher
	private int resumeCount;
	/**
	 * Set by RefreshSchoolEvent and cleared in showData after LoginEvent is posted, so each such
	 * event causes exactly one LoginEvent.
	 */
	private boolean refreshEvent = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view =inflater.inflate(R.layout.fragment_kindergarten, container,false);
		aq = new AQuery(view);

		initDisplay();

		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration spans onCreate to onDestroy, so the onEventMainThread handlers fire for the
		// fragment's whole lifetime, not just while it is resumed.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);   
	}
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);  
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the badges and role after returning from any
		// activity this fragment started.
		initData();
	}
	
	@Override
	protected void initDisplay() {
		title = aq.id(R.id.title).getTextView();
		title.setText(GlobalConstants.schoolname);
		aq.id(R.id.menu).visible().clickable(true).clicked(this);

		// The menu is hidden only for a user without a class whose schooltype is not 3; type 3
		// keeps the menu even without a class.
		if(GlobalConstants.schooltype!=3 && TextUtils.isEmpty(GlobalConstants.classid)){
			aq.id(R.id.menu).gone();
		}

		// Title precedence: schoolname by default, then the fixed fallback when there is no class,
		// then classname when both class fields are set. Type 3 always keeps schoolname.
		if(GlobalConstants.schooltype!=3 && TextUtils.isEmpty(GlobalConstants.classid)){
			title.setText("幼儿园");
		}
		if(!TextUtils.isEmpty(GlobalConstants.classid) && !TextUtils.isEmpty(GlobalConstants.classname) && GlobalConstants.schooltype!=3){
			title.setText(GlobalConstants.classname);
		}
		// An unlisted schooltype hits default and leaves the panels as the layout or a previous
		// call left them.
		switch(GlobalConstants.schooltype){
		case 0:
			aq.id(R.id.role1).gone();
			aq.id(R.id.role2).gone();
			aq.id(R.id.norole).visible();
			aq.id(R.id.select).text("点击加入一个班级").clickable(true).clicked(this);
			break;
		case 2:
			if(TextUtils.isEmpty(GlobalConstants.classid)){
				aq.id(R.id.role1).gone();
				aq.id(R.id.role2).gone();
				aq.id(R.id.norole).visible();
				// For type 2 without a class, the same select view creates a class instead of
				// searching for one; see the R.id.select case in onClick.
				aq.id(R.id.select).text("点击创建一个班级").clickable(true).clicked(this);
			}else{
				aq.id(R.id.norole).gone();
				aq.id(R.id.role1).gone();
				aq.id(R.id.role2).visible();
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
			break;
		case 1:
			if(TextUtils.isEmpty(GlobalConstants.classid)){
				aq.id(R.id.norole).visible();
				aq.id(R.id.role1).gone();
				aq.id(R.id.role2).gone();
				aq.id(R.id.select).text("点击加入一个班级").clickable(true).clicked(this);
			}else{
				aq.id(R.id.norole).gone();
				aq.id(R.id.role1).gone();
				aq.id(R.id.role2).visible();
				aq.id(R.id.role_two_album).clickable(true).clicked(this);
				aq.id(R.id.role_two_class).clickable(true).clicked(this);
				aq.id(R.id.role_two_class_member).clickable(true).clicked(this);
				aq.id(R.id.role_two_school_notice).clickable(true).clicked(this);
				aq.id(R.id.role_two_class_notification).clickable(true).clicked(this);
				aq.id(R.id.role_two_menu).clickable(true).clicked(this);
				aq.id(R.id.role_two_seatwork).clickable(true).clicked(this);
				aq.id(R.id.role_two_timetable).clickable(true).clicked(this);
				// Type 1 shares the role2 panel with type 2 but has the class-apply entry hidden,
				// so only type 2 can open it.
				aq.id(R.id.role_two_class_apply).gone();
			}
			break;
		case 3:
			aq.id(R.id.norole).gone();
			aq.id(R.id.role2).gone();
			aq.id(R.id.role1).visible();
			aq.id(R.id.role_one_class).clickable(true).clicked(this);
			aq.id(R.id.role_one_teacher).clickable(true).clicked(this);
			aq.id(R.id.role_one_all_class).clickable(true).clicked(this);
			aq.id(R.id.role_one_album).clickable(true).clicked(this);
			break;
		default:
			break;
		}
	}

	private void initData() {
		// Null or empty ids are replaced by "" so the request always receives non-null parameters.
		classReauest = IwaaApi.classDetail(TextUtils.isEmpty(GlobalConstants.uschoolid)?"":GlobalConstants.uschoolid, TextUtils.isEmpty(GlobalConstants.classid)?"":GlobalConstants.classid);
		classReauest.callback(new AjaxCallback<ClassDetailResult>(){
			@Override
			public void callback(String url, ClassDetailResult object,
					AjaxStatus status) {
				// A null response or non-zero status is ignored, and the screen keeps showing the
				// previous state.
				if(object != null){
					if(object.status==0){
						showData(object);
					}
				}
			}
		});
		classReauest.execute(aq,-1L);
	}

	private void showData(ClassDetailResult object) {
		// The server response is authoritative: all five globals are overwritten and then saved
		// under the same key names. commit() writes synchronously before the push tags are
		// computed.
		GlobalConstants.schooltype = object.usertype;
		GlobalConstants.uschoolid = object.schoolid;
		GlobalConstants.schoolname = object.schoolname;
		GlobalConstants.classid = object.classid;
		GlobalConstants.classname = object.classname;
		SharedPreferences.Editor edit = AQUtility.getContext().getSharedPreferences("runtime", Context.MODE_PRIVATE).edit();
		edit.putInt("schooltype", GlobalConstants.schooltype);
		edit.putString("uschoolid", GlobalConstants.uschoolid);
		edit.putString("schoolname", GlobalConstants.schoolname);
		edit.putString("classid", GlobalConstants.classid);
		edit.putString("classname", GlobalConstants.classname);
		edit.commit();

		// push tags follow the current school and class, cleared when notifications are off
		if(GlobalConstants.notify_off==0){
			// Example: school "S", type 2, class "C" gives {"S","S_2","C"}. The class branch
			// re-adds "S_2", which the HashSet ignores as a duplicate.
			Set<String> set = new HashSet<String>();
			if(!TextUtils.isEmpty(GlobalConstants.uschoolid)){
				set.add(GlobalConstants.uschoolid);
				set.add(GlobalConstants.uschoolid+"_"+GlobalConstants.schooltype);
			}
			if(!TextUtils.isEmpty(GlobalConstants.classid)){
				set.add(GlobalConstants.classid);
				set.add(GlobalConstants.uschoolid+"_"+GlobalConstants.schooltype);
			}
			JPushInterface.setAliasAndTags(getActivity(), GlobalConstants.userid,set,null);
		}else{
			Set<String> set = new HashSet<String>();
			// With notifications off, the alias is set to "" and the tag set is empty.
			JPushInterface.setAliasAndTags(getActivity(), "",set,null);
		}

		// Must run after the globals are updated, because the new schooltype or classid may switch
		// which panel is visible.
		initDisplay();
		
		if(refreshEvent){
			EventBus.getDefault().post(new LoginEvent());
			refreshEvent = false;
		}

		// Types 1 and 2 share the role2 badge views, type 3 uses role1. Other types get no badges.
		switch(GlobalConstants.schooltype){
		case 1:
		case 2:
			setUnreadCount(aq.id(R.id.role_two_class_unread),object.urall);
			setUnreadCount(aq.id(R.id.role_two_class_member_unread),object.uruser);
			setUnreadCount(aq.id(R.id.role_two_school_notice_unread),object.urpubnotice);
			setUnreadCount(aq.id(R.id.role_two_class_notification_unread),object.urnotice);
			setUnreadCount(aq.id(R.id.role_two_menu_unread),object.urmenu);
			setUnreadCount(aq.id(R.id.role_two_seatwork_unread),object.urhomework);
			setUnreadCount(aq.id(R.id.role_two_class_apply_unread),object.urauthuser);
			setUnreadCount(aq.id(R.id.role_two_timetable_unread),object.urcourse);
			break;
		case 3:
			setUnreadCount(aq.id(R.id.role_one_class_unread),object.urall);
			setUnreadCount(aq.id(R.id.role_one_all_class_unread),object.urclass);
			setUnreadCount(aq.id(R.id.role_one_teacher_unread),object.uruser);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A single SCommonActivity intent is prepared up front. The entry cases differ only by
		// title and by the type extra, numbered 1 to 10. Cases that start other activities simply
		// discard it.
		Intent intent = new Intent();
		intent.setClass(getActivity(), SCommonActivity.class);
		switch(v.getId()){
		case R.id.menu:
			showMunu();
			break;
		case R.id.select:
			// Every type except 2 goes to SearchActivity to join a class; type 2 gets a dialog to
			// create one.
			if(GlobalConstants.schooltype!=2){
				Intent join = new Intent(getActivity(),SearchActivity.class);
				startActivity(join);
			}else{
				dialog = new EditTextDialog(getActivity(), "创建班级", "请输入班级名称", "", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The name is trimmed before sending. The listener reads the dialog field,
						// which points at the dialog created just above.
						doCreateRequest(dialog.editText.getText().toString().trim());
					}
				});
				dialog.show();
			}
			break;
		case R.id.role_one_class:
		case R.id.role_two_class:
			intent.putExtra("title", "班级圈");
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.role_one_teacher:
			intent.putExtra("title", "全部老师");
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.role_one_all_class:
			intent.putExtra("title", "全部班级");
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case R.id.role_one_album:
		case R.id.role_two_album:
			// The album receives the school and class ids directly instead of a type code.
			Intent album = new Intent(getActivity(), AlbumActivity.class);
			album.putExtra("title", "班级相册");
			album.putExtra("schoolid", GlobalConstants.uschoolid);
			album.putExtra("classid", GlobalConstants.classid);
			startActivity(album);
			break;
		case R.id.role_two_class_member:
			intent.putExtra("title", "班级成员");
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		case R.id.role_two_school_notice:
			intent.putExtra("title", "校园公告");
			intent.putExtra("type", 5);
			startActivity(intent);
			break;
		case R.id.role_two_class_notification:
			intent.putExtra("title", "班级通知");
			intent.putExtra("type", 6);
			startActivity(intent);
			break;
		case R.id.role_two_menu:
			intent.putExtra("title", "菜谱");
			intent.putExtra("type", 7);
			startActivity(intent);
			break;
		case R.id.role_two_seatwork:
			intent.putExtra("title", "课堂作业");
			intent.putExtra("type", 8);
			startActivity(intent);
			break;
		case R.id.role_two_timetable:
			intent.putExtra("title", "课程表");
			intent.putExtra("type", 9);
			startActivity(intent);
			break;
		case R.id.role_two_class_apply:
			intent.putExtra("title", "班级申请");
			intent.putExtra("type", 10);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Menu entries depend on schooltype; for any other value names stays null. Item clicks are
	 * dispatched by the view ids of the popup entries, not by position.
	 */
	private void showMunu() {
		String[] names = null;
		if(GlobalConstants.schooltype==1){
			names = new String[]{"发布动态","邀请家长","退出班级"};
		}else if(GlobalConstants.schooltype==2){
			names = new String[]{"发布动态","邀请家长","邀请老师","修改名称","退出班级"};
		}else if(GlobalConstants.schooltype==3){
			names = new String[]{"发布动态","邀请老师","创建班级","修改名称"};
		}
		popup = new MenuPopupWindow(getActivity(),names, new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.tv_teacher:
					// Sheet item 1 opens manual phone entry in SInviteActivity and item 2 opens
					// the system contact picker. Both pass addtype 2 here and 1 in the parent
					// branch.
					SheetDialogUtil.showActionSheetDialog(getActivity(), "请选择邀请老师方式", new String[]{"输入手机号","选择通讯录"}, 
							new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							switch (which) {
							case 1:
								Intent inputPhone = new Intent(getActivity(),SInviteActivity.class);
								inputPhone.putExtra("addtype", 2);
								inputPhone.putExtra("schoolid", GlobalConstants.uschoolid);
								inputPhone.putExtra("classid", GlobalConstants.classid);
								startActivity(inputPhone);
								break;
							case 2:
								// Has to be set before startActivityForResult, since
								// onActivityResult does not check the request code and relies on
								// this field to tell teacher (1002) from parent (1001).
								addtype = 2;
								Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);                       
								startActivityForResult(pick, 1002);
								break;
							}
						}
					});
					break;
				case R.id.tv_publish:
					Intent publish = new Intent(getActivity(),MainProblemTeacherActivity.class);
					publish.putExtra("currentpage", 0);
					publish.putExtra("iffinish", true);
					startActivity(publish);
					break;
				case R.id.tv_parent:
					SheetDialogUtil.showActionSheetDialog(getActivity(), "请选择邀请家长方式", new String[]{"输入手机号","选择通讯录"}, 
							new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							switch (which) {
							case 1:
								Intent inputPhone = new Intent(getActivity(),SInviteActivity.class);
								inputPhone.putExtra("addtype", 1);
								inputPhone.putExtra("schoolid", GlobalConstants.uschoolid);
								inputPhone.putExtra("classid", GlobalConstants.classid);
								startActivity(inputPhone);
								break;
							case 2:
								addtype = 1;
								Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);                       
								startActivityForResult(pick, 1001);
								break;
							}

						}
					});
					break;
				case R.id.tv_create:
					dialog = new EditTextDialog(getActivity(), "创建班级", "请输入班级名称", "", new OnClickListener() {
						@Override
						public void onClick(View v) {
							doCreateRequest(dialog.editText.getText().toString().trim());
						}
					});
					dialog.show();
					break;
				case R.id.tv_edit:
					// The dialog is prefilled with the school name when there is no class,
					// otherwise with the class name. This matches which one doChangeRequest
					// renames.
					dialog = new EditTextDialog(getActivity(), "修改名称", "请输入新名称", "", TextUtils.isEmpty(GlobalConstants.classid) ? GlobalConstants.schoolname : GlobalConstants.classname, new OnClickListener() {
						@Override
						public void onClick(View v) {
							currentName = dialog.editText.getText().toString().trim();
							// With no class, an empty classid is sent and the school is renamed;
							// otherwise the current class is renamed.
							if(TextUtils.isEmpty(GlobalConstants.classid)){
								doChangeRequest(GlobalConstants.uschoolid,"",currentName);
							}else{
								doChangeRequest(GlobalConstants.uschoolid,GlobalConstants.classid,currentName);
							}
						}
					});
					dialog.show();
					break;
				case R.id.tv_exit:
					// This local AlertDialog shadows the dialog field only within this case.
					AlertDialog dialog = new AlertDialog(getActivity()).builder();
					dialog.setMsg("确定退出班级？");
					dialog.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							doRemoveClassUser(GlobalConstants.userid);
						}
					});
					dialog.setNegativeButton("取消", null);
					dialog.show();
					break;
				}
				// The popup closes after any item click, including those that go on to open a
				// sheet or dialog.
				popup.dismiss();
			}
		});
		popup.showAsDropDown(aq.id(R.id.menu).getView());
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {  

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {  
			Uri contactData = data.getData();  
			Cursor c = getActivity().managedQuery(contactData, null, null, null, null);  
			if(c.moveToFirst()){  
				String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));  
				String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)); 
				String cNumber = "";
				if (hasPhone.equalsIgnoreCase("1")) {  
					Cursor phones = getActivity().getContentResolver().query( 
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,  
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = ?", new String[]{id}, null);  
					phones.moveToFirst();  
					// "data1" is the column behind ContactsContract's Phone.NUMBER, so this reads
					// the phone number of the first matching row.
					cNumber = phones.getString(phones.getColumnIndex("data1"));  
					phones.close();
					
				}
				String name=c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)); 
				if(!cNumber.equals("")){
					doInvite(cNumber, name);
				}
			}  

		} 
	}
	/**
	 * Shows a progress dialog that is cancelled on every callback. A non-zero status toasts the
	 * server message, or a default text when the message is empty. A null response toasts only
	 * when the network is unavailable.
	 */
	private void doInvite(String cNumber, String name) {
		weixinDialogInit("邀请中...");
		IwaaApi.schoolAddUser(GlobalConstants.uschoolid, GlobalConstants.classid, cNumber,name, addtype+"").callback(new AjaxCallback<SchoolAddUserResult>() {
			@Override
			public void callback(String url, SchoolAddUserResult object, AjaxStatus status) {
				weixinDialog.cancel();
				if(this!=null && object !=null){
					if(object.status!=0){
						CommonUtil.toast(Toast.LENGTH_SHORT,(object.msg!=null && !object.msg.equals("")) ? object.msg : "邀请失败");
					}else{
						CommonUtil.toast(Toast.LENGTH_SHORT,"邀请成功");
					}
				}else{
					if(!SystemInfoUtil.isNetworkAvailable()){
						CommonUtil.toast(Toast.LENGTH_SHORT,"无网络连接");
					}
				}
			}

		}).execute(aq,-1L);
	}
	/**
	 * The name is final because the callback stores it as the new class name. After a success, a
	 * non-type-3 user makes the new class current: saved, LoginEvent posted and MainActivity
	 * relaunched. A type-3 user just gets a toast. The dialog is dismissed in every outcome,
	 * including a null response.
	 */
	private void doCreateRequest(final String text) {
		IwaaApi.createClass(GlobalConstants.uschoolid, text).callback(new AjaxCallback<CreateClassResult>() {
			@Override
			public void callback(String url,CreateClassResult object,AjaxStatus status) {
				if(object != null){
					if(object.status==0){
						if(GlobalConstants.schooltype!=3){
							GlobalConstants.classid = object.classid;
							GlobalConstants.classname = text;
							EventBus.getDefault().post(new LoginEvent());
							SharedPreferences.Editor edit = AQUtility.getContext().getSharedPreferences("runtime", Context.MODE_PRIVATE).edit();
							edit.putString("classid", GlobalConstants.classid);
							edit.putString("classname", GlobalConstants.classname);
							edit.commit();
							
							if(MainActivity.getMainActivity() != null){
								// The cached fragment references in MainActivity are nulled before
								// the relaunch. The CLEAR_TOP intent then returns to MainActivity
								// with the RefreshControl extra.
								MainActivity.getMainActivity().kinderGartenFragment = null;
								MainActivity.getMainActivity().mMeFragment = null;
							}
							Intent intent = new Intent();
							intent.setClass(getActivity(), MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("mainRefresh", new RefreshControl(2,false,false,false,false,false));
							startActivity(intent);
						}
						CommonUtil.toast(Toast.LENGTH_SHORT,"创建成功");
					}
				}
				if(object != null && object.status!=0 ){
					CommonUtil.toast(Toast.LENGTH_SHORT,object.msg);
				}
				dialog.dismiss();
			}
		}).execute(aq,-1L);
	}
	/**
	 * On success the title takes currentName. Whether the school or the class name is updated
	 * depends on GlobalConstants.classid at callback time. The value is saved under the same
	 * "runtime" keys that showData writes.
	 */
	private void doChangeRequest(final String schoolid,final String classid,final String text) {
		IwaaApi.updateClassName(schoolid, classid, text).callback(new AjaxCallback<BaseResult>() {
			@Override
			public void callback(String url,BaseResult object,AjaxStatus status) {
				if(object != null){
					if(object.status==0){
						CommonUtil.toast(Toast.LENGTH_SHORT,"修改成功");
						title.setText(currentName);
						if(TextUtils.isEmpty(GlobalConstants.classid)){
						GlobalConstants.schoolname = currentName;
						SharedPreferencesUtil.setString("runtime", "schoolname", currentName);
						}else{
							GlobalConstants.classname = currentName;
							SharedPreferencesUtil.setString("runtime", "classname", currentName);
						}
					}
				}
				if(object != null && object.status!=0 ){
					CommonUtil.toast(Toast.LENGTH_SHORT,object.msg);
				}
				dialog.dismiss();
			}
		}).execute(aq,-1L);
	}


	/**
	 * A count of zero hides the badge. Counts up to 99 show the number on one background; from 100
	 * up it shows "99+" on another, e.g. 150 gives "99+".
	 */
	private void setUnreadCount(AQuery text, int count) {
		if(count != 0){
			if(count < 100){
				text.text(String.valueOf(count)).visibility(View.VISIBLE).background(R.drawable.iv_self_count_bg);
			}else{
				text.text(String.valueOf("99+")).visibility(View.VISIBLE).background(R.drawable.iv_self_count);
			}
		}else{
			text.visibility(View.GONE);
		} 
	}
	/**
	 * Called with the current user's own id from the exit confirmation. On success the class
	 * globals and saved keys are cleared, LoginEvent and LoginOutEvent are posted, push tags are
	 * recomputed and MainActivity is relaunched. A non-zero status toasts the server message; a
	 * null response does nothing.
	 */
	private void doRemoveClassUser(String removeid) {
		IwaaApi.rmClassUser(GlobalConstants.uschoolid, GlobalConstants.classid, removeid).callback(new AjaxCallback<BaseResult>() {
			@Override
			public void callback(String url, BaseResult object,AjaxStatus status) {
				if(object!=null){
					if(object.status==0){
						GlobalConstants.classid = "";
						GlobalConstants.classname = "";
						EventBus.getDefault().post(new LoginEvent());
						EventBus.getDefault().post(new LoginOutEvent());
						SharedPreferences.Editor edit = AQUtility.getContext().getSharedPreferences("runtime", Context.MODE_PRIVATE).edit();
						edit.remove("classid");
						edit.remove("classname");
						edit.commit();
						
						// classid was cleared above, so only the school tags remain. For school
						// "S" with type 1, the set is {"S","S_1"}.
						if(GlobalConstants.notify_off==0){
							Set<String> set = new HashSet<String>();
							if(!TextUtils.isEmpty(GlobalConstants.uschoolid)){
								set.add(GlobalConstants.uschoolid);
								set.add(GlobalConstants.uschoolid+"_"+GlobalConstants.schooltype);
							}
							if(!TextUtils.isEmpty(GlobalConstants.classid)){
								set.add(GlobalConstants.classid);
								set.add(GlobalConstants.uschoolid+"_"+GlobalConstants.schooltype);
							}
							JPushInterface.setAliasAndTags(getActivity(), GlobalConstants.userid,set,null);
						}else{
							Set<String> set = new HashSet<String>();
							JPushInterface.setAliasAndTags(getActivity(), "",set,null);
						}


						if(MainActivity.getMainActivity() != null){
							MainActivity.getMainActivity().kinderGartenFragment = null;
							MainActivity.getMainActivity().mMeFragment = null;
						}
						Intent intent = new Intent();
						intent.setClass(getActivity(), MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// These RefreshControl flags differ from the ones used after creating a
						// class.
						intent.putExtra("mainRefresh", new RefreshControl(1,true,true,false,false,true));
						startActivity(intent);
						CommonUtil.toast(Toast.LENGTH_SHORT,"退出成功");
					}else{
						CommonUtil.toast(Toast.LENGTH_SHORT,object.msg);
					}
				}

			}
		}).execute(aq,-1L);
	}
	/**
	 * Marks the refresh so that the following showData posts LoginEvent once, then reloads.
	 */
	public void onEventMainThread(RefreshSchoolEvent event){
		refreshEvent = true;
		initData();
	}
	
	/**
	 * Reloads the class detail so the unread badges pick up new counts.
	 */
	public void onEventMainThread(FeedCountEvent event){
		initData();
	}
}
