/*
 * Lists one user's posts or comments, chosen by the requst_type extra, with pull-to-refresh and
 * scroll-driven paging. initData starts a fresh request with an empty time cursor. Its callback
 * clears the list when a first page arrives and passes the result to showData, which appends the
 * items, records the last item's modified time as the next cursor and marks the last page when
 * fewer than ten arrive. onScroll calls getData near the list end, which re-sends the same request
 * with that cursor. The activity registers with EventBus in onCreate and unregisters in onDestroy,
 * and it reloads from scratch on a DeletePostEvent.
 */
package cc.solbevio.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.adapter.UserWorksFirstPageAdapter;
import com.drabero.client.bean.serverRetObj.DynamicAndCommentsResult;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.PaintMsb;
import com.drabero.client.event.DeletePostEvent;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.PageProgressBar;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import android.widget.Toast;

public class DynamicListActivity extends BaseActivity implements
		NetNotView.GetDataListener, AbsListView.OnScrollListener {
	private AQuery aq;
	private LoadingDialog loadingDialog;
	private PullToRefreshListView refreshListView;
	private ListView mListView;
	private UserWorksFirstPageAdapter mAdapter;
	private NetNotView netNotView;
	private BaseProtocol<DynamicAndCommentsResult> request;
	private int requst_type;
	private String userid = "";
	private String title_prefix = "";
	private String title;
	private View footView;
	/**
	 * Every loaded item across pages, in list order; item clicks index into it.
	 */
	private final ArrayList<FirstPageMsb> paints = new ArrayList<FirstPageMsb>();
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Set when a page returns fewer than ten items; it stops scroll paging until initData resets
	 * it.
	 */
	private boolean isLastPage;
	/**
	 * Paging cursor: empty means the first page, otherwise it holds the last loaded item's
	 * modified time.
	 */
	private String timestamp;
	private boolean hidesomething;
	private int jump_source;
	private String user_icon, user_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio_main);
		EventBus.getDefault().register(this);
		hidesomething = getIntent().getBooleanExtra("hidesomething", false);
		if (hidesomething) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "部分帖子未公开");
		}
		requst_type = getIntent().getIntExtra("requst_type", 1);
		if (getIntent().hasExtra("userid")) {
			userid = getIntent().getStringExtra("userid");
			// With no userid extra the title prefix stays empty.
			if (Commons.isSelf(userid, false)) {
				title_prefix = "我的";
			} else {
				title_prefix = "TA的";
			}
		}
		if (getIntent().hasExtra("user_icon")) {
			user_icon = getIntent().getStringExtra("user_icon");
		}
		if (getIntent().hasExtra("user_name")) {
			user_name = getIntent().getStringExtra("user_name");
		}
		aq = new AQuery(this);

		footView = PageProgressBar.getPageProgressBar(this, null);
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		refreshListView = (PullToRefreshListView) aq.id(R.id.refreshListView)
				.getView();
		mListView = refreshListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.addFooterView(footView);
		mListView.setOnScrollListener(this);
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(DynamicListActivity.this);
		mAdapter = new UserWorksFirstPageAdapter(this);
		// Types 1 and 3 are post lists and set different adapter modes; types 2 and 4 are comment
		// lists and leave the adapter mode unset.
		if (requst_type == 1) {
			title = title_prefix.concat("贴子");
			mAdapter.setRequestType(4);
		} else if (requst_type == 2) {
			title = title_prefix.concat("评论");
		} else if (requst_type == 3) {
			title = title_prefix.concat("贴子");
			mAdapter.setRequestType(2);
		} else if (requst_type == 4) {
			title = title_prefix.concat("评论");
		}
		// （图标贴只要不是查询别人的，都是我的）
		if (Commons.isSelf(userid, false)) {
			// When viewing oneself, only post lists take the icon and nickname from the signed-in
			// globals; for other users the intent's values are used for every type.
			if (requst_type == 1
					|| requst_type == 3) {
				mAdapter.setUserIcon(GlobalConstants.icon);
				mAdapter.setUserNickname(GlobalConstants.nickname);
			}
		} else {
			mAdapter.setUserIcon(user_icon);
			mAdapter.setUserNickname(user_name);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				// Click positions run one ahead of paints, so position 1 opens paints index 0;
				// positions past the list size are ignored.
				if (paints == null || position > paints.size())
					return;
				StatUtil.onEvent(DynamicListActivity.this,
						"user_click_photo_list_1_2");
				Intent intent1 = new Intent(DynamicListActivity.this,
						AnswerNewActivity.class);
				intent1.putExtra("questid", paints.get(position - 1).paint._id);
				startActivity(intent1);
				overridePendingTransition(R.anim.activity_in_slide_left,
						R.anim.activity_out_slide_left);
			}
		});
		initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);

		// Adding the footer before setAdapter lets ListView wrap the adapter, so the footer can be
		// toggled later.
		mListView.setAdapter(mAdapter);
		mListView.removeFooterView(footView);

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						timestamp = "";
						// A refresh started programmatically is ignored here; only a pull by the
						// user reloads.
						if (refreshView.getState().compareTo(
								PullToRefreshBase.State.MANUAL_REFRESHING) == 0) {
							return;
						}
						// Without network, the spinner is closed on the next UI pass instead of
						// sending a request.
						if (!SystemInfoUtil.isNetworkAvailable()) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							refreshListView.post(new Runnable() {
								@Override
								public void run() {
									refreshListView.onRefreshComplete();
								}
							});
							return;
						}

						initData(false, true);
					}
				});
		initData(false, false);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initData(boolean be_in_cache, boolean refresh) {
		timestamp = "";
		isLastPage = false;
		request = IwaaApi.getDynamiclist(requst_type, userid, "10", timestamp);
		// The request is captured so that responses from a request replaced by a later initData
		// are dropped.
		final BaseProtocol<DynamicAndCommentsResult> current = request;
		request.callback(new AjaxCallback<DynamicAndCommentsResult>() {

			@Override
			public void callback(String url, DynamicAndCommentsResult object,
					AjaxStatus status) {
				if (current != request) {
					return;
				}
				loadingDialog.cancel();
				refreshListView.post(new Runnable() {
					@Override
					public void run() {
						refreshListView.onRefreshComplete();
					}
				});
				if (object != null
						&& object.status == 0) {
					if (mListView.getFooterViewsCount() != 0) {
						System.out
								.println("======removeFooterView============");
						mListView.removeFooterView(footView);
					}
					// An empty cursor means this is the first page, so the old items are cleared
					// before it is shown.
					if (timestamp == null || timestamp.equals("")) {
						paints.clear();
						mAdapter.clearItems();
					}
					showData(object);
				} else {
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

		if (!refresh) {
			loadingDialog.show();
		}
		request.execute(aq, -1L);
	}

	private void showData(DynamicAndCommentsResult object) {
		if (object == null) {
			aq.id(R.id.nodata).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.nodata).visibility(View.GONE);
			// 没有10条以下，说明是最后一页
			if (object.list != null && object.list.size() < 10)
				isLastPage = true;
			// The last item's time becomes the cursor. For example, a page of ten items sets it to
			// the tenth item's time, and a page of seven does the same but also sets isLastPage.
			if (object.list != null && object.list.size() > 0) {
				PaintMsb paintMsb = object.list.get(object.list.size() - 1).paint;
				timestamp = paintMsb.last_modified_time;
			}
			if (object.list != null)
				paints.addAll(object.list);
			// The no-data view stays visible only when nothing has loaded across all pages.
			if (paints.size() < 1)
				aq.id(R.id.nodata).visibility(View.VISIBLE);
			if (object.list != null)
				mAdapter.addItems(object.list);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onGetData() {
		initData(false, false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (visibleItemCount == 0 || totalItemCount == 0)
			return;
		// Loading waits until the last visible row is within three of the adapter count. With 10
		// items, firstVisibleItem 4 and 3 visible give 7, which is not below 7, so a page loads;
		// firstVisibleItem 3 gives 6 and returns. A reached total, three or fewer items, or the
		// last page also stop it.
		if ((mAdapter.getCount() >= mAdapter.getTotal() && mAdapter.getTotal() != 0)
				|| mAdapter.getCount() <= 3
				|| (firstVisibleItem + visibleItemCount) < mAdapter.getCount() - 3
				|| isLastPage) {
			return;
		}
		getData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void getData() {
		// Only one page request runs at a time. The same request object is re-sent with the time
		// cursor, so its callback's current check still passes.
		if (request.getFinished()) {
			if (mListView.getFooterViewsCount() < 2) {
				mListView.addFooterView(footView);
			}
			request.params("time", timestamp);
			request.execute(aq, -1L);
		}
	}

	/**
	 * 帖子被删除时重新加载列表
	 * 
	 * @param event
	 */
	public void onEventMainThread(DeletePostEvent event) {
		// EventBus delivers this on the main thread, so the full reload can show the dialog and
		// touch views directly.
		initData(false, false);
	}
}
