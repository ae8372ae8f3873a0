/*
 * Shows a paginated, pull-to-refresh list of questions put to the user. onCreate wires the list,
 * footer and refresh listener, then calls initData, which builds a fresh request for the first
 * page and shows the result through showData. After that, onScroll calls getData near the list's
 * end, which reuses the same request object with the last item's time as a cursor, so each page
 * appends. The shared timestamp field decides whether a response replaces the list (empty) or is
 * appended (set by the previous page).
 */
package com.drabero.client.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.adapter.UserWorksFirstPageAdapter;
import com.drabero.client.bean.serverRetObj.AskmelistResult;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.PaintMsb;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.PageProgressBar;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import android.widget.Toast;

public class AskMeActivity extends BaseActivity implements NetNotView.GetDataListener, AbsListView.OnScrollListener {
	private AQuery aq;
	private LoadingDialog loadingDialog;
	private PullToRefreshListView refreshListView;
	private ListView mListView;
	private NetNotView netNotView;
	private String title;
	private UserWorksFirstPageAdapter mAdapter;

	/**
	 * Paging cursor: empty means the next response is a first page; otherwise it holds the
	 * last_modified_time of the last item received.
	 */
	private String timestamp;
	private final ArrayList<FirstPageMsb> paints = new ArrayList<FirstPageMsb>();

	/**
	 * Created by initData and reused by getData, so paging keeps the first request's parameters
	 * and changes only "time".
	 */
	private BaseProtocol<AskmelistResult> askmelistRequest;
	private View footView;
	private int type;
	private int jump_source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio_main);
		
		aq = new AQuery(this);
		footView = PageProgressBar.getPageProgressBar(this, null);
		this.loadingDialog = ((LoadingDialog) this.aq.id(R.id.loadingDialog).getView());
		this.refreshListView = ((PullToRefreshListView) this.aq.id(R.id.refreshListView).getView());
		this.mListView = ((ListView) this.refreshListView.getRefreshableView());
		// The footer is added before setAdapter and removed just after, so getData can add it back
		// later as a loading indicator.
		this.mListView.addFooterView(footView);
		this.mListView.setOnScrollListener(this);
		this.netNotView = ((NetNotView) this.aq.id(R.id.net_not_view).getView());
		this.netNotView.setGetDataListener(this);
		mAdapter = new UserWorksFirstPageAdapter(this);

		// cancelListener, which finishes the activity, is passed to the shared header setup.
		initHander(true, "", 0, cancelListener, "向我提问", 0, null, "", 0, null);

		mListView.setAdapter(mAdapter);
		mListView.removeFooterView(footView);
		this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				timestamp = "";
				// A refresh in MANUAL_REFRESHING state sends nothing; otherwise with no network
				// only a toast is shown and the spinner is closed on the next UI pass.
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

	}

	private void initData(final boolean useCache, final boolean isRefresh) {
		// Resetting the cursor here makes the callback clear the old items, so a retry or a
		// refresh replaces the list instead of appending.
		timestamp = "";
		askmelistRequest = DrabeRoVison2Api.askmelist("10", "1", "", timestamp);
		askmelistRequest.callback(new AjaxCallback<AskmelistResult>() {
			public void callback(String url, AskmelistResult object, AjaxStatus status) {
				loadingDialog.cancel();
				refreshListView.post(new Runnable() {
					@Override
					public void run() {
						refreshListView.onRefreshComplete();
					}
				});

				// Any failure shows the retry view, whose onGetData reloads the first page, and
				// leaves the current items in place.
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
				// A page has arrived, so the loading footer that getData added comes off.
				if (mListView.getFooterViewsCount() != 0) {
					System.out.println("======removeFooterView============");
					mListView.removeFooterView(footView);
				}
				// Still empty only for a response to initData; a getData page arrives after
				// showData has set the cursor, so it is appended.
				if ((timestamp == null) || (timestamp.equals(""))) {
					paints.clear();
					mAdapter.clearItems();
				}
				showData(object);

			}
		});
		if (isRefresh) {
		} else {
			this.loadingDialog.show();
		}
		this.askmelistRequest.execute(this.aq, -1L);

	}

	private void showData(AskmelistResult result) {
		if (result == null) {
			aq.id(R.id.nodata).visibility(View.VISIBLE);
		} else {
			if (result.paintlist != null && result.paintlist.size() > 0) {
				// The cursor comes from the last item of this page, so the next getData asks for
				// items after it.
				PaintMsb paint = result.paintlist.get(result.paintlist.size() - 1).paint;
				timestamp = paint.last_modified_time;
			}
			if (result.paintlist != null) {
				paints.addAll(result.paintlist);
				mAdapter.addItems(result.paintlist);
			}
			// The empty-state view depends on the total gathered so far, not on this page alone.
			if (paints.size() < 1) {
				aq.id(R.id.nodata).visibility(View.VISIBLE);
			} else {
				aq.id(R.id.nodata).visibility(View.GONE);
			}
			mAdapter.setTotal(result.totalcount);
			// The toast fires once every item is loaded and there are more than 10 in total.
			if (paints.size() == result.totalcount && result.totalcount > 10) {
				AQUtility.postDelayed(new Runnable() {
					@Override
					public void run() {
						CommonUtil.toast(Toast.LENGTH_SHORT, "已经全部加载!");
					}
				}, 1000L);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			AskMeActivity.this.finish();
		}
	};

	@Override
	public void onGetData() {
		initData(false, false);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The order of these checks matters: stop when the adapter already holds the server's
		// total, and never page a list of three items or fewer.
		if (visibleItemCount == 0 || totalItemCount == 0) {
			return;
		}
		if (mAdapter.getCount() >= mAdapter.getTotal() && mAdapter.getTotal() != 0) {
			return;
		}

		if (mAdapter.getCount() <= 3) {
			return;
		}
		// load the next page when the last few items come into view
		if (mAdapter.getCount() > 3) {
			// Example: 10 items, total 25, first visible 3, 5 visible gives 8 >= 7, so the next
			// page is fetched.
			if (firstVisibleItem + visibleItemCount >= mAdapter.getCount() - 3) {
				getData();
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void getData() {
		// onScroll fires many times while scrolling; this guard keeps a second page request from
		// starting before the first one finishes.
		if (!this.askmelistRequest.getFinished()) {
			return;
		}

		// The count can include another footer on the list, so the progress footer is added only
		// while fewer than two are present.
		if (mListView.getFooterViewsCount() < 2) {
			mListView.addFooterView(footView);
		}

		// Only the cursor changes, so the reused callback appends the new page.
		this.askmelistRequest.params("time", this.timestamp);

		this.askmelistRequest.execute(this.aq, -1L);
	}
}
