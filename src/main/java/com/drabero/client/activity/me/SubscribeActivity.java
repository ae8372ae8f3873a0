/*
 * Loads the user's subscription list from the server into a pull-to-refresh list and appends more
 * pages as the user scrolls near the bottom. onCreate wires up the list, a progress footer and the
 * listeners, then calls initData. initData builds one request object, attaches a callback and
 * executes it. getData later re-executes that same stored request with a time parameter, so
 * initData must run first. The callback hands successful results to showData, which appends them
 * to both the subscribes list and the adapter and keeps the last item's create_timestamp as the
 * paging cursor. Failures show the retry view, whose onGetData starts again from initData.
 */
package com.drabero.client.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.adapter.SubscribeAdapter;
import com.drabero.client.bean.serverRetObj.SubscribeMsb;
import com.drabero.client.bean.serverRetObj.SubscribelistResult;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.PageProgressBar;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import android.widget.Toast;

public class SubscribeActivity extends BaseActivity  implements NetNotView.GetDataListener, AbsListView.OnScrollListener {
	/**
	 * Holds the same items that are handed to the adapter; its size is compared with the server
	 * total to decide when everything has been loaded.
	 */
	private final ArrayList<SubscribeMsb> subscribes = new ArrayList<SubscribeMsb>();
	private AQuery aq;
	private int jump_source;
	private String title;
	private int type;
	private NetNotView netNotView;
	private PullToRefreshListView refreshListView;
	private SubscribeAdapter mAdapter;
	private ListView mListView;
	private View footView;
	/**
	 * Paging cursor: the create_timestamp of the last item received, or empty for a first-page
	 * load; getData sends it as the time parameter.
	 */
	private String timestamp;
	private LoadingDialog loadingDialog;
	/**
	 * Created in initData and reused by getData for every later page, so all pages go through one
	 * callback.
	 */
	private BaseProtocol<SubscribelistResult>  subscribelistRequest;

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio_main);
		jump_source=getIntent().getIntExtra("jump_source", 0);
		title="我的订阅";
		// jump_source defaults to 0 when the extra is missing, which gives type 2; any other value
		// gives type 4.
		if(jump_source==0){
			type=2;
		}else{
			type=4;
		}
		aq = new AQuery(this);
		footView=PageProgressBar.getPageProgressBar(SubscribeActivity.this, null);
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		refreshListView = (PullToRefreshListView)aq.id(R.id.refreshListView).getView();
		mListView = refreshListView.getRefreshableView();
		// The footer is added before setAdapter so the list can host footer views, then removed
		// just after it until getData asks for another page.
		mListView.addFooterView(footView);
		mListView.setOnScrollListener(this);
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		mAdapter = new SubscribeAdapter(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      public void onItemClick(AdapterView<?> parent, View convertView, int position,
		    		    long id) {
		    		    if(mAdapter!=null && subscribes!=null){
		    		    	subscribes.size();
		    		    }
		    		    }
		    		  });
		
        initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);
		
        mListView.setAdapter(mAdapter);
		mListView.removeFooterView(footView);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				timestamp="";
				// A refresh in the MANUAL_REFRESHING state triggers no load; only other refresh
				// states do.
				if (!refreshView.getState().equals(PullToRefreshBase.State.MANUAL_REFRESHING)) {
					// Without a network the spinner is still ended, posted to the view so it runs
					// after the current refresh callback returns.
					if(!SystemInfoUtil.isNetworkAvailable()){
					   CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					   refreshListView.post(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete();
							}
					   });
					}else{
						// isRefresh true keeps the loading dialog hidden, since the
						// pull-to-refresh header already shows progress.
						initData(false, true);
					}
				}
			}

		});
		initData(false, false);
	}
	
	private void initData(boolean USECACHE, final boolean isRefresh) {
		   // Resetting the cursor makes the callback treat the response as a first page and clear
		   // the old items.
		   timestamp="";
		   subscribelistRequest=DrabeRoApi.subscribelist("10", "1", "", "");
		   subscribelistRequest.callback(new AjaxCallback<SubscribelistResult>() {
						public void callback(String url, SubscribelistResult object,
								AjaxStatus status) {
							loadingDialog.cancel();
							// The refresh spinner is ended on every response, success or failure.
							refreshListView.post(new Runnable() {
								@Override
								public void run() {
									refreshListView.onRefreshComplete();
								}
							});
							// A null result is handled like a failed status: the retry view is
							// shown, and the no-network toast appears only when the device is
							// offline.
							if (this !=null && object != null) {
								if (object.status == 0) {
									// Once a page has arrived, the progress footer that getData
									// added is removed.
									if(mListView.getFooterViewsCount()!=0){
										System.out.println("======removeFooterView============");
										mListView.removeFooterView(footView);
									}
									// An empty cursor means initData or a pull refresh started
									// this request, so stale items are dropped before new ones are
									// appended; for pages requested by getData the cursor is set
									// and items accumulate.
									if (timestamp == null || timestamp.equals("")) {
										subscribes.clear();
										mAdapter.clearItems();
									}
									showData(object);
								} else {
									netNotView.show();
									if(!SystemInfoUtil.isNetworkAvailable()){
									   CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
									}
									loadingDialog.cancel();
									refreshListView.post(new Runnable() {
								
										@Override
										public void run() {
											refreshListView.onRefreshComplete();
										}
									});
								}
							}else{
								netNotView.show();
								if(!SystemInfoUtil.isNetworkAvailable()){
								    CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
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
			if(!isRefresh){loadingDialog.show();}
			subscribelistRequest.execute(aq, -1);
		}
		
		private void showData(SubscribelistResult result) {
			if (result == null) {
				aq.id(R.id.nodata).visibility(View.VISIBLE);
			} else {
					// The cursor moves only when the page has items; an empty page keeps the
					// previous cursor.
					if(result.subscribes!=null && result.subscribes.size()>0){
						  SubscribeMsb sub=result.subscribes.get(result.subscribes.size()-1);
						  timestamp=sub.create_timestamp;
					}
					if(result.subscribes!=null){subscribes.addAll(result.subscribes);}
					if(subscribes.size()<1){aq.id(R.id.nodata).visibility(View.VISIBLE);}else{aq.id(R.id.nodata).visibility(View.GONE);}
					if(result.subscribes!=null){mAdapter.addItems(result.subscribes);}
					mAdapter.setTotal(result.totalcount);
					// Example: with totalcount 25, three pages bring the list to 25 items, so the
					// "all loaded" toast appears one second later; with totalcount 10 or less no
					// toast is shown.
					if(subscribes.size()==result.totalcount && result.totalcount>10){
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
		
   
	@Override
	public void onGetData() {
		initData(false, false);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//滑动时不做加载数据操作
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Layout passes that show nothing report zero counts, and there is nothing to page then.
		if (visibleItemCount == 0 || totalItemCount == 0)
			return;
		// Loads more while fewer items than the server total are shown, or while the total is
		// still 0, and only once more than three items exist.
		if ((mAdapter.getCount() < mAdapter.getTotal() || mAdapter.getTotal() == 0) && (mAdapter.getCount()>3)) {
			int lastVisiblePosition = firstVisibleItem + visibleItemCount;
			// Example: with 10 items, firstVisibleItem 5 and 3 visible, the last position is 8,
			// which is at least 10 - 3 = 7, so getData runs.
			if ((mAdapter.getCount()>3) && (lastVisiblePosition >= (mAdapter.getCount() - 3))) {
				getData();
			}
		}
	}
	public void getData() {
		// onScroll fires repeatedly; the finished check stops a second request from starting while
		// one is still in flight.
		if (subscribelistRequest.getFinished() ) {
			if(mListView.getFooterViewsCount()<2){
			    mListView.addFooterView(footView);
			}
			// Passes the cursor taken from the last page; because timestamp is non-empty, the
			// callback appends instead of clearing.
			subscribelistRequest.params("time", timestamp);
			subscribelistRequest.execute(aq, -1);
		}
	}


	 
}
