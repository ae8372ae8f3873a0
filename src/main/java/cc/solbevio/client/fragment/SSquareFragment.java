/*
 * Shows a pull-to-refresh list of paintings under a header of recommendation rows, loading pages
 * from the paint-list request. Pull-down and delete events clear the time cursor and refetch from
 * the first page. Pull-up fetches the page after the last item's modification time. Each response
 * ends the refresh animation, then shows an error toast, fills the adapter and header through
 * showData, or shows the no-network view, whose retry calls back into onGetData. Tapping a header
 * row picks a target screen from the recommendation's nodetype and opentype.
 */
package cc.solbevio.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.activity.found.ThemeDetailListActivity;
import com.drabero.client.activity.found.ThemeRelatedActivity;
import com.drabero.client.activity.image.ImageActivity;
import com.drabero.client.activity.image.ImageInitActivity;
import com.drabero.client.activity.image.ImageListActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.activity.main.MainRecommendPaintActivity;
import com.drabero.client.adapter.FirstPageAdapter;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.Recommend;
import com.drabero.client.bean.serverRetObj.iwaa.PaintListClassResult;
import com.drabero.client.event.DeletePostEvent;
import com.drabero.client.fragment.BaseFragment;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 爱娃广场
 */
public class SSquareFragment extends BaseFragment implements NetNotView.GetDataListener {

	private AQuery aq;
	private PullToRefreshListView mListView;
	private FirstPageAdapter adapter;
	private NetNotView netNotView;
	private LoadingDialog loadingDialog;
	/**
	 * Paging cursor sent with each request: null or empty asks for the first page, otherwise it
	 * holds the last_modified_time of the last item already shown.
	 */
	private String time;
	private View headerView;

