/*
 * Shows a paged list of recommended items for the pid passed in the intent, ten items per request.
 * onCreate wires the pull-to-refresh list, the footer progress view and item clicks, then calls
 * initData, which builds a fresh first-page request and stores it in recommandResult. getData
 * reuses that same request object with a higher pageno, so the one callback from initData handles
 * every later page too. That callback ignores responses from replaced requests, clears both item
 * lists when pageNum is 1, and otherwise appends through showData. supportApi sends a like for a
 * question and records the new count in the application-wide supportMap.
 */
package com.drabero.client.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.drabero.client.adapter.RecommandPaintAdapter;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.FirstPageRecommendResult;
import com.drabero.client.bean.serverRetObj.v2.SupportMsb;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.utils.StatUtil;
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

public class MainRecommendPaintActivity extends BaseActivity implements NetNotView.GetDataListener,
		AbsListView.OnScrollListener {

	private PullToRefreshListView refreshListView; // 主要的ListView
	private ListView mListView; // 主要的ListView
	private View footView;
	private NetNotView netNotView;
	private AQuery aq;
	/**
	 * Current list request; initData replaces it and getData re-sends it for later pages, so its
	 * callback compares against this field to drop responses from an older request.
	 */
	private BaseProtocol<FirstPageRecommendResult> recommandResult;
	private BaseProtocol<BaseResult> followRequest;// 关注接口界面
	private BaseProtocol<SupportMsb> supportRequest;
	private RecommandPaintAdapter mAdapter;
	// 更新时使用
	private int lastVisibleIndex = 0; // 当前可见的item的最后一条索引
	/**
	 * Set by showData when a page comes back with fewer than ten items; onScroll then stops asking
	 * for more.
	 */
	private boolean isLastPage;

	/**
	 * Page last requested: initData and pull-down reset it to 1, getData increments it before each
	 * further request.
	 */
	private int pageNum = 1;
	private int pid;
	private String type;
	private String title;
	private LoadingDialog loadingDialog;
	private boolean firstload = true;

	/**
	 * 保存所有关注用户的map，用于改变关注状态
	 */
	public Map<String, Boolean> followMap = new HashMap<String, Boolean>();
	/**
	 * Items received so far, filled alongside the adapter so click positions can index it; list
	 * position 1 maps to element 0 here.
	 */
	private final ArrayList<FirstPageMsb> recommands = new ArrayList<FirstPageMsb>();
	
	private boolean isPush ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommand_main);
		// Falls back to pid 2 when the intent carries no "pid" extra.
		pid = getIntent().getIntExtra("pid", 2);
		title = getIntent().getStringExtra("title");
		isPush=getIntent().getBooleanExtra("isPush", false);
		aq = new AQuery(this);
		footView = PageProgressBar.getPageProgressBar(this, null);

		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		refreshListView = (PullToRefreshListView) aq.id(R.id.refreshListView)
				.getView();
		mListView = refreshListView.getRefreshableView();
		// Adding the footer before setAdapter lets the list wrap its adapter so the footer can be
		// added and removed later; it is taken off right after setAdapter and only put back by
		// getData while a page loads.
		mListView.addFooterView(footView);
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		mAdapter = new RecommandPaintAdapter(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long arg3) {
				if (recommands != null && position <= recommands.size()) {
					Intent intent = new Intent(
							MainRecommendPaintActivity.this,
							AnswerNewActivity.class);
					intent.putExtra("questid", recommands.get(position - 1).paint._id);
					startActivity(intent);
				}
			}
		});
		initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);
		mListView.setAdapter(mAdapter);

		mListView.removeFooterView(footView);
		mListView.setOnScrollListener(MainRecommendPaintActivity.this);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageNum = 1;
						// A refresh started by code reports MANUAL_REFRESHING and is skipped here;
						// only a real user pull reloads from page one.
						if (!refreshView.getState().equals(
								PullToRefreshBase.State.MANUAL_REFRESHING)) {
							System.out.println("------onPullDownToRefresh-----=");
							// isRefresh is true, so initData skips the loading dialog and the pull
							// indicator shows progress instead.
							initData(false, true);

						}
					}

					@Override
					public void onPullUpToRefresh(
							final PullToRefreshBase<ListView> refreshView) {
						// Waits one second before deciding whether another page exists.
						AQUtility.postDelayed(new Runnable() {

							@Override
							public void run() {
								System.out.println("adapter.getCount()="
										+ mAdapter.getCount() + "    Total="
										+ mAdapter.getTotal());
								// Stops only when the adapter already holds the whole total and
								// that total exceeds ten; e.g. 25 of 25 ends the refresh with a
								// toast, while 8 of 8 still calls getData.
								if (mAdapter.getCount() >= mAdapter.getTotal()
										&& mAdapter.getTotal() > 10) {
									// No more content
									mListView.post(new Runnable() {

										@Override
										public void run() {
											refreshListView
													.onRefreshComplete();
											CommonUtil
													.toast(Toast.LENGTH_SHORT,
															"已经全部加载!");
										}
									});
								} else {
									System.out
											.println("------onPullUpToRefresh-----=");
									getData();
								}
							}
						}, 1000);
					}
				});

		initData(false, false);

	}

	/**
	 * Restarts paging from page one with a new request for ten items, replacing recommandResult so
	 * late replies to the old request are ignored.
	 */
	private void initData(boolean useCache, boolean isRefresh) {
		isLastPage = false;
		pageNum = 1;
		final BaseProtocol<FirstPageRecommendResult> request = DrabeRoVison2Api.recommendquest(pid + "", "1",
				"10");
		recommandResult = request;
		recommandResult
				.callback(new AjaxCallback<FirstPageRecommendResult>() {

					@Override
					public void callback(String url, FirstPageRecommendResult object,
							AjaxStatus status) {
						// Any response whose request is no longer recommandResult returns here,
						// e.g. a page-3 reply arriving after a pull-down has started a new page-1
						// request.
						if (request != recommandResult) {
							return;
						}
						Log.i("jindan", object + "=======");
						loadingDialog.cancel();
						// Removes the loading footer that getData adds for later pages.
						if (mListView.getFooterViewsCount() != 0) {
							mListView.removeFooterView(footView);
						}

						refreshListView.post(new Runnable() {

							@Override
							public void run() {
								refreshListView.onRefreshComplete();
							}
						});

						if ((this != null) && (object != null)
								&& (object.status == 0)) {
							System.out
									.println("--------showData----------pageNum="
											+ pageNum);
							// pageNum is still 1 only for a fresh load, so old items are cleared
							// from both lists before the first page is appended.
							if ((object != null) && (pageNum == 1)) {
								recommands.clear();
								mAdapter.clearItems();
							}
							showData(object);
						} else {
							// Null or non-zero status shows the no-network view, whose retry calls
							// onGetData and so initData.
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
						}
					}
				});
		// Pull-down loads skip the dialog; the first load and retries show it until the callback
		// cancels it.
		if (!isRefresh) {
			loadingDialog.show();
		}
		recommandResult.execute(aq, -1L);
	}

	/**
	 * Appends one page to both recommands and the adapter and stores the server total that the
	 * scroll and pull-up checks compare against.
	 */
	private void showData(FirstPageRecommendResult iwaaResult) {
		if (iwaaResult != null) {
			if (iwaaResult.paintlist != null
					&& iwaaResult.paintlist.size() < 10) {
				isLastPage = true;
			}
			System.out.println("recommands======" + recommands.size());
			if (iwaaResult.paintlist != null) {
				recommands.addAll(iwaaResult.paintlist);
				mAdapter.addItems(iwaaResult.paintlist);
			}
			mAdapter.setTotal(iwaaResult.totalcount);
			if (recommands.size() == iwaaResult.totalcount
					&& iwaaResult.totalcount > 10) {
				AQUtility.postDelayed(new Runnable() {

					@Override
					public void run() {
					}
				}, 1000);

			}
			System.out.println("--------showData----------" + recommands.size());

			mAdapter.notifyDataSetChanged();
		}
	}

	public View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onGetData() {
		initData(false, false);
	}

	/**
	 * Loads the next page once the last visible row is within three items of the adapter end; e.g.
	 * count 10, firstVisibleItem 4 and visibleItemCount 3 give 7 >= 7, so getData runs unless
	 * isLastPage is set.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (visibleItemCount == 0 || totalItemCount == 0) {
			return;
		}
		// Skips when everything is loaded (with a non-zero total) or when the adapter holds three
		// items or fewer.
		if ((mAdapter.getCount() >= mAdapter.getTotal() && mAdapter.getTotal() != 0)
				|| mAdapter.getCount() <= 3) {
			return;
		}
		if (mAdapter.getCount() > 3) {
			if (firstVisibleItem + visibleItemCount >= mAdapter.getCount() - 3) {
				if (!isLastPage) {
					getData();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == mAdapter.getCount()) {
			getData();
		}
	}

	/**
	 * Sends only when the current request has finished, so repeated scroll events during a load do
	 * not stack requests; recommandResult must already be set by initData.
	 */
	public void getData() {
		if (recommandResult.getFinished()) {
			if (mListView.getFooterViewsCount() < 2) {
				mListView.addFooterView(footView);
			}
			// Increments pageNum before sending, so the shared callback sees a value above 1 and
			// appends rather than clears.
			recommandResult.params("pageno", ++pageNum);
			System.out.println("--------getData----------");
			recommandResult.execute(aq, -1L);
		}
	}

	/**
	 * Sends a like for questid when a network is available; count is the current like count, and
	 * on status 0 the value count + 1 is stored under questid in the application-wide supportMap
	 * before the list is redrawn.
	 */
	public void supportApi(final String questid, final int count) {
		if (!SystemInfoUtil.isNetworkAvailable()) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
		} else {
			weixinDialogInit("正在处理中...");
			setWeixinCancelable(true);
			supportRequest = DrabeRoVison2Api.support(questid, "");
			supportRequest.callback(new AjaxCallback<SupportMsb>() {
				public void callback(String url, SupportMsb object,
						com.androidquery.callback.AjaxStatus status) {

					WangLog.log(TestProtocol.class, String.valueOf(object));
					if (weixinDialog != null) {
						weixinDialog.cancel();
					}
					if ((this != null) && (object != null)) {
						// Non-zero status shows the server's msg text as a toast and leaves
						// supportMap unchanged.
						if (object.status != 0) {
							CommonUtil.toast(Toast.LENGTH_SHORT, object.msg
									+ "");
						} else {
							MainApplication.getInstance().supportMap.put(
									questid, count + 1);
							mAdapter.notifyDataSetChanged();
						}
					}
				};
			});
			supportRequest.execute(aq, -1L);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Screens opened from a push run the extra push back handling before the normal back
		// behaviour.
		if (isPush) {
			doPushBackPressed();
		}
		super.onBackPressed();
	}
	
	/**
	 * StatUtil.onResume here and StatUtil.onPause below are called as a pair for each visible
	 * period.
	 */
	protected void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		StatUtil.onPause(this);
	};
}
