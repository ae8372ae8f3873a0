/*
 * Shows the top-level list of picture categories in a pull-to-refresh list and sends a tap either
 * to a sub-category screen or straight to the picture grid. initData builds the list request. Its
 * callback clears both resultList and the adapter before showData refills them, so each load
 * replaces the list instead of extending it. Pulling down runs initData again. Pulling up waits
 * two seconds, then either reports that everything is loaded or re-executes the same request
 * through getData. The activity is also the header's click listener, and its back image closes the
 * screen.
 */
package com.drabero.client.activity.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.drabero.client.activity.BaseActivity;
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

public class ImageInitActivity extends BaseActivity implements NetNotView.GetDataListener, View.OnClickListener  {
	
	private ImageAdapter adapter;
	private AQuery aq;
	private LoadingDialog loadingDialog;
	private NetNotView netNotView;
	
	/**
	 * Server total copied from the last successful response.
	 */
	public int total = 0;
	public int lastVisibleIndex = 0;
	/**
	 * Kept in step with the adapter's items so a tapped row can be looked up by index.
	 */
	private final ArrayList<ImageInfoResult> resultList = new ArrayList<ImageInfoResult>();
	private PullToRefreshListView listView;
	/**
	 * Only the first load shows the full-screen loading dialog; later loads rely on the
	 * pull-to-refresh indicator.
	 */
	private boolean firstload = true;  //首次加载
	
