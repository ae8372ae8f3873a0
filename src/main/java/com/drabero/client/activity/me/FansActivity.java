package com.drabero.client.activity.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.adapter.Fans2Adapter;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.MsbFanslistResult;
import com.drabero.client.bean.serverRetObj.MsbFollowlistResult;
import com.drabero.client.bean.serverRetObj.TeacherMsb;
import com.drabero.client.bean.serverRetObj.TeachersResult;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.TestProtocol;
import com.drabero.client.utils.WangLog;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.PageProgressBar;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *   粉丝列表
 *
 */
public class FansActivity extends BaseActivity implements NetNotView.GetDataListener, AbsListView.OnScrollListener  {

	private String title;

	private LoadingDialog loadingDialog;

	private AQuery aq;
	
	private View footView;

	private BaseProtocol<MsbFanslistResult> fansListRequest;
	private BaseProtocol<MsbFollowlistResult> followListRequest;
	private BaseProtocol<BaseResult> followRequest;
	
	private BaseProtocol<TeachersResult> teachersRequest;

	private NetNotView netNotView;

	private Fans2Adapter mAdapter;

	private PullToRefreshListView refreshListView;
	
	private ListView mListView;

	private String timestamp;
	private boolean isBroswerState = false;
	private String userid = "";
	private int lastVisibleIndex = 0;
	
	private int pageNum = 1;
	private boolean firstload = true;
	public Map<String,Boolean> followMap = new HashMap<String,Boolean>();
	
