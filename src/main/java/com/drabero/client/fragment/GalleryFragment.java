/*
 * Shows the gallery's top-level image list in a pull-to-refresh list. initData builds a request,
 * and its callback clears and refills resultList and the adapter through showData; pulling down
 * repeats that. Tapping a row opens either a category list or an image screen, depending on the
 * row's datatype, and uses resultList to map the position to data. Pulling up re-runs the stored
 * request through getData unless the adapter already holds every item. The NetNotView retry hook
 * reuses the same load path, and StatUtil calls are paired in onResume and onPause.
 */
package com.drabero.client.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.image.ImageActivity;
import com.drabero.client.activity.image.ImageListActivity;
import com.drabero.client.activity.image.SearchImageActivity;
import com.drabero.client.adapter.ImageAdapter;
import com.drabero.client.bean.serverRetObj.ImageInfoResult;
import com.drabero.client.bean.serverRetObj.ImageInitListResult;
import com.drabero.client.protocol.DrabeRoHtml5Api;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;

public class GalleryFragment extends BaseFragment implements  NetNotView.GetDataListener{
	
	private NetNotView netNotView;
	private AQuery aq;
	/**
	 * The last request built by initData. getData re-executes this same object, so initData must
	 * have run first.
	 */
	BaseProtocol<ImageInitListResult> request;
	private String cid;
	private PullToRefreshListView listView;
	private LoadingDialog loadingDialog;
	private ImageAdapter adapter;
	/**
	 * The totalcount from the last server response.
	 */
	public int total = 0;
	public int lastVisibleIndex = 0;
	/**
	 * Kept in the same order as the adapter's items, so a list position minus the header maps to
	 * an entry here.
	 */
	private final ArrayList<ImageInfoResult> resultList = new ArrayList<ImageInfoResult>();
	private boolean isPush;//判断是否从点击推送跳转进来的
	/**
	 * True only until the first initData call, so the loading dialog appears once; later loads
	 * show only the pull-to-refresh indicator.
	 */
	private boolean firstload=true;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Activity mActivity=getActivity();
		// Read from the hosting activity's intent when the fragment is created.
		cid=getActivity().getIntent().getStringExtra("cid");
		isPush=getActivity().getIntent().getBooleanExtra("isPush", false);
		adapter=new ImageAdapter(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.image_layout, container, false);
		aq=new AQuery(getActivity(),mView);
		initDisplay();
		initData(false,false);
		return mView;
	}

	@Override
	public  void onGetData() {
		initData(false,false);
	}

	Toast mToast = null;
	/**
	 * Reuses one Toast, so rapid calls replace the visible text instead of queueing a new toast
	 * each time.
	 */
	public void showToast(Context context, String text,int duration) {
	    if (mToast == null) {
	        mToast = Toast.makeText(context,text, duration);
	    } else {
	        mToast.setText(text);
	        mToast.setDuration(duration);
	    }
	    mToast.show();
	}

	
	@Override
	protected void initDisplay() {
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		
		initHander(true,false,"",0,null, "图库", 0,null, "搜索", R.drawable.icon_menu_search,  shareListener);
		centerTitleView.setClickable(true);
		
		aq.id(R.id.pull_to_refresh_text).textColor(Color.parseColor("#758892"));
		
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		listView = (PullToRefreshListView) aq.id(R.id.image_listview).getView();
		
		
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Subtracts one for the header row the refreshable list places at position 0; e.g.
				// tapping position 1 opens resultList's first entry.
				ImageInfoResult info=resultList.get(position - 1);
				// Rows whose datatype is neither "list" nor "item" are ignored.
				if (info.datatype.equals("list")) {
					// A category with zero images shows a toast instead of opening an empty list.
					if(info.count>0)
					{
						StatUtil.onEvent(mContext, "pic_click_classify");
						Intent intent = new Intent(mContext, ImageListActivity.class);
						intent.putExtra("cid",info.id);
						intent.putExtra("name", info.title);
						startActivity(intent);
					}else
					{
						showToast(mContext, "暂无图片", 0);
					}
					
				} else if (info.datatype.equals("item")) {
					Intent intent = new Intent(mContext, ImageActivity.class);
					intent.putExtra("name", info.title);
					intent.putExtra("cid", info.id);
					startActivity(intent);
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// initData calls setRefreshing(), which puts the list in MANUAL_REFRESHING and
				// fires this listener. Skipping that state keeps the programmatic refresh from
				// starting a second load.
				if(!(refreshView.getState().compareTo(PullToRefreshBase.State.MANUAL_REFRESHING)==0))
				{
					if(!SystemInfoUtil.isNetworkAvailable()){
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						listView.onRefreshComplete();
					}else
					{
						initData(false,false);
					}
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Runs after a 2000 ms delay, then checks connectivity and whether everything is
				// already loaded.
				AQUtility.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!SystemInfoUtil.isNetworkAvailable()){
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							listView.onRefreshComplete();
						}else
						{
							// Stops only when the adapter holds at least its total and that total
							// exceeds 10; e.g. 25 of 25 stops here, while with a total of 8 the
							// request is run again anyway.
							if(adapter.getCount() >= adapter.getTotal()
								&& (adapter.getTotal()>10) ){
								listView.post(new Runnable() {
									@Override
									public void run() {
										listView.onRefreshComplete();
										CommonUtil.toast(Toast.LENGTH_SHORT, "已经全部加载!");
									}
								});
							}else{
								// Re-executes the stored request with expire -1. Its callback
								// clears and refills the list.
								getData(timestampTemp,1,Long.valueOf(-1));
							}
						}
					}
				},2000);
			}
		});
	}
	String timestampTemp;
	private void initData(final boolean useCache,final boolean isRefresh) {
		// Reset on every load; this is the value that pull-up passes to getData.
		timestampTemp = "";
		if(firstload){
			loadingDialog.show();
			firstload=false;
		}
		if(firstload && !SystemInfoUtil.isNetworkAvailable()){
			netNotView.show();
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
			loadingDialog.cancel();
			return;
		}
		
		// A new request is built on each load. The callback below is attached before execution, so
		// every response goes through it.
		request=DrabeRoHtml5Api.imageDataList();
		request.callback(new AjaxCallback<ImageInitListResult>() {
			@Override
			public void callback(String url, ImageInitListResult object,AjaxStatus status) {
				
				Log.i("jindan", "callback");
				loadingDialog.cancel();
				// Both the dialog and the refresh indicator are closed before the null check, so
				// neither stays visible after a failed load.
				listView.onRefreshComplete();
				// An empty response keeps the old list and shows the no-network view.
				// The toast differs depending on whether any connection exists.
				if (object == null) {
					if(!SystemInfoUtil.isNetworkAvailable()){
						netNotView.show();
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}else
					{
						netNotView.show();
						CommonUtil.toast(Toast.LENGTH_SHORT, "网络环境不稳定，请重试！");
					}
					
					return;
				}
				// Recorded before the list is replaced. Pull-up compares against the adapter's own
				// total, which is set in showData.
				total = object.totalcount;
				if (object != null) {
					resultList.clear();
					adapter.clearItems();
					showData(object);
				}
			}
		});
		
		// Every call in this class passes false, so this cache branch is not taken from here. With
		// true, a cached result is shown at once, and the network call runs only when the cache is
		// older than DefaultCacheRefreshTime.
		if(useCache){
			ImageInitListResult result = request.getCacheResult(0l);
			if(result != null) showData(result);
		}
		
		if(!useCache || request.isCacheExpired(GlobalConstants.DefaultCacheRefreshTime)) {
			// setRefreshing is posted to the list's message queue so the indicator shows while the
			// request runs.
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setRefreshing();
				}
			});
			request.execute(aq, -1L);
		}
		else {
			loadingDialog.cancel();
		}
	}
	
	private void showData(ImageInitListResult result) {
		resultList.addAll(result.list);
		adapter.addItems(result.list);
		adapter.setTotal(result.totalcount);
		//判断是否已全部加载
		if(resultList.size() == result.totalcount && result.totalcount > 10) {
			AQUtility.postDelayed(new Runnable() {
				@Override
				public void run() {
					CommonUtil.toast(Toast.LENGTH_SHORT, "已经全部加载!");
				}
			},1000);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void getData(String timestamp,int limit,long expire)
    {
		// Re-executes only when getFinished() reports true; otherwise this pull-up does nothing.
		if(request.getFinished()){
			request.execute(aq, expire);
		}
	}
	
	/**
	 * Opens the image search screen. It is passed to initHander as the listener for the header's
	 * search button.
	 */
	public View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(mContext, SearchImageActivity.class);
			startActivity(i);
		}
	};
    
	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatUtil.onPause below, so StatUtil sees each period the fragment is
		// visible.
		StatUtil.onResume(mContext);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatUtil.onPause(mContext);
	}
}
