/*
 * Shows one of several school and class lists, chosen by the TYPE extra: post feeds, teacher and
 * member lists, class lists and join applications. onCreate reads the extras and calls initDisplay
 * to set up the screen for the type. It then schedules setRefreshing, which triggers the pull-down
 * listener and so the first initData call. initData builds the request for the type, and its
 * callback stops the refresh animation and passes the result to showPaintData (feeds) or showList
 * (lists). The shared time field is the feed paging cursor, and usenew decides whether every
 * request uses the extras' school and class IDs or the GlobalConstants ones.
 */
package cc.solbevio.client.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cc.solbevio.client.R;
import cc.solbevio.client.adapter.SCommonAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.main.MainProblemTeacherActivity;
import com.drabero.client.activity.main.StudentActivity;
import com.drabero.client.adapter.FirstPageAdapter;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.iwaa.ClassAuthListResult;
import com.drabero.client.bean.serverRetObj.iwaa.ClassUserListResult;
import com.drabero.client.bean.serverRetObj.iwaa.CreateClassResult;
import com.drabero.client.bean.serverRetObj.iwaa.PaintListClassResult;
import com.drabero.client.bean.serverRetObj.iwaa.SchoolAddUserResult;
import com.drabero.client.bean.serverRetObj.iwaa.SchoolClass;
import com.drabero.client.bean.serverRetObj.iwaa.SchoolClassesResult;
import com.drabero.client.bean.serverRetObj.iwaa.UserInfo;
import com.drabero.client.event.CommonOptionFinishEvent;
import com.drabero.client.event.DeletePostEvent;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.view.EditTextDialog;
import com.drabero.client.widget.ActionSheetDialog;
import com.drabero.client.widget.AlertDialog;
import com.drabero.client.widget.MenuPopupWindow;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.SheetDialogUtil;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import de.greenrobot.event.EventBus;

/**
 * Implements NetNotView.GetDataListener so that the retry view can trigger a reload through
 * onGetData.
 */
public class SCommonActivity extends BaseActivity implements NetNotView.GetDataListener {
	private String title;
	/**
	 * Paging cursor for the feed types. An empty value means "first page". showPaintData sets it
	 * to the last item's last_modified_time. Pull-down, both events, a successful invite and a
	 * removal reset it to empty.
	 */
	private String time = "";
	/**
	 * Keys for the intent extras read in onCreate. Callers must put the values under these exact
	 * names.
	 */
	public static final String TITLE = "title";
	public static final String TYPE = "type";
	public static final String USENEW = "usenew";
	public static final String NEWSCHOOLID = "newschoolid";
	public static final String NEWCLASSID = "newclassid";
	public static final String JOINCLASS = "joinclass";
	/**
	 * Each type value selects a request in initData, a screen setup in initDisplay and a click
	 * behaviour in the item listener.
	 */
	public static final int TYPE_CLASS = 1;
	public static final int TYPE_ALL_TEACHER = 2;
	public static final int TYPE_ALL_CLASS = 3;
	public static final int TYPE_CLASS_MEMBER = 4;
	public static final int TYPE_SCHOOL_NOTICE = 5;
	public static final int TYPE_CLASS_NOTIFICATION = 6;
	public static final int TYPE_MENU = 7;
	public static final int TYPE_SEATWORK = 8;
	public static final int TYPE_TIMETABLE = 9;
	public static final int TYPE_CLASS_APPLY = 10;
	private AQuery aq;
	private int type;
	/**
	 * When true, newschoolid and newclassid from the extras replace GlobalConstants.uschoolid and
	 * classid in the requests and intents below.
	 */
	private boolean usenew = false;
	/**
	 * When true, list items are classes the user can apply to. The publish button is hidden, and
	 * tapping an item opens a join dialog instead of navigating.
	 */
	private boolean joinclass = false;
	private String newschoolid;
	private String newclassid;
	private PullToRefreshListView ptrlist;
	private NetNotView netNotView;
	private BaseProtocol<PaintListClassResult> paintListRequest;
	private BaseProtocol<ClassUserListResult> classUserListRequest;
	private BaseProtocol<SchoolClassesResult> schoolClassesRequest;
	
