/*
 * Lists the entries under one gallery category, given by the cid extra, twenty per page from
 * DrabeRoHtml5Api.imageDataList. The first start, pull-down and the no-network view's retry each
 * reload page 1. Pull-up asks for the next page until the adapter holds totalcount items.
 * resultList mirrors the adapter's rows so a tap can find its entry: a "list" entry opens another
 * ImageListActivity and an "item" entry opens ImageActivity, each passing firstCateName along.
 */
package com.drabero.client.activity.image;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.adapter.ImageAdapter;
import com.drabero.client.bean.serverRetObj.ImageInfoResult;
import com.drabero.client.bean.serverRetObj.ImageListResult;
import com.drabero.client.protocol.DrabeRoHtml5Api;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import android.widget.Toast;

/**
 * The sub-categories of one gallery category (cid), a page at a time; rows open as in the gallery.
 */
public class ImageListActivity extends BaseActivity implements NetNotView.GetDataListener {
	private static final int COUNT = 20;

	private AQuery aq;
	private ImageAdapter adapter;
	private LoadingDialog loadingDialog;
	private NetNotView netNotView;
	private PullToRefreshListView listView;
	private final ArrayList<ImageInfoResult> resultList = new ArrayList<ImageInfoResult>();
	private String cid;
	private String firstCateName;
	/**
	 * The last page that loaded; it is set only after a successful response, so a failed pull-up
	 * asks for the same next page again.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_layout);
		aq = new AQuery(this);
		cid = getIntent().getStringExtra("cid");
		String name = getIntent().getStringExtra("name");
		// The name of the category opened first is kept as firstCateName and passed unchanged
		// through every nested list.
		firstCateName = getIntent().hasExtra("firstCateName") ? getIntent().getStringExtra("firstCateName") : name;
		adapter = new ImageAdapter(this);

		initHander(true, "", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, TextUtils.isEmpty(name) ? "图库" : name, 0, null, "", 0, null);
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		listView = (PullToRefreshListView) aq.id(R.id.image_listview).getView();
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull header.
				ImageInfoResult info = resultList.get(position - 1);
				// A "list" entry with count 0 is refused with a toast, and a datatype other than
				// "list" or "item" ignores the tap.
				Intent intent = new Intent();
				if ("list".equals(info.datatype)) {
					if (info.count <= 0) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "暂无图片");
						return;
					}
					intent.setClass(ImageListActivity.this, ImageListActivity.class);
				} else if ("item".equals(info.datatype)) {
					intent.setClass(ImageListActivity.this, ImageActivity.class);
				} else {
					return;
				}
				intent.putExtra("cid", info.id);
				intent.putExtra("name", info.title);
				intent.putExtra("firstCateName", firstCateName);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With a total of 45 and 40 rows loaded, page 3 is requested; at 45 rows the pull
				// is closed at once with a toast, since the started pull must still be ended.
				if (adapter.getCount() >= adapter.getTotal()) {
					listView.onRefreshComplete();
					CommonUtil.toast(Toast.LENGTH_SHORT, "已经全部加载!");
				} else {
					initData(page + 1);
				}
			}
		});
		loadingDialog.show();
		initData(1);
	}

	@Override
	public void onGetData() {
		initData(1);
	}

	private void initData(final int pageNo) {
		BaseProtocol<ImageListResult> request = DrabeRoHtml5Api.imageDataList(cid, pageNo, COUNT);
		request.callback(new AjaxCallback<ImageListResult>() {
			@Override
			public void callback(String url, ImageListResult object, AjaxStatus status) {
				loadingDialog.cancel();
				listView.onRefreshComplete();
				// A null result stands for a failed request: the retry view shows and the current
				// rows stay. The toast names the cause only when the device is offline.
				if (object == null) {
					netNotView.show();
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
					return;
				}
				netNotView.cancel();
				page = pageNo;
				// Page 1 replaces the rows and later pages append; both lists are cleared and
				// filled together so their indexes stay in step for taps.
				if (pageNo == 1) {
					resultList.clear();
					adapter.clearItems();
				}
				if (object.list != null) {
					resultList.addAll(object.list);
					adapter.addItems(object.list);
				}
				// totalcount is refreshed with every page, so the pull-up limit follows the
				// server's latest count.
				adapter.setTotal(object.totalcount);
				adapter.notifyDataSetChanged();
			}
		});
		request.execute(aq, -1L);
	}
}
