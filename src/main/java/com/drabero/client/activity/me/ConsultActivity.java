/*
 * Lists consultations of one kind, chosen by the type extra, with pull-to-refresh and load-more on
 * scroll. initData starts from the first page and attaches a callback that handles every response.
 * showData then moves the timestamp cursor, records the server's total count and appends the rows.
 * Scrolling near the end calls getData, which sends the cursor on the same request. A pull gesture
 * resets the cursor and reloads.
 */
package com.drabero.client.activity.me;

import android.os.Bundle;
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
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.adapter.ConsultAdapter;
import com.drabero.client.bean.serverRetObj.Consult;
import com.drabero.client.bean.serverRetObj.ConsultResult;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.PageProgressBar;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;

public class ConsultActivity extends BaseActivity implements NetNotView.GetDataListener, AbsListView.OnScrollListener {

	private AQuery aq;
	private ConsultAdapter mAdapter;
	private ListView mListView;
	private View footView;// 底部布局
	private NetNotView netNotView;
	private LoadingDialog loadingDialog;
	private boolean isLastPage;
	/**
	 * Paging cursor: empty for the first page, otherwise the last row's last_modified_time.
	 */
	private String timestamp;
	private BaseProtocol<ConsultResult> consultRequst;
	private final ArrayList<Consult> consults = new ArrayList<Consult>();
	private PullToRefreshListView refreshListView;
	/**
	 * Sent as the first argument of consultlist and also used to pick the header title.
	 */
	private int type; //１我的咨询，２向我咨询，３咨询
	private String title;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio_main);
		type = getIntent().getIntExtra("type", 0);
		// Any value other than 1, 2 or 3 leaves title null when it is passed to initHander.
		if(type == 1){
			title ="我的咨询";
		} else if(type == 2){
			title ="向我咨询";
		} else if(type == 3){
			title ="咨询";
		}
		
		aq = new AQuery(this);
		footView = PageProgressBar.getPageProgressBar(this, null);
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		refreshListView = ((PullToRefreshListView) aq.id(R.id.refreshListView).getView());
		// The pull-to-refresh widget wraps an inner ListView. The footer, the scroll listener and
		// the adapter are all set on that inner list.
		mListView = refreshListView.getRefreshableView();
		mListView.addFooterView(footView);
		mListView.setOnScrollListener(this);

		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		mAdapter = new ConsultAdapter(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
				if(consults == null)return;
				consults.size();
			}

		});
		
		
		initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);

		mListView.setAdapter(mAdapter);
		mListView.removeFooterView(footView);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				timestamp = "";
				// Skips refreshes started from code, which run in the MANUAL_REFRESHING state, so
				// only a user pull reloads.
				if (refreshView.getState().compareTo(PullToRefreshBase.State.MANUAL_REFRESHING) != 0) {// 非手动刷新
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						// Completion is posted so the widget leaves its refreshing state after
						// this callback has returned.
						refreshListView.post(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete();
							}
						});
					} else {
						// Passing true skips the loading dialog, because the pull header already
						// shows progress.
						initData(false, true);
					}
				}

			}
		});
		initData(false, false);

	}

	/**
	 * Starts again from the first page with a new request. Its callback ends the pull animation,
	 * shows the retry view on failure and otherwise passes the result to showData.
	 */
	private void initData(final boolean useCache, final boolean isRefresh) {
		isLastPage = false;
		timestamp = "";
		consultRequst = DrabeRoVison2Api.consultlist(type +"","10",timestamp);
		consultRequst.callback(new AjaxCallback<ConsultResult>() {
			@Override
			public void callback(String url, ConsultResult object, AjaxStatus status) {
				loadingDialog.cancel();
				// Ends the pull animation on every response, whether it succeeded or failed.
				refreshListView.post(new Runnable() {
					@Override
					public void run() {
						refreshListView.onRefreshComplete();
					}
				});
				if (this == null || object == null
						|| object.status != 0) {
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
				if (mListView.getFooterViewsCount() != 0) {
					System.out.println("======removeFooterView============");
					mListView.removeFooterView(footView);
				}
				// An empty cursor means this is the first page, so old rows are cleared before new
				// rows are added.
				if (timestamp == null || timestamp.equals("")) {
					consults.clear();
					mAdapter.clearItems();
				}

				showData(object);

			}
		});
		if (!isRefresh) {
			loadingDialog.show();
		}
		consultRequst.execute(aq, -1L);

	}

	/**
	 * Moves the cursor to the last row and sets isLastPage when fewer than 10 rows came back. It
	 * appends the rows and stores totalcount in the adapter, where onScroll compares it with the
	 * row count.
	 */
	private void showData(ConsultResult result) {
		if (result == null) {
			System.out.println("=====result ====null");
			aq.id(R.id.nodata).visibility(View.VISIBLE);
			return;
		}
		if (result.result != null && result.result.size() > 0) {
			Consult consult = result.result.get(result.result.size() - 1);
			timestamp = consult.last_modified_time;
		}
		if (result.result != null && result.result.size() < 10) {
			isLastPage = true;
		}

		if (result.result != null) {
			consults.addAll(result.result);
		}
		if (consults.size() < 1) {
			System.out.println("=====paints.size()<1 ====paints.size()<1");
			aq.id(R.id.nodata).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.nodata).visibility(View.GONE);
		}
		if (result.result != null) {
			mAdapter.addItems(result.result);
		}
		mAdapter.setTotal(result.totalcount);
		// Shows a toast after one second once every row is loaded and the total spans more than 10
		// rows. A totalcount of 23 reached through 10+10+3 rows shows it; a totalcount of 8 does
		// not.
		if(consults.size() == result.totalcount && result.totalcount > 10){
			AQUtility.postDelayed(new Runnable() {
				public void run() {
					CommonUtil.toast(Toast.LENGTH_SHORT, "已经全部加载!");
				}
			}, 1000);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onGetData() {
		initData(false, false);
	}

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Loads more only while the adapter holds fewer rows than the server total, or the total is
	 * still 0. The last visible position must also be within three rows of the end. For example,
	 * with 20 rows of 23, 15+3=18 >= 17, so getData runs.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleCount, int totalCount) {
		if (visibleCount == 0 || totalCount == 0) {
			return;
		}
		if (mAdapter.getCount() < mAdapter.getTotal() || mAdapter.getTotal() == 0) {
			// 判断加载更多
			if (mAdapter.getCount() > 3) {
				if (mAdapter.getCount() > 3) {
					if ((firstVisibleItem + visibleCount) >= mAdapter.getCount() - 3  && !isLastPage) {
						getData();
						return;
					}
				}
			}
		}

	}

	public void getData() {
		// Runs only after the last request has finished, which prevents overlapping page loads. It
		// sends the cursor as the time param on the shared request.
		if (consultRequst.getFinished()) {
			if (mListView.getFooterViewsCount() < 2) {
				mListView.addFooterView(footView);
			}
			consultRequst.params("time", timestamp + "");
			consultRequst.execute(aq, -1L);
		}
	}

}
