/*
 * Shows a paged list of items from ApiManager.getFeature. Pulling down reloads from page one, and
 * pulling up appends the next page. getData fetches on a background thread and reports through
 * handler, which updates the adapter, the no-network view or a toast on the main thread. pageNo is
 * shared by both paths: it is reset before a reload and advanced after each non-empty page.
 * Tapping a row opens WebViewActivity with that item's address and title.
 */
package com.drabero.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.solbevio.client.R;

import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.adapter.CollegeItemAdapter;
import com.drabero.client.bean.serverRetObj.CollegeItemResult;
import com.drabero.client.bean.serverRetObj.CollegeItem_Main;
import com.drabero.client.net.ApiManager;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import android.widget.Toast;

public class CollegeItemListActivity extends BaseActivity{

	private static final int SUCCESS = 0;
	private static final int ERROR = 1;
	
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private CollegeItemAdapter adapter;
	private List<CollegeItem_Main> list;
	private NetNotView netNotView;
	private int pageNo;
	private String title;
	private String firstCateName;
	private String url;
	private String itemid;
	private String type;
	private LoadingDialog dialog;
	/**
	 * Runs on the main thread. Each message first hides the loading dialog and ends the refresh
	 * animation. Message 0 carries the full list to show, 1 shows the no-network view, and 2
	 * reports that no more items exist.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			dialog.setVisibility(View.GONE);
			refreshListView.onRefreshComplete();
			switch (msg.what) {
			case SUCCESS:
				netNotView.setVisibility(View.GONE);
				adapter.notifyData((List<CollegeItem_Main>)msg.obj);
				break;
			case ERROR:
				netNotView.setVisibility(View.VISIBLE);
				break;
				case 2:
					CommonUtil.toast(Toast.LENGTH_SHORT, "已经全部加载!");
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collegeitem_layout);


		title = getIntent().getStringExtra("title");
		if(getIntent().hasExtra("firstCateName")){
			firstCateName = getIntent().getStringExtra("firstCateName");
		}

		initHander(true, "", 0, cancelListener, title == null ? "" : title, 0, null, "", 0, null);
		findViewById(R.id.head).setVisibility(View.VISIBLE);
		
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		listView = refreshListView.getRefreshableView();
		url = getIntent().getStringExtra("url");
		itemid = getIntent().getStringExtra("itemid");
		type = getIntent().getStringExtra("type");
		list = new ArrayList<CollegeItem_Main>();
		adapter = new CollegeItemAdapter(list, this);
		listView.setAdapter(adapter);
		
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listView.clearChoices(); // 清除选中效果
				// Positions are one higher than list indexes, so position p opens entry p - 1.
				// With three entries, positions 1 to 3 map to indexes 0 to 2, and position 4 is
				// ignored.
				if(list.size() > 0 && list.size() >= position){
					Intent intent2 = new Intent();
					intent2.putExtra("weburl", list.get(position - 1).getUrl());
					intent2.putExtra("title", list.get(position - 1).getTitle());
					intent2.putExtra("firstCateName", firstCateName);
					intent2.putExtra("noshare", false);
					intent2.setClass(CollegeItemListActivity.this, WebViewActivity.class);
					startActivity(intent2);
				}
				
			}
		});
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull while a manual refresh is already running is ignored; otherwise paging
				// restarts at page 1 and the list is replaced.
				if(!refreshView.getState().equals(PullToRefreshBase.State.MANUAL_REFRESHING)){
					pageNo = 1;
					getData(true);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Waits 500 ms, then requests the page pageNo points at and appends it to the
				// current list.
				AQUtility.postDelayed(new Runnable() {

					@Override
					public void run() {
						getData(false);
					}
				}, 500);
			}
		});
		dialog = (LoadingDialog) findViewById(R.id.loadingDialog);
		netNotView = (NetNotView) findViewById(R.id.net_not_view);
		dialog.setVisibility(View.VISIBLE);
		pageNo = 1;
		// The first load asks for page 1 and replaces the empty list, with the dialog visible
		// until the handler answers.
		getData(true);
	}
	
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private void getData(final boolean isRefreshData){
		new Thread(){
			public void run() {
				try {
					super.run();
					// pageNo is sent as text, for example "1" on the first load.
					CollegeItemResult featureResult = ApiManager.getFeature(url, itemid, type, pageNo+"");
					// Only a non-null result with status 0 counts as success; a null result or any
					// other status shows the no-network view.
					if (featureResult != null && (featureResult == null || featureResult.status == 0)) {
						// An empty page leaves pageNo unchanged, so the next pull-up asks for the
						// same page again.
						if (featureResult != null && featureResult.getData().size() == 0) {
							handler.sendEmptyMessage(2);
						}else {
							// Advanced only after a page that has data. The first load of page 1
							// leaves pageNo at 2, and the next pull-up fetches and appends page 2,
							// leaving it at 3.
							pageNo++; 
							if(isRefreshData){
								// A refresh replaces the field with the returned list. The handler
								// passes that list to the adapter through notifyData, and later
								// clicks and appends use it too.
								list = featureResult.getData();
							}else{
								list.addAll(featureResult.getData());
							}
							handler.sendMessage(handler.obtainMessage(0, list));
						}
					}else{
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// Exceptions are only printed, and no message is sent to the handler for them.
					e.printStackTrace();
				}
			};
		}.start();
	}
}