	private ArrayList<UserMsb> fans = new ArrayList<UserMsb>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio_main);
		isBroswerState = getIntent().getBooleanExtra("isBroswerState", false);
		if (getIntent().hasExtra("userid")) {
			userid = getIntent().getStringExtra("userid");
		}
		if (TextUtils.isEmpty(userid)) {
			title= "我的粉丝";
		} else {
			title= "TA的粉丝";
		}
		
		aq = new AQuery(this);
		footView = PageProgressBar.getPageProgressBar(FansActivity.this, null);
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		refreshListView = (PullToRefreshListView) aq.id(R.id.refreshListView).getView();
		mListView = refreshListView.getRefreshableView();
		// The footer is added before setAdapter and removed afterwards, so the list can show and
		// hide the paging footer later.
		mListView.addFooterView(footView);
		mListView.setOnScrollListener(this);
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		// In browse state the adapter is built with mode 1, otherwise with mode 0.
		if(isBroswerState){
			mAdapter = new Fans2Adapter(this,1);
		}else{
			mAdapter = new Fans2Adapter(this,0);
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long arg0) {
				//跳到老师/用户主页
				if (fans != null && position <= fans.size()) {
					// List positions are one ahead of adapter indices, so one is subtracted before
					// the lookup.
					UserMsb user = mAdapter.getItem((int)position-1);
					if(!Commons.isSelf(user.userid, true)){
						startUserBrowserActivity(user.userid,user.type,user.cateid);
					}
				}
			}
		});
		initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);
		mListView.setAdapter(mAdapter);
		mListView.removeFooterView(footView);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				timestamp = "";
				// Only a pull by the user reloads; a programmatic manual refresh is ignored here.
				if (refreshView.getState().compareTo(PullToRefreshBase.State.MANUAL_REFRESHING) != 0) {
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						refreshListView.post(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete();
							}
						});
					} else {
						initData(false, true);
					}
				}
			}
		});
		
        initData(false, false);
	}
	
	
	/***
	 *   粉丝
	 *   老师/用户
	 */
	private void initData(boolean useCache, boolean isRefresh) {
		
		// Clearing the cursor makes the callback treat the response as the first page and drop the
		// current items.
		timestamp = "";
		fansListRequest = DrabeRoVison2Api.getFanslistTest("", "", "" , userid);
		
		fansListRequest.callback(new AjaxCallback<MsbFanslistResult>() {
			@Override
			public void callback(String url, MsbFanslistResult object, AjaxStatus status) {
				loadingDialog.cancel();
				refreshListView.post(new Runnable() {
					@Override
					public void run() {
						refreshListView.onRefreshComplete();
					}
				});
				if (this != null && object != null && object.status == 0) {
					// The paging footer added by getData is removed once a page arrives.
					if(mListView.getFooterViewsCount() != 0){
						System.out.println("======removeFooterView============");
						mListView.removeFooterView(footView);
					}
					// An empty cursor means first page or refresh. Paged loads keep the cursor
					// set, so their items are appended instead.
					if(timestamp == null || timestamp.equals("")){
						fans.clear();
						mAdapter.clearItems();
					}
					showData(object);
				} else {
					netNotView.show();
				       if (!SystemInfoUtil.isNetworkAvailable()) {
				           CommonUtil.toast(Toast.LENGTH_SHORT,"无网络连接");
				       }
					loadingDialog.cancel();
					refreshListView.post(new Runnable() {
						@Override
						public void run() {
							refreshListView.onRefreshComplete();
						}
					});
				}
			}
		});
		if(!isRefresh)loadingDialog.show();
		fansListRequest.execute(aq, -1);
	}
	
	
	private void showData(MsbFanslistResult result) {
		if (result == null ) {
			aq.id(R.id.nodata).visibility(View.VISIBLE);
		} else {
			if (result.fans != null && result.fans.size() > 0) {
				UserMsb user = result.fans.get(result.fans.size() - 1);
				// The last fan's create_timestamp becomes the cursor that getData sends as the
				// "time" parameter for the next page.
				timestamp = user.create_timestamp;
			} 
			if (result.fans == null) {
				result.fans = new ArrayList<UserMsb>();
			}
			System.out.println("==teachers======"+result.fans.size());
			fans.addAll(result.fans);
			if (fans.size() < 1) {
				aq.id(R.id.nodata).visibility(View.VISIBLE);
			}
			mAdapter.addItems(result.fans);
			mAdapter.setTotal(result.totalcount);
			// The toast appears only when this single response holds the whole list and that list
			// has more than 10 entries.
			if(result.fans.size() == result.totalcount && result.totalcount > 10){
				AQUtility.postDelayed(new Runnable() {
					@Override
					public void run() {
						CommonUtil.toast(Toast.LENGTH_SHORT, "已经全部加载!");
					}
				}, 1000);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void followListApi(TeachersResult resultTeacher){
		if(resultTeacher == null || resultTeacher.teachers == null || resultTeacher.teachers.size() == 0){
			return;
		}
		StringBuffer followsIds = new StringBuffer("");
		// Each non-empty teacher id is appended, separated by commas.
		for(TeacherMsb item: resultTeacher.teachers){
			if(item == null || item._id == null || "".equals(item._id)){
				continue;
			}
			followsIds.append((followsIds.length() > 0 ? "," : "") + item._id);
		}
		followListRequest = DrabeRoApi.getFollowlistTest("10", "1", "", userid, followsIds.toString());
		followListRequest.callback(new AjaxCallback<MsbFollowlistResult>() {
			@Override
			public void callback(String url, MsbFollowlistResult object, AjaxStatus status) {
				// Every teacher is reset to not-followed first, so ids missing from the response
				// end up false. Followed ids are then set to true.
				for(TeacherMsb tea: resultTeacher.teachers){
					followMap.put(tea._id, false);
				}
				if(object != null && object.follows != null && object.follows.size() > 0){
					for(UserMsb item: object.follows){
						followMap.put(item.userid, true);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		followListRequest.execute(aq, -1);
	}
	
	public void followApi(String useridOther){
		weixinDialogInit("正在处理中...");
		followRequest = DrabeRoApi.getFollowTest(useridOther);
		followRequest.callback(new AjaxCallback<BaseResult>() {
			@Override
			public void callback(String url, BaseResult object, AjaxStatus status) {
				WangLog.log(TestProtocol.class, String.valueOf(object));
				weixinDialog.cancel();
				if (object != null) {
					if (object.status != 0) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "关注失败 "+object.msg);
					}else{
						// Signals the "me" page to reload, because the follow count changed.
						MainApplication.getInstance().isRefreshMe = true;
						followMap.put(useridOther, true);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		followRequest.execute(aq, -1);
	}

	public View.OnClickListener cancelListener =  new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onGetData() {
		initData(false, false);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		if (visibleItemCount == 0 || totalItemCount == 0) {
			return;
		}
		// The next page is fetched when fewer items than the total are loaded, or when the total
		// is still 0, and more than 3 items exist. It starts once the last visible row is within 3
		// of the end.
		if ((mAdapter.getCount() < mAdapter.getTotal() || mAdapter.getTotal() == 0) &&
			mAdapter.getCount() > 3 && mAdapter.getCount() > 3) {
			if (firstVisibleItem + visibleItemCount >= mAdapter.getCount() - 3) {
				getData();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {
		
	}
	
	public void getData() {
		// Skips while a page request is still in flight, so one scroll burst sends only one
		// request. The same request object is reused with the cursor added.
		if (fansListRequest.getFinished()) {
			// The footer is only added while fewer than two footers are attached, which prevents
			// adding it twice.
			if(mListView.getFooterViewsCount() < 2){
				mListView.addFooterView(footView);
			}
			fansListRequest.params("time", timestamp);
			fansListRequest.execute(aq, -1);
		}
	}
}
