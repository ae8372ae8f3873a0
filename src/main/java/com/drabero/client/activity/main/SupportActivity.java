/*
 * Lists the users who liked one question, ten per request, paging by the create timestamp of the
 * last user received. The question and user ids come from intent extras; onCreate builds the list
 * and starts a refresh shortly after, which loads the first page. Pull-down clears the timestamp
 * so the request starts from the newest entries and showData replaces the list; pull-up keeps the
 * timestamp so showData appends after the last user shown. firstLoad holds back the "all loaded"
 * toast until a page has been appended.
 */
package com.drabero.client.activity.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.adapter.SupportAdapter;
import com.drabero.client.bean.serverRetObj.SupportResult;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.HashMap;
import java.util.Map;

public class SupportActivity extends BaseActivity implements NetNotView.GetDataListener {
	static public final String USERID = "userid";
	static public final String QUESTID = "questid";
	private String userid;
	private String questid;
	private NetNotView netNotView;

	private AQuery aq;
	private BaseProtocol<SupportResult> supportRequst;
	private String timestamp;
	private SupportAdapter supportAdapter;
	private PullToRefreshListView refreshListView; // 主要的ListView
	private ListView mListView; // 主要的ListView
	public Map<String, Boolean> followMap = new HashMap<String, Boolean>();
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_activity_both_pull);
		aq = new AQuery(this);
		// Without extras it toasts and calls finish, yet initDisplay still runs below because
		// finish does not return early.
		if(getIntent().getExtras() != null){
			questid = getIntent().getStringExtra(QUESTID);
			userid = getIntent().getStringExtra(USERID);
		}else{
			CommonUtil.toast(Toast.LENGTH_SHORT, "没有问题ID");
			finish();
		}
		initDisplay();
	
		
		// Starts the refresh 333 ms after creation, which loads the first page through the refresh
		// listener.
		refreshListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refreshListView.setRefreshing();
			}
		}, 333);
	}

	private void initDisplay() {

		initHander(true, "", 0, cancelListener, "赞", 0, null, "", 0, null);
		refreshListView = (PullToRefreshListView) aq.id(R.id.refreshListView)
				.getView();
		mListView = refreshListView.getRefreshableView();
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		supportAdapter = new SupportAdapter(this, userid);
		mListView.setAdapter(supportAdapter);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Set back to true so a fresh first page never shows the "all loaded"
						// toast.
						firstLoad = true;
						if (!SystemInfoUtil.isNetworkAvailable()) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							refreshListView.post(new Runnable() {
								
								@Override
								public void run() {
									refreshListView.onRefreshComplete();
								}
							});
						} else {
							initData(true);
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						if (!SystemInfoUtil.isNetworkAvailable()) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							refreshListView.post(new Runnable() {
								
								@Override
								public void run() {
									refreshListView.onRefreshComplete();
								}
							});
						} else {
							initData(false);
						}
					}
				});

	}

	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void initData(boolean cache) {
		if (cache) {
			// An empty timestamp asks the server for the newest page and tells showData to replace
			// the list.
			timestamp = "";
		}
		// Requests ten items for this question after timestamp; a null timestamp is possible only
		// if the first call arrives without a pull-down.
		supportRequst = IwaaApi.supportlist("10", "1", timestamp, questid);
		supportRequst.callback(new AjaxCallback<SupportResult>() {
			@Override
			public void callback(String url, SupportResult object,
					AjaxStatus status) {
			
				refreshListView.post(new Runnable() {
					
					@Override
					public void run() {
						refreshListView.onRefreshComplete();
					}
				});
				if ((this != null) && (object != null)
						&& (object.status == 0)) {
					showData(object);
				} else {
					netNotView.show();
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
					
					refreshListView.post(new Runnable() {
						
						@Override
						public void run() {
							refreshListView.onRefreshComplete();
						}
					});
				}
			}
		});
		supportRequst.execute(aq, -1);
	}

	private void showData(SupportResult iwaaresult) {
		// The empty view is attached on the first successful response, so it can only appear after
		// data has been checked.
		refreshListView.setEmptyView(View.inflate(SupportActivity.this,
				R.layout.empty_view, null));
		// Empty timestamp means a fresh first page, so old items are dropped; otherwise this is an
		// appended page and the toast is allowed.
		if (TextUtils.isEmpty(timestamp)) {
			supportAdapter.clearItems();
		}else {
			firstLoad = false;
		}
		// The last user's create_timestamp becomes the cursor for the next pull-up; an empty page
		// leaves the cursor unchanged.
		if ((iwaaresult.list != null) && (iwaaresult.list.size() > 0)) {
			UserMsb tmpfriendmsb = iwaaresult.list
					.get(iwaaresult.list.size() - 1);
			timestamp = tmpfriendmsb.create_timestamp;
		}

		supportAdapter.addItems(iwaaresult.list);
		supportAdapter.setTotal(iwaaresult.totalcount);
		// E.g. with a total of 20, an appended page that brings the count to 20 shows the toast,
		// while a first page of 20 does not.
		if (supportAdapter.getCount() == iwaaresult.totalcount && !firstLoad) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "已经全部加载!");
		}
		supportAdapter.notifyDataSetChanged();

	}

	@Override
	public void onGetData() {
		initData(false);
	}

}
