/*
 * Shows the user's saved items as a paged list and lets the user pick one to return to the calling
 * screen. Scrolling near the end calls getData, which re-runs the request with the last row's
 * timestamp as its cursor. The request's callback appends that page through showData into both the
 * collects list and the adapter. A popup of three filter tags changes type and reloads from the
 * first page. Tapping an item and confirming the dialog ends the activity with that item as its
 * result.
 */
package com.drabero.client.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.adapter.CollectionListAdapter;
import com.drabero.client.adapter.PopWindowAdapter;
import com.drabero.client.bean.serverRetObj.Collect;
import com.drabero.client.bean.serverRetObj.CollectResult;
import com.drabero.client.bean.serverRetObj.Tag;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.utils.Commons;
import com.drabero.client.view.SimpleCommonDialog;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.PageProgressBar;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectionListActivity extends BaseActivity implements
		NetNotView.GetDataListener, AbsListView.OnScrollListener, View.OnClickListener {

	private AQuery aq;
	private CollectionListAdapter mAdapter;
	private ListView mListView;
	protected PopupWindow mSortPopWindow;
	private View footView;// 底部布局
	private NetNotView netNotView;
	private LoadingDialog loadingDialog;
	/**
	 * Filled from the optional userid extra and left empty when the extra is absent.
	 */
	private String userid = "";
	/**
	 * Built anew by each initData call and reused by getData for later pages, so every page goes
	 * through the same callback.
	 */
	private BaseProtocol<CollectResult> request;
	private boolean isLastPage;
	/**
	 * Paging cursor. An empty value means a first-page request, and the callback clears old rows
	 * for it. Otherwise it holds the last loaded row's last_modified_time, which is sent as the
	 * time param.
	 */
	private String timestamp = "";
	private String title = "我的收藏";
	/**
	 * Tag id sent as the type filter of the list request; the sort popup replaces it.
	 */
	private String type = "1,2,4"; //默认全部
	private int requst_type;
	private int jump_source;
	/**
	 * Copy of the adapter rows, used by item clicks to look up the tapped item by position.
	 */
	private final ArrayList<Collect> collects = new ArrayList<Collect>();
	private RelativeLayout rl_filter;
	private ListView mSortList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_activity);
		requst_type = getIntent().getIntExtra("requst_type", 1);
		jump_source = getIntent().getIntExtra("jump_source", 1);
		if (getIntent().hasExtra("userid")) {
			userid = getIntent().getStringExtra("userid");
		}
		this.aq = new AQuery(this);
		rl_filter = (RelativeLayout) aq.id(R.id.rl_filter).getView();
		rl_filter.setOnClickListener(this);
		// Three fixed filter choices; the id of the chosen one becomes type.
		this.sortTag = new ArrayList<Tag>();
		Tag tag = new Tag(); // 默認全部
		tag.id = "1,2,4";
		tag.name = "全部分类";
		Tag tag3 = new Tag();
		tag3.id = "1,2";
		tag3.name = "范画";
		Tag tag4 = new Tag();
		tag4.id = "4";
		tag4.name = "正文";
		sortTag.add(tag);
		sortTag.add(tag3);
		sortTag.add(tag4);
	
		View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popupwindow, null);
		mSortList = (ListView) contentView.findViewById(R.id.lv_popup_list);
		mSortPopWindow = new PopupWindow(contentView);
		initPopupWindow(sortTag, mSortList, mSortPopWindow);

		footView = PageProgressBar.getPageProgressBar(this, null);
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		mListView = (ListView) aq.id(R.id.image_listview).getView();
		// The footer is added before setAdapter and removed right after it. Adding it first makes
		// the ListView wrap its adapter, so getData can add the footer again later on platforms
		// that need footers present before setAdapter.
		mListView.addFooterView(footView);
		mListView.setOnScrollListener(this);

		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		mAdapter = new CollectionListAdapter(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				// Ignores taps on the footer row, whose position lies past the end of collects.
				if (collects == null || position >= collects.size())
					return;
				final Collect collect = collects.get(position);
				if (collect != null) {
					// Confirming the dialog returns the chosen item to the caller as the collect
					// extra with RESULT_OK.
					SimpleCommonDialog mDialog = new SimpleCommonDialog(CollectionListActivity.this, collect.title, 1, collect._item.small, new SimpleCommonDialog.OnConfirmListener() {
						@Override
						public void onConfirmCallBack() {
							Intent intent = new Intent();
							intent.putExtra("collect", collect);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
					mDialog.show();
				}

			}

		});
		initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);

		mListView.setAdapter(mAdapter);
		mListView.removeFooterView(footView);
		initData(false, false);

	}

	/**
	 * Restarts from the first page by clearing the cursor and the last-page flag, then builds a
	 * fresh request. Its callback handles this page and every later page fetched by getData. When
	 * isRefresh is true, the loading dialog is not shown.
	 */
	private void initData(final boolean useCache, final boolean isRefresh) {
		timestamp = "";
		isLastPage = false;
		request = DrabeRoVison2Api.collectlist("10", type, "1",timestamp);
				request.callback(new AjaxCallback<CollectResult>() {
					@Override
					public void callback(String url, CollectResult object,
							AjaxStatus status) {
						loadingDialog.cancel();
						// A null result or a nonzero status shows the retry view, whose onGetData
						// reloads from page one.
						if (this == null || object == null
								|| object.status != 0) {
							netNotView.show();
							if (!SystemInfoUtil.isNetworkAvailable()) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							}
							loadingDialog.cancel();
							return;
						}

						if (mListView.getFooterViewsCount() != 0) {
							System.out
									.println("======removeFooterView============");
							mListView.removeFooterView(footView);
						}
						// An empty cursor marks a first-page response, so existing rows are
						// dropped; later pages skip this step and append.
						if (timestamp == null || timestamp.equals("")) {
							collects.clear();
							mAdapter.clearItems();
						}
						showData(object);
					}
				});
		if (!isRefresh) {
			loadingDialog.show();
		}
		request.execute(aq, -1L);

	}

	/**
	 * Moves the cursor to the last row's last_modified_time. A page with fewer than 10 rows, for
	 * example 7, sets isLastPage, which stops further scroll loading.
	 */
	private void showData(CollectResult result) {
		if (result.list != null && result.list.size() > 0) {
			timestamp = result.list.get(result.list.size() - 1).last_modified_time + "";
		}
		if (result.list != null && result.list.size() < 10) {
			isLastPage = true;
		}
		aq.id(R.id.nodata).gone();
		collects.addAll(result.list);
		// The no-data view depends on the rows gathered across all pages, not only on this page.
		if(collects.size() < 1){
			aq.id(R.id.nodata).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.nodata).visibility(View.GONE);
		}
		mAdapter.addItems(result.list);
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
	 * Loads the next page when the visible rows reach within three of the adapter's end. With 10
	 * rows, first visible 5 and 3 visible, 5+3=8 >= 10-3, so getData runs unless isLastPage is
	 * set.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleCount, int totalCount) {
		if (visibleCount == 0 || totalCount == 0) {
			return;
		}
		if (mAdapter.getCount() < mAdapter.getTotal() || mAdapter.getTotal() == 0) {
			// 判断加载更多
			if (mAdapter.getCount() > 3) {
				if (mAdapter.getCount() > 3) {
					if ((firstVisibleItem + visibleCount) >= mAdapter.getCount()-3  && !isLastPage) {
						getData();
						return;
					}
				}
			}
		}

	}

	public void getData() {
		// Runs only after the previous request has finished, so repeated scroll events during a
		// load do not start another fetch.
		if (request.getFinished()) {
			if (mListView.getFooterViewsCount() < 2) {
				mListView.addFooterView(footView);
			}
			// Sends the cursor as the time param on the shared request. Its callback then sees a
			// non-empty timestamp and appends the rows instead of clearing.
			request.params("time", timestamp + "");
			request.execute(aq, -1L);
		}
	}
	
	/**
	 * Picking a tag stores its id in type, shows its name in the filter label, resets paging and
	 * reloads from the first page.
	 */
	protected void initPopupWindow(final List<Tag> sortTags,final ListView mSortList,
			final PopupWindow mSortPopWindow) {
		mSortPopWindow.setFocusable(true);
		mSortList.setAdapter(new PopWindowAdapter(this, sortTags));
		mSortList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				type = sortTags.get(position).id;
				aq.id(R.id.tv_filter).text(sortTags.get(position).name);
				mSortPopWindow.dismiss();
		        timestamp = "";
				isLastPage = false;
				collects.clear();
				initData(false, false);
				
			}
		});
		mSortList.measure(0, 0);
		mSortPopWindow.setWidth(GlobalConstants.screenWidth);
		// Gives each tag one row of dip2px(50), plus 3. If dip2px returns 100, three tags give
		// 303.
		mSortPopWindow.setHeight((int) (Commons.dip2px(this, 50) * sortTags.size()) + 3);
		// Setting a background together with outside-touchable lets a tap outside the popup
		// dismiss it.
		mSortPopWindow.setBackgroundDrawable(getResources().getDrawable(
						com.telbenix.core.R.color.white));
		mSortPopWindow.setOutsideTouchable(true);
		mSortPopWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});

	}
	/**
	 * Filter choices built in onCreate and shown by the sort popup.
	 */
	List<Tag> sortTag;
	@Override
	public void onClick(View v) {
		// The filter bar toggles the popup, showing it just below the bar.
		switch (v.getId()) {
		case R.id.rl_filter:
			if (mSortPopWindow.isShowing()) {
				mSortPopWindow.dismiss();
			} else {
				mSortPopWindow.showAsDropDown(rl_filter);
			}
			break;

		default:
			break;
		}
	}


}