	private BaseProtocol<ClassAuthListResult> classAuthListRequest;
	/**
	 * Created only for the feed types in initDisplay. showPaintData dereferences it, so only those
	 * types may reach paintCallBack.
	 */
	private FirstPageAdapter paintAdapter = null;
	private MenuPopupWindow popup;
	private EditTextDialog dialog;
	/**
	 * Holds the role chosen in the invite menu (1 from the parent entry, 2 from the teacher
	 * entry). It must be a field because onActivityResult does not look at requestCode and reads
	 * this value instead.
	 */
	private int addtype;
	private String currentName; 
	BaseProtocol<BaseResult> addToClass;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		// Registration here is paired with unregistering in onDestroy, so the onEventMainThread
		// handlers only run while this activity exists.
		EventBus.getDefault().register(this);
		aq = new AQuery(this);
		Bundle bundle = this.getIntent().getExtras();
		// Without extras the type is unknown, so the screen shows an error toast and closes
		// instead of loading.
		if(bundle != null){
			title = bundle.getString(TITLE,"");
			type = bundle.getInt(TYPE,0);
			usenew = bundle.getBoolean(USENEW,false);
			newschoolid = bundle.getString(NEWSCHOOLID,"");
			newclassid = bundle.getString(NEWCLASSID,"");
			joinclass = bundle.getBoolean(JOINCLASS,false);
			// initDisplay assigns ptrlist, so it must run before ptrlist is used on the next line.
			initDisplay();
			// Posts setRefreshing onto the list's queue 333 ms later. The refresh listener it
			// fires performs the first load with an empty cursor.
			ptrlist.postDelayed(
				    new Runnable() {
				                 public void run() {
				                     ptrlist.setRefreshing();
				                    }
				     }, 333);
		}else{
			CommonUtil.toast(Toast.LENGTH_SHORT, "参数错误");
			finish();
		}
	}

	private View.OnClickListener cancleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	private void initDisplay (){
		// publishListener is the default action. For the teacher, class and member types the
		// switch below replaces it with the drop-down menu.
		aq.id(R.id.back).clickable(true).clicked(cancleListener);
		aq.id(R.id.publish).clickable(true).clicked(publishListener);
		aq.id(R.id.title).text(title);
		
		netNotView = ((NetNotView)aq.id(R.id.net_not_view).getView());
		netNotView.setGetDataListener(this);
		
		ptrlist = (PullToRefreshListView)aq.id(R.id.ptrlist).getView();
		// Pull-down clears the cursor, so showPaintData empties the feed before adding the first
		// page. It also restores the publish button hidden by delete mode, except in join or
		// application mode. Pull-up keeps the cursor, so the next page is appended.
		ptrlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				time = "";
				initData();
				if(!joinclass && type != TYPE_CLASS_APPLY){
					aq.id(R.id.cancel_delete).gone();
					aq.id(R.id.publish).visible();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		// Feed types get a FirstPageAdapter immediately and allow paging. The list types get a
		// menu button, grey dividers and pull-down only, and their adapters are built per response
		// in showList. TYPE_CLASS_APPLY falls to default and keeps the layout's settings.
		switch(type){
		case TYPE_CLASS:
		case TYPE_SCHOOL_NOTICE:
		case TYPE_CLASS_NOTIFICATION:
		case TYPE_MENU:
		case TYPE_SEATWORK:
		case TYPE_TIMETABLE:
			aq.id(R.id.publish).visible();
			paintAdapter = new FirstPageAdapter(this);
			ptrlist.setAdapter(paintAdapter);
			break;
		case TYPE_ALL_TEACHER:
		case TYPE_ALL_CLASS:
		case TYPE_CLASS_MEMBER:
			aq.id(R.id.publish).visible().image(R.drawable.icon_pop_menu).clickable(true)
				.clicked(moreMenuListener);
			ptrlist.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.gray)));
			ptrlist.getRefreshableView().setDividerHeight(2);
			ptrlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			break;
		default:
			break;
		}
		if(type == TYPE_CLASS_MEMBER || type == TYPE_ALL_TEACHER){
			int usertype = GlobalConstants.schooltype;
		}
		// The cast in each branch depends on which adapter showList installed for the current
		// type. A null item skips navigation.
		ptrlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(joinclass){
					final SchoolClass sc = (SchoolClass)((ListView)ptrlist.getRefreshableView()).getAdapter().getItem(position);
					final AlertDialog dialog = new AlertDialog(SCommonActivity.this);
					dialog.builder().setMsg("是否申请加入"+sc.name).showInput()
						.setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 申请加入班级
								joinclass(sc,dialog.getInputMsg());
							}
						})
						.setNegativeButton("取消", null)
						.show();
				}else{
					// Feed types have no case here, so tapping a feed item does nothing in this
					// listener.
					switch(type){
					case TYPE_ALL_TEACHER:
					case TYPE_CLASS_MEMBER:
					case TYPE_CLASS_APPLY:
						UserInfo ui = (UserInfo)((ListView)ptrlist.getRefreshableView()).getAdapter().getItem(position);
						if(ui != null){
							Intent userinfo = new Intent(SCommonActivity.this,StudentActivity.class);
							userinfo.putExtra("other_user_id", ui.userid);
							userinfo.putExtra("other_user_type", ui.type);
							startActivity(userinfo);
						}
						break;
					case TYPE_ALL_CLASS:
						SchoolClass sc = (SchoolClass)((ListView)ptrlist.getRefreshableView()).getAdapter().getItem(position);
						if(sc != null){
							Intent class_intent = new Intent(SCommonActivity.this, SClassActivity.class);
							class_intent.putExtra("title", sc.name);
							class_intent.putExtra("schoolid", GlobalConstants.uschoolid);
							class_intent.putExtra("classid", sc._id);
							startActivity(class_intent);
						}
						break;
					}
				}
			}
		});
		if(joinclass){
			aq.id(R.id.publish).gone();
		}
	}
	
	/**
	 * Every call replaces the type's request field and fires a new request through aq. The
	 * callback then decides whether the list is rebuilt or appended. For the list types the cursor
	 * is not sent, so each call reloads the whole list.
	 */
	private void initData(){
		switch(type){
		case TYPE_CLASS:
			if(usenew){
				// All six feed types send the same page values and the current cursor. They differ
				// only in the fourth argument, which runs from "0" here up to "5" for
				// TYPE_TIMETABLE.
				paintListRequest = IwaaApi.paintListClass("1", "20", time, "0", "0", "1", newschoolid, newclassid);
			}else{
				paintListRequest = IwaaApi.paintListClass("1", "20", time, "0", "0", "1", GlobalConstants.uschoolid, GlobalConstants.classid);
			}
			paintListRequest.callback(paintCallBack);
			paintListRequest.execute(aq, -1);
			break;
		case TYPE_ALL_TEACHER:
			if(usenew){
				// An empty class ID is the only difference from the TYPE_CLASS_MEMBER request,
				// which passes the class ID and so receives that class's users.
				classUserListRequest = IwaaApi.classUserList(newschoolid, "");
			}else{
				classUserListRequest = IwaaApi.classUserList(GlobalConstants.uschoolid, "");
			}
			
			classUserListRequest.callback(userListCallBack);
			classUserListRequest.execute(aq, -1);
			break;
		case TYPE_ALL_CLASS:
			if(usenew){
				schoolClassesRequest = IwaaApi.schoolClasses(newschoolid);
			}else{
				schoolClassesRequest = IwaaApi.schoolClasses(GlobalConstants.uschoolid);
			}
			
			schoolClassesRequest.callback(schoolClassesCallBack);
			schoolClassesRequest.execute(aq, -1);
			break;
		case TYPE_CLASS_MEMBER:
			if(usenew){
				classUserListRequest = IwaaApi.classUserList(newschoolid, newclassid);
			}else{
				classUserListRequest = IwaaApi.classUserList(GlobalConstants.uschoolid, GlobalConstants.classid);
			}
			
			classUserListRequest.callback(userListCallBack);
			classUserListRequest.execute(aq, -1);
			break;
		case TYPE_SCHOOL_NOTICE:
			if(usenew){
				paintListRequest = IwaaApi.paintListClass("1", "20", time, "1", "0", "1", newschoolid, newclassid);
			}else{
				paintListRequest = IwaaApi.paintListClass("1", "20", time, "1", "0", "1", GlobalConstants.uschoolid, GlobalConstants.classid);
			}
			paintListRequest.callback(paintCallBack);
			paintListRequest.execute(aq, -1);
			break;
		case TYPE_CLASS_NOTIFICATION:
			if(usenew){
				paintListRequest = IwaaApi.paintListClass("1", "20", time, "2", "0", "1", newschoolid, newclassid);
			}else{
				paintListRequest = IwaaApi.paintListClass("1", "20", time, "2", "0", "1", GlobalConstants.uschoolid, GlobalConstants.classid);
			}
			paintListRequest.callback(paintCallBack);
			paintListRequest.execute(aq, -1);
			break;
		case TYPE_MENU:
			if(usenew){
				paintListRequest = IwaaApi.paintListClass("1", "20", time, "3", "0", "1", newschoolid, newclassid);
			}else{
				paintListRequest = IwaaApi.paintListClass("1", "20", time, "3", "0", "1", GlobalConstants.uschoolid, GlobalConstants.classid);
			}
			paintListRequest.callback(paintCallBack);
			paintListRequest.execute(aq, -1);
			break;
		case TYPE_SEATWORK:
			if(usenew){
				paintListRequest = IwaaApi.paintListClass("1", "20", time, "4", "0", "1", newschoolid, newclassid);
			}else{
				paintListRequest = IwaaApi.paintListClass("1", "20", time, "4", "0", "1", GlobalConstants.uschoolid, GlobalConstants.classid);
			}
			paintListRequest.callback(paintCallBack);
			paintListRequest.execute(aq, -1);
			break;
		case TYPE_TIMETABLE:
			if(usenew){
				paintListRequest = IwaaApi.paintListClass("1", "20", time, "5", "0", "1", newschoolid, newclassid);
			}else{
				paintListRequest = IwaaApi.paintListClass("1", "20", time, "5", "0", "1", GlobalConstants.uschoolid, GlobalConstants.classid);
			}
			paintListRequest.callback(paintCallBack);
			paintListRequest.execute(aq, -1);
			break;
		case TYPE_CLASS_APPLY:
			if(usenew){
				// The application list is requested in a single call with "2000" as its last
				// argument. This screen never pages it.
				classAuthListRequest = IwaaApi.classAuthList(newschoolid, newclassid, "","2000");
			}else{
				classAuthListRequest = IwaaApi.classAuthList(GlobalConstants.uschoolid, GlobalConstants.classid, "","2000");
			}
			
			classAuthListRequest.callback(classAuthListCallBack);
			classAuthListRequest.execute(aq, -1);
			break;
		}
	}
	
	/**
	 * Each of these four list callbacks posts onRefreshComplete first, so the spinner stops
	 * whatever the outcome. With no result object, the retry view appears, plus a toast only when
	 * the device is offline. A nonzero status shows the server message but still rebuilds the
	 * list.
	 */
	AjaxCallback<ClassAuthListResult> classAuthListCallBack = new AjaxCallback<ClassAuthListResult>() {

		@Override
		public void callback(String url, ClassAuthListResult object, AjaxStatus status) {
			ptrlist.post(new Runnable() {
	        @Override
	        public void run() {
	            ptrlist.onRefreshComplete();
	        }
	    });
			if (this == null || object == null) {
				netNotView.show();
				if (!SystemInfoUtil.isNetworkAvailable()) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
				}
			} else {
				if(object.status != 0 && object.msg != null && !object.msg.equals("")) {
					CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
				} 
				showList(object);
			}
		}
	};
	
	/**
	 * Same handling as classAuthListCallBack. The class list is rendered by the
	 * SchoolClassesResult branch of showList.
	 */
	AjaxCallback<SchoolClassesResult> schoolClassesCallBack = new AjaxCallback<SchoolClassesResult>() {

		@Override
		public void callback(String url, SchoolClassesResult object, AjaxStatus status) {
			ptrlist.post(new Runnable() {
	        @Override
	        public void run() {
	            ptrlist.onRefreshComplete();
	        }
	    });
			if (this == null || object == null) {
				netNotView.show();
				if (!SystemInfoUtil.isNetworkAvailable()) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
				}
			} else {
				if(object.status != 0 && object.msg != null && !object.msg.equals("")) {
					CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
				} 
				showList(object);
			}
		}
	};
	
	/**
	 * Same handling as the list callbacks. Feed results go to showPaintData, which appends or
	 * replaces depending on the cursor.
	 */
	AjaxCallback<PaintListClassResult> paintCallBack = new AjaxCallback<PaintListClassResult>() {
		@Override
		public void callback(String url, PaintListClassResult object, AjaxStatus status) {
			ptrlist.post(new Runnable() {
	        @Override
	        public void run() {
	            ptrlist.onRefreshComplete();
	        }
	    });
			if (this == null || object == null) {
				netNotView.show();
				if (!SystemInfoUtil.isNetworkAvailable()) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
				}
			} else {
				if(object.status != 0 && object.msg != null && !object.msg.equals("")) {
					CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
				} 
				showPaintData(object);
			}
		}
	};
	
	/**
	 * Shared by TYPE_ALL_TEACHER and TYPE_CLASS_MEMBER. Both results are rendered as UserInfo
	 * items by the ClassUserListResult branch of showList.
	 */
	AjaxCallback<ClassUserListResult> userListCallBack = new AjaxCallback<ClassUserListResult>(){

		@Override
		public void callback(String url, ClassUserListResult object, AjaxStatus status) {
			ptrlist.post(new Runnable() {
	        @Override
	        public void run() {
	            ptrlist.onRefreshComplete();
	        }
	    });
			if (this == null || object == null) {
				netNotView.show();
				if (!SystemInfoUtil.isNetworkAvailable()) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
				}
			} else {
				if(object.status != 0 && object.msg != null && !object.msg.equals("")) {
					CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
				} 
				showList(object);
			}
		}
		
	};
	
	/**
	 * Retry from the NetNotView reloads with the current cursor. After a failed pull-up, the same
	 * next page is requested again.
	 */
	@Override
	public void onGetData() {
		initData();
	}
	
	/**
	 * The UserInfo adapter last installed by showList. The delete menu item uses it and does
	 * nothing while it is still null, before any user list has loaded.
	 */
	SCommonAdapter<UserInfo> classauthAdapter = null;
	/**
	 * Dispatches on the runtime class of the result. Each branch builds a new adapter and sets it
	 * on the list, so a reload replaces the contents rather than appending. A null or empty list
	 * leaves the empty view showing.
	 */
	protected void showList(Object object) {
		ptrlist.setEmptyView(View.inflate(this, R.layout.empty_view, null));
		if(object instanceof ClassAuthListResult){
			ClassAuthListResult classauth = (ClassAuthListResult)object;
			if(usenew){
				classauthAdapter = new SCommonAdapter<UserInfo>(this,newschoolid,newclassid);
			}else{
				classauthAdapter = new SCommonAdapter<UserInfo>(this,GlobalConstants.uschoolid,GlobalConstants.classid);
			}
			
			// Only the application list turns on the adapter's buttons. The member lists built
			// below leave the adapter's default.
			classauthAdapter.setShowBtn(true);
			
			ptrlist.setAdapter(classauthAdapter);
			if(classauth.list != null && classauth.list.size() != 0){
				classauthAdapter.addAll(classauth.list);
				classauthAdapter.notifyDataSetChanged();
			}
		}else if(object instanceof SchoolClassesResult){
			SchoolClassesResult scoolclasses = (SchoolClassesResult)object;
			// The class list adapter always receives the global school and class IDs, whatever the
			// value of usenew.
			SCommonAdapter<SchoolClass> schoolclassesAdapter = new SCommonAdapter<SchoolClass>(this,GlobalConstants.uschoolid,GlobalConstants.classid);
			
			ptrlist.setAdapter(schoolclassesAdapter);
			if(scoolclasses.list != null && scoolclasses.list.size() != 0){
				schoolclassesAdapter.addAll(scoolclasses.list);
				schoolclassesAdapter.notifyDataSetChanged();
			}
		}else if(object instanceof ClassUserListResult){
			ClassUserListResult classuserlist = (ClassUserListResult)object;
			if(usenew){
				classauthAdapter = new SCommonAdapter<UserInfo>(this,newschoolid,newclassid);
			}else{
				classauthAdapter = new SCommonAdapter<UserInfo>(this,GlobalConstants.uschoolid,GlobalConstants.classid);
			}
			
			ptrlist.setAdapter(classauthAdapter);
			
			if(classuserlist.list != null && classuserlist.list.size() != 0){
				classauthAdapter.addAll(classuserlist.list);
				classauthAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Example: with an empty cursor the feed is cleared, and 20 items are added. time then becomes
	 * item 20's last_modified_time. The next pull-up sends that value, and the response is
	 * appended. An empty response, or a last item without a timestamp, leaves the cursor
	 * unchanged, so the next pull-up repeats the same request.
	 */
	protected void showPaintData(final PaintListClassResult object) {
		ptrlist.setEmptyView(View.inflate(this, R.layout.empty_view, null));
		if (TextUtils.isEmpty(time)) {
			paintAdapter.clearItems();
		}
		if (object.paintlist != null && object.paintlist.size() > 0) {
			paintAdapter.addItems(object.paintlist);
			paintAdapter.notifyDataSetChanged();
			FirstPageMsb tempMsb = object.paintlist.get(object.paintlist
					.size() - 1);
			if (tempMsb != null && tempMsb.paint != null && !TextUtils.isEmpty(tempMsb.paint.last_modified_time)) {
				time = tempMsb.paint.last_modified_time;
			}
		}
	}

	/**
	 * Sends the text typed in the dialog with the application, always for newschoolid. The wait
	 * dialog closes on every response. Only status 0 confirms and closes the activity; any other
	 * result leaves the screen open without a message.
	 */
	private void joinclass(final SchoolClass sc,String text) {
		weixinDialogInit("请等待..");
		addToClass = IwaaApi.addToClass(newschoolid, sc._id, "1", text);
		addToClass.callback(new AjaxCallback<BaseResult>() {

			@Override
			public void callback(String url, BaseResult object, AjaxStatus status) {
				weixinDialog.cancel();
				if(object != null && object.status == 0){
					CommonUtil.toast(Toast.LENGTH_SHORT,"已申请，等待审核");
					finish();
				}
			}
		});
		addToClass.execute(aq, -1);
	}
	
	/**
	 * Without a user ID, opens the login screen. With a user ID but no class ID (taken from the
	 * extras when usenew is set) and schooltype not 3, asks the user to choose a class. Otherwise
	 * opens the posting screen on page 0, passing the override IDs when usenew is set.
	 */
	private View.OnClickListener publishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!TextUtils.isEmpty(GlobalConstants.userid)){
				if(TextUtils.isEmpty(usenew?newclassid:GlobalConstants.classid) && GlobalConstants.schooltype != 3){
					CommonUtil.toast(Toast.LENGTH_SHORT, "请选择班级");
				}else{
					Intent intent = new Intent(SCommonActivity.this,MainProblemTeacherActivity.class);
					intent.putExtra("currentpage", 0);
					if(usenew){
						intent.putExtra("usenew",true);
						intent.putExtra("newschoolid",newschoolid);
						intent.putExtra("newclassid",newclassid);
						intent.putExtra("iffinish", true);
					}
					startActivity(intent);
					overridePendingTransition(R.anim.activity_in_slide_up,R.anim.activity_out_fixed);
				}
			} else {
				Intent intent = new Intent(SCommonActivity.this, SUserLoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_in_slide_up,R.anim.activity_out_fixed);
			}
		}
	};

	/**
	 * Both events clear the cursor and reload, so a feed is rebuilt from its first page and a list
	 * is replaced.
	 */
	public void onEventMainThread(DeletePostEvent event) {
		time = "";
		initData();
	}
	
	public void onEventMainThread(CommonOptionFinishEvent event) {
		time = "";
		initData();
	}

	private View.OnClickListener moreMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showMunu();
		}
	};

	/**
	 * Menu entries depend on the type and on schooltype; the remove entry appears only when
	 * schooltype is not 1. For any other type, names stays null. The click handler switches on the
	 * item's view id and dismisses the popup after any entry.
	 */
	private void showMunu() {
		String[] names = null;
		switch (type) {
			case TYPE_ALL_TEACHER:
				if (GlobalConstants.schooltype != 1) {
					names = new String[]{"邀请老师","移除成员"};
				} else {
					names = new String[]{"邀请老师"};
				}
				break;
			case TYPE_ALL_CLASS:
				names = new String[]{"创建班级"};
				break;
			case TYPE_CLASS_MEMBER:
				if(GlobalConstants.schooltype == 1) {
					names = new String[]{"邀请家长"};
				}else{
					names = new String[]{"邀请家长","邀请老师","移除成员"};
				}
			break;
		}
		popup = new MenuPopupWindow(this, names, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()){
					case R.id.tv_teacher:
						// Sheet entry 1 opens SInviteActivity for manual entry with role 2. Entry
						// 2 stores role 2 in addtype and opens the contact picker. The picked
						// contact comes back through onActivityResult.
						SheetDialogUtil.showActionSheetDialog(SCommonActivity.this, "请选择邀请老师方式", new String[]{"输入手机号", "选择通讯录"}, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								switch (which){
									case 1:
										Intent inputPhone = new Intent(SCommonActivity.this,SInviteActivity.class);
										inputPhone.putExtra("addtype", 2);
										inputPhone.putExtra("schoolid", usenew?newschoolid:GlobalConstants.uschoolid);
										inputPhone.putExtra("classid", usenew?newclassid:GlobalConstants.classid);
										startActivity(inputPhone);
										break;
									case 2:
										addtype = 2;
										Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
										startActivityForResult(pick, 1002);
										break;
								}
							}
						});

						break;
					case R.id.tv_parent:
						// Same two paths as the teacher invite, but with role 1 and request code
						// 1001.
						SheetDialogUtil.showActionSheetDialog(SCommonActivity.this, "请选择邀请家长方式", new String[]{"输入手机号", "选择通讯录"}, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								switch (which){
									case 1:
										Intent inputPhone = new Intent(SCommonActivity.this,SInviteActivity.class);
										inputPhone.putExtra("addtype", 1);
										inputPhone.putExtra("schoolid", usenew?newschoolid:GlobalConstants.uschoolid);
										inputPhone.putExtra("classid", usenew?newclassid:GlobalConstants.classid);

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
						// The dialog is kept in a field because doCreateRequest's callback
						// dismisses it after the server responds, on success or failure.
						dialog = new EditTextDialog(SCommonActivity.this, "创建班级", "请输入班级名称",
								"", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								doCreateRequest(dialog.editText.getText().toString().trim());
							}
						});
						dialog.show();
						break;
					// Delete mode swaps the publish button for cancel_delete and asks the adapter
					// to show delete controls. Cancelling, or a pull-down, swaps them back.
					case R.id.tv_delete:
						if (classauthAdapter == null) {
							break;
						}
						classauthAdapter.showDelete(true);
						aq.id(R.id.publish)
								.gone();
						aq.id(R.id.cancel_delete)
							.visible()
							.clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									classauthAdapter.showDelete(false);
									aq.id(R.id.cancel_delete)
										.gone();
									aq.id(R.id.publish)
										.visible();
								}
							});
						break;
				}
				popup.dismiss();
			}
		});

		popup.showAsDropDown(aq.id(R.id.publish).getView());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			/**
			 * 联系人的Uri,也就是content://com.android.contacts/contacts/5
			 */
			Uri contactData = data.getData();
			Cursor c = managedQuery(contactData, null, null, null, null);
			if (c.moveToFirst()) {
				String _id = c.getString(c.getColumnIndexOrThrow("_id"));
				String hasPhone = c.getString(c
						.getColumnIndex("has_phone_number"));
				String cNumber = "";
				if (hasPhone.equalsIgnoreCase("1")) {
					Cursor phones = getContentResolver().query(
							Phone.CONTENT_URI,
							null,
							Phone.CONTACT_ID + " = ?", new String[]{_id}, null);
					phones.moveToFirst();
					cNumber = phones.getString(phones.getColumnIndex("data1"));
					phones.close();
				}
				String name = c
						.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
				// No invite is sent when cNumber is empty.
				if (!cNumber.equals("")) {
					doInvite(cNumber,name);
				}
			}
		}
	}

	/**
	 * Sends the number, name and stored addtype to the chosen school and class. Success clears the
	 * cursor and reloads the list. A failure status shows the server message, or a generic failure
	 * text when that is empty.
	 */
	private void doInvite(String cNumber,String name) {
		weixinDialogInit("邀请中...");
		IwaaApi.schoolAddUser(usenew?newschoolid:GlobalConstants.uschoolid, usenew?newclassid:GlobalConstants.classid, cNumber,name,addtype+"").callback(new AjaxCallback<SchoolAddUserResult>() {

			@Override
			public void callback(String url, SchoolAddUserResult object, AjaxStatus status) {
				weixinDialog.cancel();
				if (this == null || object == null) {
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
				} else {
					if (object.status != 0) {
						CommonUtil.toast(Toast.LENGTH_SHORT, (object.msg != null && !object.msg.equals("")) ? object.msg : "邀请失败");
					} else {
						time = "";
						initData();
						CommonUtil.toast(Toast.LENGTH_SHORT, "邀请成功");
					}
				}
			}
		}).execute(aq, -1);
	}

	/**
	 * Dismisses the name dialog on every response and shows the server message on failure. It does
	 * not reload the list itself.
	 */
	private void doCreateRequest(String mClazzName) {
		IwaaApi.createClass(usenew?newschoolid:GlobalConstants.uschoolid, mClazzName).callback(new AjaxCallback<CreateClassResult>() {

			@Override
			public void callback(String url, CreateClassResult object, AjaxStatus status) {
				if (object != null && object.status == 0) {
					CommonUtil.toast(Toast.LENGTH_SHORT, "创建成功");
				}
				if (object != null && object.status != 0) {
					CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
				}
				dialog.dismiss();
			}
		}).execute(aq, -1);
	}

	/**
	 * On success, clears the cursor and posts setRefreshing, so the pull-down listener reloads the
	 * list and restores the publish button. On failure, the server message is shown.
	 */
	private void doRemoveClassUser(String removeid,final int pos) {
		IwaaApi.rmClassUser(usenew?newschoolid:GlobalConstants.uschoolid, usenew?newclassid:GlobalConstants.classid, removeid)
				.callback(new AjaxCallback<BaseResult>() {
					@Override
					public void callback(String url, BaseResult object, AjaxStatus status) {
						if (object != null) {
							if (object.status == 0) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "删除成功");
								time = "";
					    	ptrlist.post(new Runnable() {
					        @Override
					        public void run() {
					        	ptrlist.setRefreshing();
					        }
					    	});
							} else {
								CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
							}
						}
					}
				}).execute(aq, -1);
	}

}
