/*
 * Shows the drafts list: ids flagged with value 1 in the application-wide cgxMap are joined into
 * one request. Each response replaces the whole list, so pull-to-refresh and the retry view both
 * reload everything. Tapping a row opens AnswerNewActivity for that draft's id. A
 * CgxListRefrushEvent posted on the EventBus only redraws the items already loaded, and the
 * activity stays registered from onCreate until onDestroy.
 */
package com.drabero.client.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.adapter.CgxListAdapter;
import com.drabero.client.bean.serverRetObj.CGXListResult;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.PaintMsb;
import com.drabero.client.event.CgxListRefrushEvent;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import android.widget.Toast;

public class CGXListActivity extends BaseActivity implements NetNotView.GetDataListener {
	private AQuery aq;
	private LoadingDialog loadingDialog;
	private PullToRefreshListView refreshListView;
	private ListView mListView;
	private NetNotView netNotView;
	private String title;
	private CgxListAdapter mAdapter;

	private String timestamp;
	private final ArrayList<FirstPageMsb> paints = new ArrayList<FirstPageMsb>();

	private BaseProtocol<CGXListResult> cgxListRequest;
	private int type;
	/**
	 * Comma-joined draft ids sent with the last request, rebuilt on each initData call.
	 */
	String questid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio_main);
		title = "草稿箱";
		aq = new AQuery(this);
		this.loadingDialog = ((LoadingDialog) this.aq.id(R.id.loadingDialog).getView());
		this.refreshListView = ((PullToRefreshListView) this.aq.id(R.id.refreshListView).getView());
		this.mListView = ((ListView) this.refreshListView.getRefreshableView());
		this.netNotView = ((NetNotView) this.aq.id(R.id.net_not_view).getView());
		this.netNotView.setGetDataListener(this);
		mAdapter = new CgxListAdapter(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
				// List positions are shifted by one before indexing paints, so position 1 opens
				// paints[0].
				if ((paints != null) && (position <= paints.size())) {
					Intent intent = new Intent(CGXListActivity.this, AnswerNewActivity.class);
					intent.putExtra("questid", paints.get(position - 1).paint._id);
					CGXListActivity.this.startActivity(intent);
					CGXListActivity.this.overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
				}
			}
		});

		initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);
		mListView.setAdapter(mAdapter);

		// Same pull rules as the question list: no network closes the spinner, otherwise the draft
		// ids are rebuilt and refetched without the dialog.
		this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				timestamp = "";
				if (refreshView.getState().compareTo(PullToRefreshBase.State.MANUAL_REFRESHING) != 0)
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
		});

		initData(false, false);
		// Registration comes after the first request is started; onDestroy unregisters so the bus
		// no longer calls into a finished activity.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initData(final boolean useCache, final boolean isRefresh) {
		// comma-separated ids of the drafts whose map value is 1
		StringBuffer sb = new StringBuffer();
		if ((MainApplication.getInstance().cgxMap != null) && (!MainApplication.getInstance().cgxMap.isEmpty())) {
			// i marks whether an id was already appended, so only later ids get a leading comma:
			// {a=1, b=0, c=1} gives "a,c" in keySet order.
			int i = 0;
			Iterator<String> iter = MainApplication.getInstance().cgxMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				int value = MainApplication.getInstance().cgxMap.get(key);
				if ((value == 1) && (i == 0)) {
					i = 1;
					sb.append(key);
				} else {
					if (value == 1) {
						sb.append("," + key);
					}
				}
			}
		}
		questid = sb.toString();
		cgxListRequest = DrabeRoVison2Api.cgxList(questid);
		cgxListRequest.callback(new AjaxCallback<CGXListResult>() {
			public void callback(String url, CGXListResult object, AjaxStatus status) {
				loadingDialog.cancel();
				refreshListView.post(new Runnable() {
					@Override
					public void run() {
						refreshListView.onRefreshComplete();
					}
				});

				// On failure the retry view is shown and the list keeps its previous drafts.
				if ((this == null) || (object == null) || (object.status != 0)) {
					netNotView.show();
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
					loadingDialog.cancel();
					refreshListView.post(new Runnable() {
						@Override
						public void run() {
							refreshListView.onRefreshComplete();
						}
					});
					return;
				}
				showData(object);

			}
		});
		if (isRefresh) {
		} else {
			this.loadingDialog.show();
		}
		this.cgxListRequest.execute(this.aq, -1L);

	}

	private void showData(CGXListResult result) {
		if (result != null) {
			if ((result.paintlist != null) && (result.paintlist.size() > 0)) {
				PaintMsb paint = result.paintlist.get(result.paintlist.size() - 1).paint;
				timestamp = paint.last_modified_time;
			}
			// Drafts are not paged: every response clears and refills both paints and the adapter,
			// keeping the two lists in step for the item click lookup.
			paints.clear();
			mAdapter.clearItems();
			if (result.paintlist != null) {
				paints.addAll(result.paintlist);
				mAdapter.addItems(result.paintlist);
			}
			mAdapter.setTotal(result.totalcount);
			mAdapter.notifyDataSetChanged();
		}
	}

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			CGXListActivity.this.finish();
		}
	};

	/**
	 * EventBus runs this on the main thread; it only redraws a non-empty adapter and sends no
	 * request.
	 */
	public void onEventMainThread(CgxListRefrushEvent event) {
		if (event != null) {
			if ((mAdapter != null) && (mAdapter.getCount() != 0) && (mAdapter.dataList != null) && (mAdapter.dataList.size() > 0)) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onGetData() {
		initData(false, false);

	}

}