	/**
	 * Replaced by each response that carries recommends; header rows store their index into this
	 * list, so it must match the rows drawn by drawHeaderView.
	 */
	public List<Recommend> recommends;
	private BaseProtocol<PaintListClassResult> paintListRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_paintlist, null);
		aq = new AQuery(view);
		initDisplay();

		// 刷新数据
		mListView.postDelayed(new Runnable() {
			public void run() {
				mListView.setRefreshing();
			}
		}, 333);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy so DeletePostEvent reaches
		// onEventMainThread while the fragment exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void initDisplay() {
		mListView = (PullToRefreshListView) aq.id(R.id.paint_list).getView();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing the cursor makes showData empty the adapter before adding the new first
				// page.
				time = "";
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Keeps the cursor, so the request continues after the last loaded item and
				// showData appends to the existing rows.
				initData();
			}
		});

		ListView lv = mListView.getRefreshableView();
		// Hidden until a response brings recommends, so an empty header takes no space in the
		// list.
		headerView = aq.inflate(null, R.layout.firstpage_header, null);
		headerView.setVisibility(View.GONE);
		lv.addHeaderView(headerView);

		adapter = new FirstPageAdapter(getActivity());
		mListView.setAdapter(adapter);

		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
	}

	private void initData() {

		// Rebuilt on every call so it picks up the current time cursor and the global school and
		// class ids.
		paintListRequest = IwaaApi.paintListClass("1", "20", time, "0", "0", "2", GlobalConstants.uschoolid,
				GlobalConstants.classid, "1", "1");

		paintListRequest.callback(new AjaxCallback<PaintListClassResult>() {
			@Override
			public void callback(String url, final PaintListClassResult object, AjaxStatus status) {
				// Posted so the pull-to-refresh indicator is reset on the list's UI thread for
				// success and failure alike.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshComplete();
					}
				});

				if (this != null && object != null) {

					// A non-zero status counts as an error only when msg is non-empty; a non-zero
					// status with a null or empty msg still goes to showData.
					if (object.status != 0 && object.msg != null && !object.msg.equals("")) { // 错误
						CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
					} else { // 正确
						showData(object);
					}

				} else {
					// A null result shows the retry view; the toast is added only when the device
					// also has no network.
					netNotView.show();
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
				}

			}
		});

		// 发起请求
		paintListRequest.execute(aq, -1);

	}

	private void showData(PaintListClassResult object) {

		// Example: on the first load time is null, so isEmpty is true and old rows are dropped; a
		// pull-up with time set keeps them and appends.
		if (TextUtils.isEmpty(time)) {
			adapter.clearItems();
		}

		// Every page that carries a recommend list, including pull-up pages, replaces it and redraws the header.
		if (object.recommends != null) {
			recommends = object.recommends;
			drawHeaderView(headerView);
		}

		// An empty or missing paintlist leaves both the adapter and the cursor unchanged.
		if (object.paintlist != null && object.paintlist.size() > 0) {
			adapter.addItems(object.paintlist);
			adapter.notifyDataSetChanged();

			// 重置时间
			FirstPageMsb tempMsb = object.paintlist.get(object.paintlist.size() - 1);
			// If the last item is null or lacks a time, the cursor stays as before, so the next
			// pull-up sends the same cursor again.
			if (tempMsb != null && tempMsb.paint != null && !TextUtils.isEmpty(tempMsb.paint.last_modified_time)) {
				time = tempMsb.paint.last_modified_time;
			}
		}

	}

	/**
	 * Rebuilds the header's recomment_layout from recommends, replacing any rows from an earlier
	 * response, and makes the header visible.
	 */
	private View drawHeaderView(View headerView) {
		headerView.setVisibility(View.VISIBLE);

		AQuery aquery = new AQuery(headerView);

		LinearLayout recommentLayout = (LinearLayout) aquery.id(R.id.recomment_layout).getView();

		if (recommentLayout.getChildCount() > 0) {
			recommentLayout.removeAllViews();
		}

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		int index = 0;
		for (final Recommend recommend : recommends) {
			View view = inflater.inflate(R.layout.recomment_layout_item, null, false);
			// Points aquery at the new row so the id lookups below find that row's views, not the
			// header's.
			aquery.recycle(view);

			// With no icon, no image is loaded and the icon keeps whatever its layout gives it.
			if (TextUtils.isEmpty(recommend.icon)) {
				aquery.id(R.id.recomment_icon).getImageView();
			} else {
				ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrl(recommend.icon),
						aquery.id(R.id.recomment_icon).getImageView(), R.drawable.img_bg);
			}
			aquery.id(R.id.recomment_title_tv).text(recommend.title);

			// The tag is the row's position in recommends; the click handler reads it back and
			// looks the item up in the current list.
			view.setTag(index);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag() != null && v.getTag() instanceof Integer) {
						int position = (Integer) v.getTag();

						Recommend item = recommends.get(position);
						Intent intent = new Intent();
						// Nodetype 1 opens the recommend-paint screen; any nodetype other than 1
						// to 4 lets opentype pick the screen and the extras it needs.
						if (item.nodetype == 1) {
							intent.setClass(mContext, MainRecommendPaintActivity.class);
						} else if (item.nodetype == 2 || item.nodetype == 3 || item.nodetype == 4) {

						} else {
							
							// 查看图片页
							if (item.opentype == 1) {
								intent = setIntent4UserBrowser(intent, item.contentid, 2, item.cateid);
							}
							// 浏览用户信息
							else if (item.opentype == 2) {
								intent = setIntent4UserBrowser(intent, item.contentid, 1, item.cateid);
							}
							// 回答问题
							else if (item.opentype == 3) {
								intent.putExtra("questid", item.contentid);
								intent.setClass(mContext, AnswerNewActivity.class);
							}
							// 网页
							else if (item.opentype == 4) {
								intent.putExtra("weburl", item.url);
								intent.putExtra("title", item.title);

								intent.putExtra("noshare", false);
								intent.setClass(mContext, WebViewActivity.class);
							}
							// 模版作画
							else if (item.opentype == 5) {
								intent.putExtra("name", item.title);
								// An empty contentid opens the initial template screen; otherwise
								// the list screen for that cid opens.
								if (TextUtils.isEmpty(item.contentid)) {
									intent.setClass(mContext, ImageInitActivity.class);
								} else {
									intent.putExtra("cid", item.contentid);
									intent.setClass(mContext, ImageListActivity.class);
								}
							}
							// 直接作画
							else if (item.opentype == 6) {
								intent.putExtra("name", item.title);
								intent.putExtra("cid", item.contentid);
								intent.setClass(mContext, ImageActivity.class);
							}
							// 精华长图
							else if (item.opentype == 7 || item.opentype == 8) {

							}
							// 作品和用户
							else if (item.opentype == 11) {
								intent = setIntent4UserBrowser(intent, item.contentid, 2, 11);
							}
							// 徽章排行
							else if (item.opentype == 12) {

							}
							// 最热话题
							else if (item.opentype == 13) {
								intent.putExtra("themename", item.desc);
								intent.setClass(getActivity(), ThemeDetailListActivity.class);
							}
							// 相关主题
							else if (item.opentype == 14) {
								intent.setClass(getActivity(), ThemeRelatedActivity.class);
							}
							// 公益大赛活动详情
							else if (item.opentype == 15) {

							}
							// 新公益大赛活动详情
							else if (item.opentype == 16) {

							}
							// 未知类型不跳转
							else {
								// An unknown opentype returns before any extras are set.
								return;
							}

						}

						// Types with no target screen start nothing.
						if (intent.getComponent() == null && intent.getAction() == null) {
							return;
						}

						// Every started screen gets pid and title; for opentype 4 this rewrites
						// the same title that was put earlier.
						intent.putExtra("pid", item._id);
						intent.putExtra("title", item.title);
						startActivity(intent);
					}

				}
			});

			// Each row is full width and 35 dp high, converted to pixels for this device.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Commons.dip2px(mContext, 35));
			recommentLayout.addView(view, lp);
			index++;
		}

		return headerView;

	}

	@Override
	public void onGetData() {
		// A retry from the no-network view keeps the current cursor, so it requests the failed
		// page again.
		initData();
	}

	public void onEventMainThread(DeletePostEvent event) {
		// A deleted post reloads from the first page, replacing the list that is shown.
		time = "";
		initData();
	}

}
