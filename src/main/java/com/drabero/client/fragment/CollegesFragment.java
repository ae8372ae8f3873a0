/*
 * Two-pane college browser: the left list shows categories and the right list shows the academies
 * of the selected one. The first request, with an empty cid, returns both the categories and the
 * first list; showData places a header category at the top and caches that list. Later left clicks
 * either reuse a cached list or request one by cid, and canLeftClick blocks further clicks until
 * the request returns. Every request also refreshes the subscription list and redraws the right
 * adapter. Both NetNotViews retry through onGetData.
 */
package com.drabero.client.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.GlobalConstants;
import com.drabero.client.adapter.AcademyLeftAdapter;
import com.drabero.client.adapter.AcademyRightAdapter;
import com.drabero.client.bean.serverRetObj.Academy;
import com.drabero.client.bean.serverRetObj.AcademyResult;
import com.drabero.client.bean.serverRetObj.SubscribelistResult;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.protocol.DrabeRoHtml5Api;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CollegesFragment extends BaseFragment implements NetNotView.GetDataListener {
	ListView lv1;
	ListView lv2;
	NetNotView netNotView;
	NetNotView rightNetNotView;
	/**
	 * The cache is keyed by category title, not cid, so two categories with the same title share
	 * one entry.
	 */
	private HashMap<String, ArrayList<Academy>> contents = new HashMap<String, ArrayList<Academy>>();
	LoadingDialog loadingDialog;
	LoadingDialog right_dialog;
	private AcademyLeftAdapter leftAdapter;
	private AcademyRightAdapter rightAdapter;
	private ArrayList<Academy> cats;
	private BaseProtocol<AcademyResult> academyRequest;
	private BaseProtocol<SubscribelistResult> subscribelistRequest;
	private AQuery aq;
	/**
	 * Stays true until the first successful showData. It selects the full-screen loading path in
	 * initData; after that, requests load only the right pane.
	 */
	private boolean isRefresh = true;
	/**
	 * Starts equal to the header category's title, so the first list is cached under the same key
	 * that showData gives the header entry, and clicking that entry later is a cache hit.
	 */
	private String currentName = "美考头条";
	private String currentCid = "";
	private boolean canLeftClick = true;
	private ArrayList<Academy> currentList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.colleges_main, container, false);
		aq = new AQuery(getActivity(), mView);
		initDisplay();
		initData("", isRefresh);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("-------onResume---------");
		if (rightAdapter != null) {
			rightAdapter.notifyDataSetChanged();
		}
	}

	public void onHiddenChanged(boolean hidden) {
		System.out.println("CollegesFragment___onHiddenChanged    " + hidden);
		super.onHiddenChanged(hidden);
	}

	protected void initDisplay() {
		lv1 = aq.id(R.id.lv1).getListView();
		lv2 = aq.id(R.id.lv2).getListView();
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		right_dialog = (LoadingDialog) aq.id(R.id.right_loading).getView();
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		rightNetNotView = (NetNotView) aq.id(R.id.right_net_not_view).getView();
		netNotView.setGetDataListener(this);
		rightNetNotView.setGetDataListener(this);
		leftAdapter = new AcademyLeftAdapter(getActivity(), 0,new ArrayList<Academy>());
		lv1.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		rightAdapter = new AcademyRightAdapter(getActivity(), 0,new ArrayList<Academy>());
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long arg0) {
				// Position 0 is the header entry that showData inserts. The stat event fires even
				// while clicks are blocked.
				if (position == 0) {
					StatUtil.onEvent(mContext, "2_1_university_meikao");
				}
				if (canLeftClick) {
					if (leftAdapter != null) {
						leftAdapter.setSelect(position);
						leftAdapter.notifyDataSetChanged();
					}
					currentName = cats.get(position).title;
					currentCid = cats.get(position).cid;
					// lists already loaded are cached by category title
					currentList = contents.get(cats.get(position).title);
					// A cache hit is shown without being saved again. On a miss, left clicks stay
					// blocked until the right-pane callback re-enables them.
					if (currentList != null) {
						changeRight(currentList, false);
					} else {
						canLeftClick = false;
						initData(currentCid, isRefresh);
					}

				}
			}
		});
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long arg0) {

			}
		});
		// Menu mode: the search icon drawable goes through the rightColor parameter, the back
		// image is hidden, and the right text is replaced by the icon.
		initHander(true, false, "", 0, null, "院校", 0, null, "",
				R.drawable.icon_menu_search, searchListener);
		lv1.setAdapter(leftAdapter);
		lv2.setAdapter(rightAdapter);
	}

	/**
	 * With refresh true, the result goes to showData under loadingDialog and netNotView. Otherwise
	 * it goes to changeRight with saving, under right_dialog and rightNetNotView. Either way, the
	 * subscription list is refreshed after the request starts.
	 */
	private void initData(String cid, final boolean refresh) {
		academyRequest = DrabeRoHtml5Api.getColleages(cid);
		if (refresh) {
			loadingDialog.show();
			academyRequest.callback(new AjaxCallback<AcademyResult>() {
				public void callback(String url, AcademyResult object,
						AjaxStatus status) {
					loadingDialog.cancel();
					if (this != null && object != null) {

						// A nonzero server status counts as an error and the server's msg is
						// shown; status 0 means success.
						if (object != null && object.status != 0) {
							netNotView.show();
							CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
						} else {
							showData(object);
						}

					} else {
						netNotView.show();
						if (!SystemInfoUtil.isNetworkAvailable()) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						} else if (status != null
								&& status.getCode() != 304) {
							netNotView.show();
							CommonUtil.toast(Toast.LENGTH_SHORT,
									"网络环境不稳定，请重试！");
						}
					}

				}

			});
		} else {
			right_dialog.show();
			academyRequest.callback(new AjaxCallback<AcademyResult>() {
				public void callback(String url, AcademyResult object,
						AjaxStatus status) {
					right_dialog.cancel();
					// Clicks are re-enabled before the result is checked, so a failed request does
					// not lock the left list.
					canLeftClick = true;
					if (this == null || object == null) {
						rightNetNotView.show();
						if (!SystemInfoUtil.isNetworkAvailable()) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						} else if (status != null
								&& status.getCode() != 304) {
							rightNetNotView.show();
							CommonUtil.toast(Toast.LENGTH_SHORT,
									"网络环境不稳定，请重试！");
						}

					}

					// A null object was handled above and matches neither branch here; a
					// successful result with a null list leaves the right pane unchanged.
					if (object != null && object.status != 0) {
						rightNetNotView.show();
						CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
					} else if (object != null && object.list != null) {
						changeRight(object.list, true);
					}

				}
			});
		}
		academyRequest.execute(aq, -1);
		initSubscribelistData();
	}

	private void initSubscribelistData() {
		// Runs only when GlobalConstants.userid is non-empty. On status 0 the subscriptions are
		// handed to GlobalConstants, and the right list is redrawn so its rows reflect them.
		if(!TextUtils.isEmpty(GlobalConstants.userid)){
			subscribelistRequest = DrabeRoApi.subscribelist("1000", "1", "", "");
			subscribelistRequest.callback(new AjaxCallback<SubscribelistResult>() {
				public void callback(String url, SubscribelistResult object, AjaxStatus status) {
					if (object != null && object.status == 0) {
						GlobalConstants.handlerSubscribeList(object.subscribes);
						if (rightAdapter != null) {
							rightAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			subscribelistRequest.execute(aq, -1);
		}
	}

	private void showData(AcademyResult result) {
		isRefresh = false;
		// The header entry is added only when categories exist. Inserting it at index 0 shifts
		// every server category down by one position.
		if (result.cats != null && result.cats.size() > 0) {
			Academy addhead = new Academy();
			addhead.cid = "9999";
			addhead.title = "美考头条";
			result.cats.add(0, addhead);
		}

		cats = result.cats;
		leftAdapter.clear();
		if (cats != null) {
			leftAdapter.addAll(cats);
		}
		leftAdapter.notifyDataSetChanged();
		// Caches the first list under currentName, which before any click is the header title.
		contents.put(currentName, result.list);
		currentList = result.list;
		rightAdapter.clear();
		if (result.list != null) {
			rightAdapter.addAll(result.list);
		}
		rightAdapter.notifyDataSetChanged();
	}

	private void changeRight(ArrayList<Academy> result, boolean save) {

		// Selecting the category with this exact title switches the right adapter to type 2; every
		// other category uses type 0.
		if (currentName.equals("最新简章")) {
			rightAdapter.setType(2);
		} else {
			rightAdapter.setType(0);
		}
		// Cache hits pass false, so an existing entry is not rewritten with the same list.
		if (save) {
			contents.put(currentName, result);
		}
		currentList = result;
		rightAdapter.clear();
		rightAdapter.addAll(result);
		rightAdapter.notifyDataSetChanged();

	}

	public View.OnClickListener searchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	@Override
	public void onGetData() {
		initData(currentCid, isRefresh);
	}
}