	private String cid;
	private boolean isPush;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_layout);
		aq = new AQuery(this);
		
		cid = getIntent().getStringExtra("cid");
		isPush = getIntent().getBooleanExtra("isPush", false);
		adapter = new ImageAdapter(this);
		
		initDisplay();
		initData(false,false);
		
	}
	
	@Override
	public void onGetData() {
		initData(false,false);
	}
	
	/**
	 * Reuses a single Toast, changing its text and duration, instead of creating a new one on
	 * every tap.
	 */
	public void showToast(Context context,String text,int duration){
		  if(mToast==null){
			  mToast = Toast.makeText(context, text, duration); 
		  }else{
		   	  mToast.setText(text);  
		   	  mToast.setDuration(duration);
		  }
		  mToast.show();
	}
	 
	Toast mToast = null;  
	
	/**
	 * Header right-button handler; it opens the image search screen.
	 */
	public View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			Intent i = new Intent();
			i.setClass(ImageInitActivity.this, SearchImageActivity.class);
			ImageInitActivity.this.startActivity(i);

		}
	};
	
	private void initDisplay(){
		netNotView = (NetNotView)aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		
		// The activity itself is passed as the left-button listener and is handled in onClick.
		initHander(true,true, "", 0, this, "图库", 0, null, "搜索", R.drawable.icon_menu_search, shareListener);
		centerTitleView.setClickable(true);
		aq.id(R.id.pull_to_refresh_text).textColor(Color.parseColor("#758892"));
		
		loadingDialog = (LoadingDialog)aq.id(R.id.loadingDialog).getView();
		
		listView = (PullToRefreshListView)aq.id(R.id.image_listview).getView();
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
				// List positions are offset by one against resultList, so position 1 reads index
				// 0.
				ImageInfoResult info = resultList.get(position - 1);
				// datatype decides the target. A list row opens a sub-category screen only when
				// count is above 0, an item row opens the picture grid for that id, and any other
				// value does nothing.
				if(info.datatype.equals("list")){
					if(info.count>0){
						
						StatUtil.onEvent(ImageInitActivity.this, "pic_click_classify");
						
						Intent intent = new Intent(ImageInitActivity.this, ImageListActivity.class);
						intent.putExtra("cid", info.id);
						intent.putExtra("name", info.title);
						intent.putExtra("firstCateName", info.title);
						startActivity(intent);
					}else{
						showToast(ImageInitActivity.this,"暂无图片",Toast.LENGTH_SHORT);
					}
				}else if(info.datatype.equals("item")){
					Intent intent = new Intent(ImageInitActivity.this, ImageActivity.class);
					intent.putExtra("name", info.title);
					intent.putExtra("firstCateName", info.title);
					intent.putExtra("cid", info.id);
					startActivity(intent);
				}
				
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// initData calls setRefreshing itself, which puts the view in MANUAL_REFRESHING.
				// Skipping that state keeps a refresh started in code from starting a second load.
				if(refreshView.getState().compareTo(PullToRefreshBase.State.MANUAL_REFRESHING) != 0){
					
					if(!SystemInfoUtil.isNetworkAvailable()){
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						listView.onRefreshComplete();
					}else{
						initData(false, false);
					}
					
				}
			}
			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
			
				// Pull-up is handled after a two-second delay. An adapter holding 20 items of a
				// total of 20 shows the all-loaded notice. Totals of 10 or less never count as
				// complete here, so they are fetched again.
				AQUtility.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!SystemInfoUtil.isNetworkAvailable()){
							
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							listView.onRefreshComplete();
						}
						else if(adapter.getCount() >= adapter.getTotal() && adapter.getTotal()>10){
							
							listView.post(new Runnable() {
			                    @Override
			                    public void run() {
			                    	listView.onRefreshComplete();
			                    	CommonUtil.toast(Toast.LENGTH_SHORT, "已经全部加载!");
			                    }
			                });
						}else{
							getData(timestampTemp, 1, -1);
						}
					}
				}, 2000);
				
			}
		});
	}
	
	
	BaseProtocol<ImageInitListResult> request;
	String timestampTemp;
	/**
	 * Clears timestampTemp, shows the dialog on the first load only, then rebuilds the request
	 * every time. With useCache true, a cached result is shown first and the network call is
	 * skipped while fresh. The callers here pass false, so the request is always executed.
	 */
	private void initData(boolean useCache,boolean isRefresh){
		timestampTemp="";

		if(firstload){
			loadingDialog.show();
			firstload = false;
		}
		
		if (firstload && !SystemInfoUtil.isNetworkAvailable()) {
			netNotView.show();
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
			loadingDialog.cancel();
		}else{
		 
			request = DrabeRoHtml5Api.imageDataList();
			request.callback(new AjaxCallback<ImageInitListResult>() {
				@Override
				public void callback(String url, ImageInitListResult object, AjaxStatus status) {
					Log.i("jindan", "callback");
					// The dialog and refresh indicator are stopped before the result is checked,
					// so both end on success and on failure.
					loadingDialog.cancel();
					listView.onRefreshComplete();
					
					if (this != null && object != null) {
						total = object.totalcount;
						
						if(object!=null){
							// Clearing both lists before showData makes every reload, pull-up
							// included, replace the rows instead of appending duplicates.
							resultList.clear();
							adapter.clearItems();
							showData(object);
						}
					} else {
						// The no-network view is shown either way; only the message differs,
						// depending on whether a connection is reported.
						if(!SystemInfoUtil.isNetworkAvailable()){
							netNotView.show();
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						}else{
							netNotView.show();
							CommonUtil.toast(Toast.LENGTH_SHORT, "网络环境不稳定，请重试！");
						}
					}
					
				}
			});
			
			if (useCache) {
				final ImageInitListResult data = request.getCacheResult(0);
				if (data != null) {
					showData(data);
				}
			}
			if (useCache && !request.isCacheExpired(GlobalConstants.DefaultCacheRefreshTime)) {
				loadingDialog.cancel();
			} else {

				// Turns on the refresh indicator through a posted runnable; onPullDownToRefresh
				// explains why this does not start a second load.
				listView.post(new Runnable() {
                    @Override
                    public void run() {
                    	listView.setRefreshing();
                    }
                });

				request.execute(aq, -1);
			}
			
		}
	}
	
	/**
	 * Appends the batch to both resultList and the adapter, and records the total that the pull-up
	 * check compares against.
	 */
	private void showData(ImageInitListResult result) {
		
		resultList.addAll(result.list);
		adapter.addItems(result.list);
		adapter.setTotal(result.totalcount);
		
		if(resultList.size()==result.totalcount){
			int totalcount = result.totalcount;
		}
		
		adapter.notifyDataSetChanged(); 
	}
	
	/**
	 * Re-executes the shared request with the given cache expiry only if the previous call has
	 * finished, so overlapping pulls do not start a second request.
	 */
	private void getData(String timestamp,int limit,long expire){
		if(request.getFinished()){
			request.execute(aq,expire);
		}
	}
	

	@Override
	public void onBackPressed() {
		// Screens opened from a push run the extra push back handling before the normal back
		// behaviour.
		if(isPush){
			doPushBackPressed();
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatUtil.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image in the header closes the screen; any other view id is ignored.
		case R.id.back_image:
			finish();
			break;

		default:
			break;
		}
	}
}
