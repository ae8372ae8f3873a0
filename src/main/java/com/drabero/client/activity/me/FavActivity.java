/*
 * Shows the user's saved favourites as a list that is loaded from the server page by page,
 * filtered by a type string picked from a popup, and editable through single or bulk deletion.
 * initData starts a listing from an empty time cursor, and its callback passes each page to
 * showData, which appends it to collects (the list the adapter renders) and moves timestamp to the
 * last item. The scroll listener re-executes the same request object with that cursor to fetch the
 * next page, so every page goes through the same callback. Both delete paths call
 * DrabeRoVison2Api.collect; a successful bulk delete reloads from the first page, while a single
 * delete removes only that entry locally.
 */
package com.drabero.client.activity.me;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import com.drabero.client.adapter.FavAdapter;
import com.drabero.client.adapter.PopWindowAdapter;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.Collect;
import com.drabero.client.bean.serverRetObj.CollectResult;
import com.drabero.client.bean.serverRetObj.MsbFollowlistResult;
import com.drabero.client.bean.serverRetObj.Tag;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.utils.Commons;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.MultipleItemPopupWindow;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.PageProgressBar;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class FavActivity extends BaseActivity implements NetNotView.GetDataListener, View.OnClickListener {

	private FavAdapter adapter;
	private MultipleItemPopupWindow morePopupWindow;
	private AQuery aq;
	private RelativeLayout rl_filter;
	private ListView mSortList;
	protected PopupWindow mSortPopWindow;
	List<Tag> sortTag;
	private boolean isDelMode = false;
	private LoadingDialog loadingDialog;
	private ListView listView;
	private View footViewTab3;
	private String tagname;
	private NetNotView netNotView;
	/**
	 * Paging cursor: empty means the first page; after each non-empty page it holds the last
	 * item's last_modified_time.
	 */
	private String timestamp = "";
	/**
	 * Comma-separated type codes sent with each listing request; the default equals the "全部分类"
	 * tag's id, so the initial list matches the first filter entry.
	 */
	private String type="1,2,3,4,5,6";
	private boolean isLastPage;
	/**
	 * The listing request currently in flight or most recently issued; its callback compares
	 * against this field to drop stale responses.
	 */
	private BaseProtocol<CollectResult> request;
	private BaseProtocol<MsbFollowlistResult> followListRequest;
	private final int lastVisibleIndex = 0;
	/**
	 * Owned here and shared with FavAdapter, so clearing or appending to it followed by
	 * notifyDataSetChanged is how the list view is updated.
	 */
	private final ArrayList<Collect> collects = new ArrayList<Collect>();
	private final int PAGE_NUM = 15;
	private int totalpage = 0;
	private final int totalcount = 0;
	private final int pageno = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fav_activity);
		// 查询数据
		aq = new AQuery(this);
		adapter = new FavAdapter(this, collects);
		initDisplay();
		initData(false);
	}

	@Override
	public void onGetData() {
		// Retry from the no-network view: drop the current rows first so the reload does not
		// append the first page a second time.
		collects.clear();
		adapter.notifyDataSetChanged();
		initData(false);
	}

	Toast mToast;

	/**
	 * Reuses one Toast instance, so rapid repeated calls replace the visible text instead of
	 * queueing several toasts.
	 */
	public void showToast(Context mContext, String text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	private void initDisplay() {
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		initHander(false, true, "", 0, this.cancelListener, "我的收藏", 0,
				null, "", 0, null);
		centerTitleView.setClickable(true);
		aq.id(R.id.pull_to_refresh_text).textColor(Color.parseColor("#758892"));
		loadingDialog = (LoadingDialog) (aq.id(R.id.loadingDialog).getView());
		// 设置筛选按钮
		rl_filter = (RelativeLayout) aq.id(R.id.rl_filter).getView();
		rl_filter.setOnClickListener(this);
		sortTag = new ArrayList<Tag>();
		Tag tag = new Tag();
		// Each tag id is a comma list of type codes that is copied into type when the tag is
		// chosen; tag.name becomes the filter label.
		tag.id = "1,2,3,4,5,6";
		tag.name = "全部分类";
		Tag tag2 = new Tag();
		tag2.id = "3,5,6";
		tag2.name = "帖子";
		Tag tag3 = new Tag();
		tag3.id = "1,2";
		tag3.name = "范画";
		Tag tag4 = new Tag();
		tag4.id = "4";
		tag4.name = "正文";
		sortTag.add(tag);
		sortTag.add(tag2);
		sortTag.add(tag3);
		sortTag.add(tag4);
		View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popupwindow, null);
		mSortList=(ListView)contentView.findViewById(R.id.lv_popup_list);
		mSortPopWindow = new PopupWindow(contentView);
		initPopupWindow(sortTag, mSortList, mSortPopWindow);
		listView = (ListView) aq.id(R.id.image_listview).getView();
		// 添加了headview 和footview 一定要写在设置adapter的前面
		footViewTab3 = PageProgressBar.getPageProgressBar(this, null);
		listView.addFooterView(footViewTab3);// 添加底部提示信息
		listView.setAdapter(adapter);
		// Removed straight after setAdapter so the footer is hidden until the scroll listener
		// needs to show it while the next page loads.
		listView.removeFooterView(footViewTab3);
		// 滚动到底部时加载下一页
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView absView, int firstVisibleItem,
					int visibleCount, int totalCount) {
				// Pages only while the adapter holds fewer rows than its reported total, or the
				// total is unknown (zero).
				if (visibleCount != 0 && totalCount != 0
						&& ((adapter.getCount() < adapter.getTotal()) || adapter.getTotal() == 0)) {
					if (adapter.getCount() > 3) {
						int correctCount = adapter.getCount();
						if (correctCount > 5) {
							// Fetches when the visible window reaches the last five rows, e.g. 15
							// rows with first visible 8 and 3 visible gives 11 >= 10, so the next
							// page is requested.
							if (firstVisibleItem + visibleCount >= correctCount - 5) {
								// getFinished prevents a second execute while a page is still
								// loading, since onScroll fires many times during one fling.
								if (!isLastPage && request.getFinished()){
									if (listView.getFooterViewsCount() < 2) {
										System.out
												.println("======addFooterView============");
										listView.addFooterView(footViewTab3);
									}
									// Same protocol object and callback as the first page; only
									// the time parameter moves forward, so current == request
									// still holds in the callback.
									request.params("time", timestamp);
									request.execute(aq, -1);
								}
							}
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});


		// 取消
		aq.id(R.id.tv_cancel).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aq.id(R.id.rl_buttom).visibility(View.GONE);
				listView.setPadding(0, 0, 0, 0);
				isDelMode=false;
				if (adapter != null) {
					adapter.setShowToggle(false);
					adapter.notifyDataSetChanged();
				}
			}
		});
		// 删除
		aq.id(R.id.tv_del).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter != null) {
					adapter.setShowToggle(false);
					new StringBuffer();
					StringBuffer sb_type_id = new StringBuffer();
					StringBuffer sb_titles = new StringBuffer();
					StringBuffer sb_types = new StringBuffer();
					StringBuffer sb_urls = new StringBuffer();
					ArrayList<Collect> datas = adapter.getCollects();
					final int size = datas.size();
					if (datas != null && size != 0) {
						isDelMode=false;
						aq.id(R.id.rl_buttom).visibility(View.GONE);
						listView.setPadding(0, 0, 0, 0);
						for (int i = 0; i < size; i++) {
							// The last entry gets no trailing comma, so two items of type 4 and
							// type 2 (typeid "88") yield types "4,2" and type ids "1,88".
							if (i == datas.size() - 1) {
								// Items of type 4 send "1" in place of their typeid.
								if (datas.get(i).type == 4) {
									sb_type_id.append("1");
								} else {
									sb_type_id.append(datas.get(i).typeid);
								}
								sb_titles.append(datas.get(i).title);
								sb_types.append(datas.get(i).type);
								// A null url still contributes an empty slot, so all four lists
								// keep the same number of positions.
								sb_urls.append(
										datas.get(i).url == null ? "" : datas
												.get(i).url);
							} else {
								if (datas.get(i).type == 4) {
									sb_type_id.append("1" + ",");
								} else {
									sb_type_id.append(datas.get(i).typeid + ",");
								}
								sb_titles.append(datas.get(i).title + ",");
								sb_types.append(datas.get(i).type + ",");
								sb_urls.append(datas.get(i).url == null ? ","
										: datas.get(i).url + ",");
							}
						}
						BaseProtocol<BaseResult> deleteRequest = DrabeRoVison2Api
								.collect("0", sb_types.toString(),
										sb_type_id.toString(),
										sb_urls.toString());
						deleteRequest
								.callback(new AjaxCallback<BaseResult>() {
									@Override
									public void callback(String url,
											BaseResult object, AjaxStatus status) {
										if (this == null || object == null) {
											return;
										}
										if (object.status != 0) {
											CommonUtil.toast(Toast.LENGTH_SHORT,
													"删除失败 " + object.msg);
										}else{
											// After a successful bulk delete the local list, the
											// adapter's selections and its picture ids are
											// cleared, and the list is reloaded from the first
											// page.
											collects.clear();
											adapter.clearCollects();
											adapter.clearPicIds();
											initData(false);
										}
									}
								});
						deleteRequest.execute(aq, -1);
					} else {
						Toast.makeText(getApplicationContext(), "请选择需要删除的收藏", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	// 取消
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// 编辑
	public View.OnClickListener problemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			aq.id(R.id.rl_buttom).visibility(View.VISIBLE);
			// Bottom padding keeps the last rows from being hidden behind the delete bar that this
			// listener makes visible.
			listView.setPadding(0, 0, 0, Commons.dip2px(
					getApplicationContext(), 48));
			isDelMode = true;
			adapter.setShowToggle(true);
			adapter.notifyDataSetChanged();
		}
	};

	private void initData(boolean useCache) {
		// Resetting the cursor and last-page flag means every call restarts the listing at the
		// first page for the current type.
		timestamp = "";
		isLastPage = false;
		loadingDialog.show();
		final BaseProtocol<CollectResult> current = DrabeRoVison2Api.collectlist("10",type,"1",timestamp);
		request = current;
		request.callback(new AjaxCallback<CollectResult>() {

			@Override
			public void callback(String url, CollectResult object,
					AjaxStatus status) {
				// A response to a request that a newer initData call has replaced is ignored, so a
				// slow reply from an old filter cannot mix into the new list.
				if (current != request) {
					return;
				}
				loadingDialog.cancel();
				// A null result shows the retry view, and the toast tells "no network" apart from
				// a bad response by checking connectivity.
				if ( this == null || object==null) {
					if ( !SystemInfoUtil.isNetworkAvailable()) {
						netNotView.show();
						CommonUtil.toast(Toast.LENGTH_SHORT,"无网络连接");
					}else{
						netNotView.show();
						CommonUtil.toast(Toast.LENGTH_SHORT,"数据问题,请重试!");
					}
					
					return;
				}
				if (listView.getFooterViewsCount() != 0) {
					System.out.println("======removeFooterView============");
					listView.removeFooterView(footViewTab3);
				}
				/** 网络正常 **/
				if (object != null && object.list != null) {
					Log.i("jindan222", object.list + "==");
					// timestamp is still empty only while the first page is pending, so an empty
					// first page shows the no-data view; an empty later page goes to showData,
					// which appends nothing and marks the last page.
					if (TextUtils.isEmpty(timestamp)&& object.list.size() == 0) {
						aq.id(R.id.nodata).visibility(View.VISIBLE);
					} else {
						showData(object);
					}
				} else {
					aq.id(R.id.nodata).visibility(View.VISIBLE);
				}
			}
		});
		// Every call in this activity passes false, so the request is always sent; with true and a
		// cache that is still fresh, nothing is fetched and the dialog is just closed.
		if (!useCache || request.isCacheExpired(GlobalConstants.DefaultCacheRefreshTime))  {
			request.execute(aq,-1);
		}else { 
			loadingDialog.cancel();
		}
	}

	private void showData(CollectResult object) {
		if (object.list != null && object.list.size() > 0) {
			timestamp = object.list.get(object.list.size() - 1).last_modified_time
					+ "";
		}
		// A page with fewer than 10 items is taken as the end of the list, which stops the scroll
		// listener from requesting more.
		if (object.list != null && object.list.size() < 10) {
			isLastPage = true;
		}
		aq.id(R.id.nodata).visibility(View.GONE);
		Log.i("jindan222", object.list + "========");
		collects.addAll(object.list);
		adapter.notifyDataSetChanged();
	}

	protected void initPopupWindow(final List<Tag> tags, ListView lv,
			final PopupWindow pop) {
		// Focusable lets the popup take touches and dismiss on outside taps together with
		// setOutsideTouchable.
		pop.setFocusable(true);
		lv.setAdapter(new PopWindowAdapter(FavActivity.this, tags));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Changing the filter resets the cursor, empties the list and reloads, so rows
				// from the previous type never stay on screen.
				type = tags.get(position).id;
				aq.id(R.id.tv_filter).text(tags.get(position).name);
				pop.dismiss();
				timestamp = "";
				isLastPage = false;
				collects.clear();
				adapter.notifyDataSetChanged();
				initData(false);
			}
		});
		lv.measure(0,0);
		pop.setWidth(GlobalConstants.screenWidth);
		// Height is Commons.dip2px(50) per tag plus 3, so four tags give four times that value
		// plus 3.
		pop.setHeight(Commons.dip2px(FavActivity.this, 50) * tags.size()+3);
		pop.setBackgroundDrawable(getResources().getDrawable(
				com.telbenix.core.R.color.white));
		pop.setOutsideTouchable(true);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_filter:
			if (mSortPopWindow.isShowing()) {
				mSortPopWindow.dismiss();
			} else {// 显示筛选弹窗
				// Opens the filter list directly under the filter bar; a second tap on the bar
				// closes it.
				mSortPopWindow.showAsDropDown(rl_filter);
			}
			break;
		}
	}

	protected void showPopopWindowMore(View v, final Collect collect) {
		List<String> popItems = new ArrayList<String>();
		popItems.add("删除");// 删除收藏
		morePopupWindow = new MultipleItemPopupWindow(FavActivity.this, v,
				popItems, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getTag() != null && v.getTag() instanceof String) {
							final String item = (String) v.getTag();
							morePopupWindow.dismiss();
							if (item.equals("删除")) {
								// Deletes one favourite using its own type, typeid and url instead
								// of the comma lists built by the bulk path.
								BaseProtocol<BaseResult> deleteRequest = DrabeRoVison2Api
										.collect("0", collect.type + "",
												collect.typeid, collect.url);
								deleteRequest
										.callback(new AjaxCallback<BaseResult>() {
											@Override
											public void callback(String url,
													BaseResult object,
													AjaxStatus status) {
												if (this == null || object==null) {
													return;
												}
												if (object.status != 0) {
													CommonUtil.toast(Toast.LENGTH_SHORT,
															"删除失败 " + object.msg);
												} else {
													CommonUtil.toast(Toast.LENGTH_SHORT,
															"删除收藏成功");
													// On success only this entry is removed from
													// collects and no reload happens, so the paging
													// cursor stays where it was.
													collects.remove(collect);
													if (adapter!=null) {
														adapter.notifyDataSetChanged();
													}
												}
											}
										});
								deleteRequest.execute(aq, -1);
							}
						}
					}
				});
	}
}
