/*
 * Shows a paged list of notices, loaded 20 at a time from IwaaApi.getNewNotice into a
 * pull-to-refresh list. Pulling down reloads page 1, and pulling up asks for the next page.
 * Retrying from the NetNotView also asks for the next page, or for page 1 again when pageno is 1.
 * All of these go through initData, whose callback either rolls pageno back on failure or hands
 * the result to showData. The pageno field is shared state: it is raised before a request, so
 * showData can tell a first page, which replaces the list, from a later page, which is appended.
 */
package cc.solbevio.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.adapter.NewNotificationAdapter;
import com.drabero.client.bean.serverRetObj.NewNoticeResult;
import com.drabero.client.fragment.BaseFragment;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import android.widget.Toast;

/***
 * 新闻通知
 * 
 */
public class NewNotificationFragment extends BaseFragment implements
		NetNotView.GetDataListener {
	private PullToRefreshListView inform_list;
	private NetNotView netNotView;
	private NewNotificationAdapter notificationAdapter;
	private BaseProtocol<NewNoticeResult> notificationRequest;
	private AQuery aq;
	/**
	 * Page most recently requested. It is raised before each "next page" request and lowered again
	 * if that request fails.
	 */
	private int pageno = 1;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.inform_list_fragment, container,
				false);
		aq = new AQuery(view);
		initDisplay();
		// The short delay lets the list finish its layout before it shows the refresh header. That
		// header triggers the pull-down listener, which loads page 1.
		inform_list.postDelayed(new Runnable() {
			@Override
			public void run() {
				inform_list.setRefreshing();
			}
		}, 333);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		notificationAdapter.notifyDataSetChanged();
	}

	/**
	 * Each call builds a new request for 20 items of the given page. The useCache and isRefresh
	 * flags are not read here.
	 */
	private void initData(boolean useCache, boolean isRefresh, int page) {
		notificationRequest = IwaaApi.getNewNotice("20",
				String.valueOf(page), "1");
		notificationRequest.callback(new AjaxCallback<NewNoticeResult>() {
			@Override
			public void callback(String url, NewNoticeResult object,
					AjaxStatus status) {
				// The refresh header is closed on every outcome, before branching on the result.
				inform_list.post(new Runnable() {
					@Override
					public void run() {
						inform_list.onRefreshComplete();
					}
				});
				if (null == object) {
					// On a failed "next page" load the page counter goes back, so the next pull
					// asks for the same page again. For example, pageno 3 becomes 2, and the next
					// pull-up requests 3 again.
					if(pageno>1){
						pageno--;
					}else{
						pageno=1;
					}
					netNotView.show();
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
					return;
				}
				// A nonzero status is a server-side error whose msg is shown. Any other status
				// counts as success.
				if (null != object && object.status != 0) {
					if (pageno > 1) {
						pageno--;
					}
					netNotView.show();
					CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
				} else {
					showData(object);
				}
			}
		});
		notificationRequest.execute(aq, -1);
	}

	private void showData(NewNoticeResult object) {
		View emptyView = View.inflate(getActivity(), R.layout.empty_view, null);
		inform_list.setEmptyView(emptyView);
		// Page 1 replaces the adapter contents, and later pages append to them. Fewer than 20 rows
		// means the server has no more pages. For example, 7 rows on page 1 give a full replace
		// plus the "all loaded" toast.
		if (pageno == 1) {
			notificationAdapter.clear();
			if (null != object.lists) {
				notificationAdapter.addAll(object.lists);
			}
			notificationAdapter.notifyDataSetChanged();
			if (object.lists == null || object.lists.size() == 0) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "没有通知");
			}
			if (null != object.lists && object.lists.size() != 0
					&& object.lists.size() < 20) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "已加载全部数据");
			}
		} else {
			if (null != object.lists) {
				notificationAdapter.addAll(object.lists);
			}
			notificationAdapter.notifyDataSetChanged();
			// On later pages a missing or short list ends paging. For example, 20 rows on page 3
			// are appended without a toast, but 5 rows trigger it.
			if (null == object.lists || object.lists.size() < 20) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "已加载全部数据");
			}
		}
	}

	@Override
	public void onGetData() {
		// Retry from the network error view asks for the page after the last one shown, or page 1
		// again.
		initData(false, false, pageno > 1 ? ++pageno : pageno);
	}

	@Override
	protected void initDisplay() {
		inform_list = (PullToRefreshListView) aq.id(R.id.inform_list).getView();
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		notificationAdapter = new NewNotificationAdapter(getActivity(), 0,
				new ArrayList<>());
		inform_list.getRefreshableView()
				.setSelector(R.color.transparent);
		inform_list.getRefreshableView().setAdapter(
				notificationAdapter);
		inform_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				inform_list.post(new Runnable() {
					@Override
					public void run() {
						// Resetting before the request makes showData take the replace branch.
						pageno = 1;
						initData(false, false, pageno);
					}
				});
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				inform_list.post(new Runnable() {
					@Override
					public void run() {
						// The pre-increment makes pageno name the page being fetched. The failure
						// branch of the callback lowers it again.
						initData(false, false, ++pageno);
					}
				});
			}
		});
	}
}
