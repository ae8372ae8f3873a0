/*
 * Shows one scrollable feed of paint posts in a pull-to-refresh list, and the fragment's title
 * string decides which MeiShuBabyApi list request feeds it. onCreateView inflates the layout,
 * initDisplay wires the views and listeners, and initData may show a cached result, build or
 * rebuild the request for the title, and run it. usualCallBack replaces or extends resultList and
 * the adapter; setRequestTimestamp keeps the paging cursor (timestampTemp) and the ad count that
 * the pull-up handler later passes to getData. EventBus events for filtering, refresh and grade
 * change re-run initData; the fragment registers in onCreate and unregisters in onDestroy. Much of
 * the behaviour reads shared static state in GlobalConstants (usertype, grade, titlesMap,
 * saixunMap, fragmentsIfShow).
 */
package com.drabero.client.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.SUserLoginActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.main.MainProblemActivity;
import com.drabero.client.activity.me.AreaSchoolActivity;
import com.drabero.client.adapter.FirstPageAdapter;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.FirstPageRecommendResult;
import com.drabero.client.bean.serverRetObj.MsbUserLoginResult;
import com.drabero.client.bean.serverRetObj.PaintMsb;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.bean.serverRetObj.Recommend;
import com.drabero.client.bean.serverRetObj.v2.SupportMsb;
import com.drabero.client.event.CgxListRefrushEvent;
import com.drabero.client.event.FragmentItemRefreshEvent;
import com.drabero.client.event.HideListViewRefreshEvent;
import com.drabero.client.event.RefreshSameGradeEvent;
import com.drabero.client.event.RefreshTitleDataEvent;
import com.drabero.client.event.SaixuanEvent;
import com.drabero.client.interfaces.MainRefresh;
import com.drabero.client.protocol.MeiShuBabyApi;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.framework.util.Logger;
import com.drabero.client.utils.Sp;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.NetNotView.GetDataListener;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SharedPreferencesUtil;
import com.drabero.framework.util.SystemInfoUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragment for one feed tab; as a GetDataListener it reloads when the no-network view asks for
 * data (onGetData), and both scroll callbacks are empty.
 */
@SuppressLint("ValidFragment")
public class FragmentItem extends BaseFragment implements GetDataListener,
		MainRefresh, OnScrollListener {

	private ImageView imageView2Top;
	private PullToRefreshListView mListView;
	private NetNotView netNotView;
	private LoadingDialog loadingDialog;

	private static GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Page size sent as the count of every list request, first page and later pages alike.
	 */
	private static final int PAGE_NUM = 20;

	public FirstPageAdapter adapter;
	private String title = "";

	/**
	 * The single list request of this fragment; the getData* methods replace it, while getData and
	 * saiData reuse it and override its params for paging or filtering.
	 */
	private BaseProtocol<FirstPageRecommendResult> request;
	private BaseProtocol<MsbUserLoginResult> requestgrade;
	private AQuery aq;
	LinearLayout l2;
	Rect lRect;
	int areatype;
	int currents;
	int currentt;
	public List<Recommend> recommends;
	private ImageOptions recommendIconOptions;
	private View headerView;
	private LinearLayout recommentLayout;
	private BaseProtocol<SupportMsb> supportRequest;
	private boolean flag = true;
	/**
	 * Number of ad entries received since the last reset; getData subtracts it from
	 * resultList.size() so the vcount sent counts only non-ad entries, e.g. 40 entries with 3 ads
	 * sends 37.
	 */
	private int adsCount = 0;
	/**
	 * Every entry shown in the list, in adapter order; cleared whenever a first-page response
	 * arrives.
	 */
	private final ArrayList<FirstPageMsb> resultList = new ArrayList<FirstPageMsb>();
	private Activity mActivity;
	/**
	 * Paging cursor: empty means the next response is treated as a first page that replaces the
	 * list, non-empty means it is appended.
	 */
	public String timestampTemp = "";
	public WeiXinLoadingDialog weixinDialog;
	/**
	 * Request code used when AreaSchoolActivity is opened to pick a grade from the empty-feed
	 * prompt.
	 */
	public static int REQUEST_ROLE = 18;
	boolean isCancelable = false;
	/**
	 * Order value of the last filter, reused by saiData when it re-sends the request.
	 */
	String mOrder="1";
	/**
	 * Filter panel; headClickListener places it under the head view and goneSai hides it.
	 */
	public RelativeLayout layout = null;

	/**
	 * Opens the login screen when usertype is 0 and the question screen when it is 1, both with a
	 * slide-up transition; any other usertype does nothing.
	 */
	public OnClickListener problemListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			StatUtil.onEvent(mContext, "home_ask");
			if (GlobalConstants.usertype == 0) {
				Intent intent = new Intent(mContext, SUserLoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);
			} else if (GlobalConstants.usertype == 1) {
				Intent intent = new Intent(mContext, MainProblemActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);
			}
		}
	};

	/**
	 * The title chosen here selects the feed in initData and the callbacks; the no-argument
	 * constructor keeps the empty default.
	 */
	public FragmentItem(String title) {
		super();
		this.title = title;
	}

	public FragmentItem() {
		super();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mActivity = getActivity();
		timestampTemp = "";
		adsCount = 0;
		Logger.i("lz", "onCreate:"+title);
		aq = new AQuery(mContext);

		EventBus.getDefault().register(this);
		adapter = new FirstPageAdapter(mActivity);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {

	}

	@Override
	public void onResume() {
		super.onResume();
		StatUtil.onResume(mActivity);
		if (title.startsWith("省份圈")) {
			int localCode = Sp.getInt("localCode", 1000);
			if (localCode != 1000) {
				for (int i = 0; i < MainFragmentOuter.province.size(); i++) {
					ProblemTag problemTag = MainFragmentOuter.province.get(i);
					if (problemTag._id == localCode) {
						TextView tv_changearea = (TextView) findViewById(R.id.tv_changearea);
						tv_changearea.setText("切换-" + problemTag.name);
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatUtil.onPause(mActivity);
		goneSai();
	}

	/**
	 * 返回列表中最后一条带作品的数据，没有则返回null
	 */
	public FirstPageMsb getPaintList(ArrayList<FirstPageMsb> firstPageMsbs){
		// Copies each entry whose paint is set into a temporary list and takes its last element,
		// so for [ad, p1, ad, p2] the result is p2.
		ArrayList<FirstPageMsb> savefirstPageMsbs = new ArrayList<FirstPageMsb>();
		for (int i = 0; i < firstPageMsbs.size(); i++) {
			FirstPageMsb firstPageMsb = firstPageMsbs.get(i);
			if (firstPageMsb.paint!=null) {
				savefirstPageMsbs.add(firstPageMsb);
			}
		}
		return savefirstPageMsbs.size()>0?savefirstPageMsbs.get(savefirstPageMsbs.size()-1):null;
	}


	@Override
	protected void initDisplay() {
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		imageView2Top = (ImageView) findViewById(R.id.iv_toTop);
		imageView2Top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		netNotView.setGetDataListener(this);

		// Puts the filter panel just below the head view by using the head's measured height as
		// top margin, so a head 120px tall gives topMargin 120, and flips the title arrow to ▲.
		OnClickListener headClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatUtil.onEvent(mActivity, "home_filter_0");
				if (!SystemInfoUtil.isNetworkAvailable()) {

					CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");

				} else {
					android.widget.FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					int h = aq.id(R.id.head).getView().getHeight();
					layoutparams.topMargin = h;
					layout.setLayoutParams(layoutparams);
					layout.setVisibility(View.VISIBLE);
					leftTitleView.setText("筛选▲");
				}
			}
		};
		
		aq.id(R.id.pull_to_refresh_text).textColor(Color.parseColor("#758892"));
		
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		mListView = (PullToRefreshListView) aq.id(R.id.paint_list).getView();
		ListView lv = mListView.getRefreshableView();
		headerView = aq.inflate(null, R.layout.firstpage_header, null);
		headerView.setVisibility(View.GONE);
		// The header is added before setAdapter below and kept hidden until drawHeaderView fills
		// it with recommendations.
		lv.addHeaderView(headerView);
		lv.setOnScrollListener(this);
		mListView.getRefreshableView().setAdapter(adapter);

		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// setRefreshing() called from code puts the list into MANUAL_REFRESHING; skipping
				// that state keeps a programmatic refresh from starting a second load through
				// refreshData.
				if (refreshView.getState().compareTo(
						PullToRefreshBase.State.MANUAL_REFRESHING) != 0) {
					refreshData();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				StatUtil.onEvent(mContext, "home_up_load");
				// The load runs 500 ms later on the main thread; with an empty cursor there is
				// nothing to page from, so it ends the indicator and reports that everything is
				// loaded.
				AQUtility.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (timestampTemp != null
								&& !timestampTemp.equals("")) {
							// lastcount is the sort value of the last paint entry, chosen by the
							// sortbasis of the filter stored under key 8: 1 answercount, 2
							// commentcount, 3 viewcount, and no filter or an empty sortbasis also
							// gives answercount; other sortbasis values leave it "". With
							// sortbasis "2" and a last commentcount of 15, "15" is sent.
							String lastcount = "";
							if (resultList.size()>0) {
								if (GlobalConstants.saixunMap.get(8)!=null&&!TextUtils.isEmpty(GlobalConstants.saixunMap.get(8).sortbasis)) {
									int sortbasis = Integer.parseInt(GlobalConstants.saixunMap.get(8).sortbasis);
									if (sortbasis==1) {
										lastcount =getPaintList(resultList).paint.answercount+"";
									}else if (sortbasis==2) {
										lastcount = getPaintList(resultList).paint.commentcount+"";
									}else if (sortbasis==3) {
										lastcount = getPaintList(resultList).paint.viewcount+"";
									}
								}else {
									lastcount =getPaintList(resultList).paint.answercount+"";
								}
							}
							
							getData(timestampTemp, PAGE_NUM, -1,lastcount);
						} else {
							mListView.onRefreshComplete();
							CommonUtil.toast(Toast.LENGTH_SHORT,"已经全部加载!");

						}
					}
				}, 500);
			}
		});

		// Only the "省份圈" feed offers the change-area button.
		if (title!=null&&title.equals("省份圈")) {
			aq.id(R.id.tv_changearea).getTextView().setVisibility(View.VISIBLE);
		}else {
			aq.id(R.id.tv_changearea).getTextView().setVisibility(View.GONE);
		}
		// Without a chosen province (stored code still 1000) the list is replaced by a prompt that
		// opens province selection.
		if (Sp.getInt("localCode", 1000)==1000&&title.equals("省份圈")) {
			mListView.setVisibility(View.GONE);
			aq.id(R.id.tv_getmorefris).getTextView().setText("点击屏幕 选择省份");
			aq.id(R.id.tv_getmorefris).getTextView().setVisibility(View.VISIBLE);
			aq.id(R.id.tv_changearea).visibility(View.GONE);
		}
		
		// The prompt's action depends on its current text and the title, tested in this order:
		// province prompt opens area selection; "暂无数据" on "省份圈" clicks the change-area button;
		// "年级圈" while logged out opens login; "年级圈" with the grade prompt opens AreaSchoolActivity
		// with type 0 and isRole for REQUEST_ROLE. The "朋友圈" empty-feed branch of usualCallBack
		// replaces this listener.
		aq.id(R.id.tv_getmorefris).getView().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (aq.id(R.id.tv_getmorefris).getTextView().getText().toString().equals("点击屏幕 选择省份")) {
					Intent intent = new Intent(getActivity(), AreaSchoolActivity.class);
					// Started through the activity, so the result reaches the activity's
					// onActivityResult, not this fragment.
					getActivity().startActivityForResult(intent, 10);
				}else if(aq.id(R.id.tv_getmorefris).getTextView().getText().toString().equals("暂无数据")&&title.equals("省份圈")){
					aq.id(R.id.tv_changearea).getView().performClick();
				}else if(title.equals("年级圈")&&GlobalConstants.usertype == 0){
					Intent intent = new Intent(getActivity(), SUserLoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);
				}else if(title.equals("年级圈")&&aq.id(R.id.tv_getmorefris).getTextView().getText().toString().equals("请先选择年级")){
					Intent intent = new Intent();
					intent.setClass(mContext, AreaSchoolActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("isRole", true);
					getActivity().startActivityForResult(intent, REQUEST_ROLE);
					getActivity().overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
				}
			}
		});
		
		aq.id(R.id.tv_changearea).getTextView().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AreaSchoolActivity.class);
				getActivity().startActivityForResult(intent, 10);
			}
		});
	}

	/**
	 * Before any request, shows a prompt instead of the list for "省份圈" without a province and for
	 * "年级圈" when logged out or without a grade. Otherwise it resets the cursor, optionally builds
	 * the request once and shows a cached result, rebuilds the request when if2Load is set or
	 * "学习圈" has not been shown yet, then starts the indicator and runs the request.
	 */
	private void initData(boolean useCache, boolean isRefresh,
			String replytype, String questype, String order, String areatype,
			String vcount, String grade, String role, boolean if2Load,String sortbasis) {
		if (title.equals("省份圈")&&Sp.getInt("localCode", 1000) == 1000) {
			mListView.setVisibility(View.GONE);
			aq.id(R.id.tv_getmorefris).getTextView().setText("点击屏幕 选择省份");
			aq.id(R.id.tv_getmorefris).getTextView().setVisibility(View.VISIBLE);
			aq.id(R.id.tv_changearea).visibility(View.GONE);
		}else {
			if (title.equals("省份圈")) {
				aq.id(R.id.tv_changearea).visibility(View.VISIBLE);
			}
			if(title.equals("年级圈")&&GlobalConstants.usertype == 0){
				mListView.setVisibility(View.GONE);
				aq.id(R.id.tv_getmorefris).getTextView().setText("请先登录");
				aq.id(R.id.tv_getmorefris).getTextView().setVisibility(View.VISIBLE);
			}else if (title.equals("年级圈")&&GlobalConstants.usertype != 0&& TextUtils.isEmpty(GlobalConstants.grade)) {
				mListView.setVisibility(View.GONE);
				aq.id(R.id.tv_getmorefris).getTextView().setText("请先选择年级");
				aq.id(R.id.tv_getmorefris).getTextView().setVisibility(View.VISIBLE);
			}else {
				aq.id(R.id.tv_getmorefris).getTextView().setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mOrder = order;
				// The loading dialog appears only on the first call across the app, because the
				// global flag is cleared right away.
				if (GlobalConstants.isFirstVersion) {
					loadingDialog.show();
					GlobalConstants.isFirstVersion = false;
				}
				// Clearing the cursor makes usualCallBack treat the coming response as a first
				// page and replace the list.
				timestampTemp = "";
				adsCount = 0;

				if (useCache) {
					// The request is built only once per fragment; later cached calls reuse it
					// with whatever params it already has.
					if (request == null) {
						if(title.equals("学习圈")){
							request = MeiShuBabyApi.getpaintlistStu("1", PAGE_NUM,
									order, "", replytype, questype, areatype, vcount,
									grade);
						}else if (title.equals("朋友圈")) {
							request = MeiShuBabyApi.getpaintlistFri("1", PAGE_NUM,
									order, "", replytype, questype, areatype, vcount,
									role);
						} else if (title.equals("老师圈")) {
							request = MeiShuBabyApi.getpaintlistTea("1", PAGE_NUM,
									order, "", replytype, questype, areatype, vcount);
						} else if(title.equals("娱乐圈")){
							request = MeiShuBabyApi.getpaintlistPlay("1", PAGE_NUM, order, "", replytype, questype, areatype, vcount);
						}else if(title.equals("年级圈")){
							request = MeiShuBabyApi.getpaintlistSameGrade("1", PAGE_NUM, order, "", replytype, questype, areatype, vcount, grade);
						}else if(title.equals("精华圈")){
							request = MeiShuBabyApi.getpaintlistJingHua("1", PAGE_NUM, order, "", replytype, questype, areatype, vcount, grade, sortbasis);
						}else if (title.equals("省份圈")) {
							// The province feed sends the stored province code (11 when none is
							// stored) in place of the areatype argument.
							request = MeiShuBabyApi.getpaintlistLocal("1", PAGE_NUM, order, "", replytype, questype, Sp.getInt("localCode", 11)+"", vcount, role);
						}else if (title.equals("动漫圈")) {
							request = MeiShuBabyApi.getpaintAnim("1", PAGE_NUM, order, "", replytype, areatype, vcount, grade);
						}else {
							request = MeiShuBabyApi.getPaintlist("1", PAGE_NUM,
									order, "", replytype, questype, areatype, vcount);
						}
						request.callback(usualCallBack);
					}
					// Any result returned by getCacheResult(0) is drawn at once, before the
					// network response below arrives.
					FirstPageRecommendResult data = request
							.getCacheResult(0);
					if (data != null) {
						if (data.recommends != null && data.recommends.size() != 0) {
							recommends = data.recommends;
						}
						// drawHeaderView assigns recommentLayout, so the no-data row can only be
						// appended after it has run.
						if (data.recommends != null && data.recommends.size() != 0) {
							drawHeaderView(headerView);
							if (data.paintlist != null&& data.paintlist.size() == 0) {
								recommentLayout
										.addView(View
												.inflate(mContext,
														R.layout.header_nodata,
														null));
							}
						
						}
						if (data.paintlist != null) {
							resultList.clear();
							adapter.clearItems();
							showData(data);
						}
						if (data.paintlist != null) {
							data.paintlist.size();
						}
					}
				
				}
				// Rebuilds the request with the current filter arguments; the "全部" title is
				// matched only here, while titles not listed keep the current request. The title
				// is then marked as shown.
				if (if2Load || (title.equals("学习圈")&&!GlobalConstants.fragmentsIfShow.get(title))) {
					if (title.equals("全部")) {
						getDataAll(replytype, questype, order, areatype, vcount);
						Logger.i("lz", "走的是全部");
					} else if(title.equals("学习圈")){
						getDataStu(replytype, questype, order, areatype, vcount, grade);
						Logger.i("lz", "走的是学习圈");
					}else if (title.equals("朋友圈")) {
						getDataFri(replytype, questype, order, areatype,
								vcount, role);
						Logger.i("lz", "走的是朋友圈");
					} else if (title.equals("老师圈")) {
						getDataTea(replytype, questype, order, areatype, vcount);
						Logger.i("lz", "走的是老师圈");
					} else if(title.equals("娱乐圈")){
						getDataPlay(replytype, questype, order, areatype, vcount);
						Logger.i("lz", "走的是娱乐圈");
					}else if(title.equals("省份圈")){
						Logger.i("lz", "走的是省份圈");
						getDataLocal(replytype, questype, order, areatype, vcount, role);
					}else if (title.equals("年级圈")) {
						Logger.i("lz", "走的是年级圈");
						getDataSameGrade(replytype, questype, order, areatype, vcount, grade);
					} else if (title.equals("精华圈")) {
						Logger.i("lz", "走的是精华圈");
						getDataJingHua(replytype, questype, order, areatype,vcount,grade,sortbasis);
					}else if (title.equals("动漫圈")) {
						Logger.i("lz", "走的是动漫圈");
						getDataAnim(replytype, order, areatype,vcount,grade);
					}
					GlobalConstants.fragmentsIfShow.put(title, true);
				}
				// Posted so the indicator starts after the list is laid out; this sets
				// MANUAL_REFRESHING, which the pull-down listener ignores.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setRefreshing();
					}
				});

				// Runs whichever request is current, the one just rebuilt or the one built on an
				// earlier cached pass, with expire -1.
				request.execute(aq, -1);
			}
		}
		
	}

	/**
	 * Each getData* method replaces request with a first-page ("1") request for its feed and
	 * attaches usualCallBack; none of them runs it, initData does.
	 */
	protected void getDataAll(String replytype, String questype, String order,
			String areatype, String vcount) {
		request = MeiShuBabyApi.getPaintlist("1", PAGE_NUM, order, "", replytype, questype, areatype, vcount);
		request.callback(usualCallBack);
	}
	protected void getDataSameGrade(String replytype, String questype, String order,
			String areatype, String vcount,String grade) {
		request = MeiShuBabyApi.getpaintlistSameGrade("1", PAGE_NUM, order, "", replytype, questype, areatype, vcount, grade);
		request.callback(usualCallBack);
	}
	protected void getDataJingHua(String replytype, String questype, String order,
			String areatype, String vcount,String grade,String sortbasis) {
		request = MeiShuBabyApi.getpaintlistJingHua("1", PAGE_NUM, order, "", replytype, questype, areatype, vcount, grade, sortbasis);
		request.callback(usualCallBack);
	}
	protected void getDataAnim(String replytype, String order,
			String areatype, String vcount,String grade) {
		request = MeiShuBabyApi.getpaintAnim("1", PAGE_NUM, order, "", replytype, areatype, vcount, grade);
		request.callback(usualCallBack);
	}

	protected void getDataStu(String replytype, String questype, String order,
			String areatype, String vcount, String grade) {
		request = MeiShuBabyApi.getpaintlistStu("1", PAGE_NUM, order, "", replytype, questype, areatype, vcount, grade);
		request.callback(usualCallBack);
	}
	
	protected void getDataPlay(String replytype, String questype, String order,
			String areatype, String vcount) {
		request = MeiShuBabyApi.getpaintlistPlay("1", PAGE_NUM, order, "", replytype, questype, areatype, vcount);
		request.callback(usualCallBack);
	}

	protected void getDataTea(String replytype, String questype, String order,
			String areatype, String vcount) {
		request = MeiShuBabyApi.getpaintlistTea("1", PAGE_NUM, order, "",
				replytype, questype, areatype, vcount);
		request.callback(usualCallBack);
	}

	protected void getDataLocal(String replytype, String questype, String order,
			String areatype, String vcount, String role) {
		Logger.i("-----------------------getDataLocal-----"+areatype);
		// The areatype argument is only logged; the request uses the stored province code.
		request = MeiShuBabyApi.getpaintlistLocal("1", PAGE_NUM, order, "", replytype, questype, Sp.getInt("localCode", 11)+"", vcount, role);
		request.callback(usualCallBack);
	}
	
	protected void getDataFri(String replytype, String questype, String order,
			String areatype, String vcount, String role) {
		request = MeiShuBabyApi.getpaintlistFri("1", PAGE_NUM, order, "",
				replytype, questype, areatype, vcount, role);
		request.callback(usualCallBack);
	}

	/**
	 * Runs only when the previous call has finished, so pull-ups during a load are dropped. It
	 * overrides time, count, vcount and lastcount on the existing request, e.g. 20 entries with 2
	 * ads send vcount 18.
	 */
	private void getData(String timestamp, int limit, long expire,String lastcount) {
		if (request.getFinished()) {
			request.params("time", timestamp, "count", limit,
					"vcount", resultList.size() - adsCount,"lastcount",lastcount);
			request.execute(aq, expire);
		}
	}

	/**
	 * Appends to resultList and the adapter together so both keep the same order and size.
	 */
	private void showData(FirstPageRecommendResult result) {
		resultList.addAll(result.paintlist);
		adapter.addItems(result.paintlist);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Re-sends the existing request with new filter params, an empty time and vcount "0", after
	 * resetting the cursor and ad count, so the response replaces the list; the indicator is
	 * started only while adapter.positionGetView is below 10.
	 */
	private void saiData(String replytype, String questype, String order,
			String areatype) {
		StatUtil.onEvent(mContext, "1_3_choose_filter");

		if (adapter != null && adapter.positionGetView < 10) {
			mListView.post(new Runnable() {
				@Override
				public void run() {
					mListView.setRefreshing();
				}
			});
		}
		mOrder = order;
		timestampTemp = "";
		adsCount = 0;

		ListView lv =mListView.getRefreshableView();
		lv.setSelection(1);

		request.params("replytype", replytype, "questype", questype, "order",
				mOrder, "areatype", areatype, "time", "",
				"vcount", "0");
		request.execute(aq, -1);
	}
	
	
	
	/**
	 * Counts ad entries and records the last_modified_time of the last paint entry as the cursor.
	 * An entry with both ads and paint counts only as an ad, and a page with only ads leaves the
	 * cursor unchanged; e.g. [paint t1, ad, paint t2] adds one ad and sets the cursor to t2.
	 */
	private void setRequestTimestamp(List<FirstPageMsb> firstPagelist) {
		if(firstPagelist != null && firstPagelist.size() > 0) {
			int indexLastPaint = -1;
			for(int i=0; i<firstPagelist.size(); i++) {
				FirstPageMsb item = firstPagelist.get(i);
				if(item != null && item.ads != null) {
					adsCount++;
				}else if(item != null && item.paint != null) {
					indexLastPaint = i;
				}
			}
			if(indexLastPaint != -1) {
				PaintMsb paint = firstPagelist.get(indexLastPaint).paint;
				timestampTemp = paint.last_modified_time;
			}
			System.out.println("-----setRequestTimestamp----------timestampTemp="+timestampTemp);
		}
	}

	/**
	 * Strictly inside the rect, with the top edge moved 15px up, so for top 100 the y values
	 * accepted run from 86 to bottom - 1.
	 */
	private boolean inRect(int x, int y, Rect rect) {
		return x > rect.left && x < rect.right && y > rect.top - 15
				&& y < rect.bottom;
	}

	/**
	 * A running indicator is completed and then restarted on the next frame; afterwards the filter
	 * panel is hidden and the title arrow reset to ▼.
	 */
	public void goneSai() {
		System.out.println("goneSai------isRefreshing"+mListView.isRefreshing());
		if (mListView != null && mListView.isRefreshing()) {
			mListView.onRefreshComplete();
			mListView.post(new Runnable() {
				@Override
				public void run() {
					mListView.setRefreshing();
					
				}
			});
		}
		if (leftTitleView != null && layout != null) {
			leftTitleView.setText("筛选▼");
			layout.setVisibility(View.GONE);
			
		}
	}

	@Override
	public void setWeixinCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}
	
	
	@Override
	public void weixinDialogInit(String msg) {
		weixinDialog = new WeiXinLoadingDialog(mContext);
		weixinDialog.setShowMsg(msg);
		weixinDialog.setCanceledOnTouchOutside(false);
		weixinDialog.setCancelable(isCancelable);
		weixinDialog.show();
	}

	/**
	 * Shared by all list requests. It cancels the loading dialog, ends the indicator on the next
	 * frame and posts HideListViewRefreshEvent to every registered fragment. Status 0 goes on to
	 * empty-feed prompts, then replaces the list when the cursor is empty or appends when it is
	 * set; a null result shows a toast for "学习圈" while offline and shows the no-network view when
	 * the adapter is empty.
	 */
	AjaxCallback<FirstPageRecommendResult> usualCallBack = new AjaxCallback<FirstPageRecommendResult>() {
		@Override
		public void callback(String url, FirstPageRecommendResult object,
				AjaxStatus status) {
			loadingDialog.cancel();
			mListView.post(new Runnable() {

				@Override
				public void run() {
					mListView.onRefreshComplete();
					Logger.i(title+":onRefreshComplete");
					EventBus.getDefault().post(new HideListViewRefreshEvent());
				}
			});
			if (this != null && object != null) {
				if (object.status == 0) {
					//处理没有数据的情况
					if (title!=null&&title.equals("朋友圈")) {
						if (object.paintlist.size()==0&&resultList.size()==0) {
							// Replaces the prompt's click handler so a tap drops the header and
							// reloads this feed.
							aq.id(R.id.tv_getmorefris).getTextView().setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									headerView.setVisibility(View.GONE);
									mListView.getRefreshableView().removeHeaderView(headerView);
									refreshData();
								}
							});
							aq.id(R.id.tv_getmorefris).getTextView().setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
					
					if (title != null && title.equals("省份圈")) {
						if (object.paintlist.size()==0&&resultList.size()==0) {
							aq.id(R.id.tv_getmorefris).getTextView().setText("暂无数据");
							aq.id(R.id.tv_getmorefris).getTextView().setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
							headerView.setVisibility(View.GONE);
							mListView.getRefreshableView().removeHeaderView(headerView);
						}
					}
					
					// First-page path: clears both lists; a non-empty page redraws the header when
					// there are recommendations, sets the cursor and shows the page.
					if (timestampTemp == null || timestampTemp.equals("")) {
						recommends = object.recommends;
						resultList.clear();
						adapter.clearItems();
						if (object != null && object.paintlist != null&& object.paintlist.size() != 0) {
							if (object.recommends != null&& object.recommends.size() != 0) {
								recommends = object.recommends;
								drawHeaderView(headerView);
							}
							setRequestTimestamp(object.paintlist);
							showData(object);
						} else {
							// An empty first page still draws the header, with an empty
							// recommendation list when none came, and appends the no-data row.
							adapter.notifyDataSetChanged();

							if (recommends == null) {
								recommends = new ArrayList<Recommend>();
							}
							drawHeaderView(headerView);
							if (object.paintlist != null
									&& object.paintlist.size() == 0) {
								recommentLayout.addView(View.inflate(mContext,R.layout.header_nodata,null));
							}
						}
						
					} else {
						// Next-page path: an empty page leaves the list and cursor unchanged, so
						// the next pull-up asks for the same cursor again.
						if (object != null) {
							if (object != null && object.paintlist != null&& object.paintlist.size() != 0) {
								setRequestTimestamp(object.paintlist);
								showData(object);
							} else {
								System.out.println("-----initData----callback---return-下一页-object.paintlist.size() == 0------");
							}
						}
					}
				}
			} else {
				if (!SystemInfoUtil.isNetworkAvailable()) {
					if (title.equals("学习圈")) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
				}
				if (adapter != null && adapter.getCount() == 0) {
					netNotView.show();
				}

			}
		}

	};
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
	
		
	}

	/**
	 * Offline, only a toast is shown; otherwise a cancelable dialog opens and the support call
	 * runs. On status 0 the count for questid becomes count + 1 in the app-wide supportMap and the
	 * list redraws, e.g. 4 becomes 5; any other status shows the server message.
	 */
	public void supportApi(final String questid, final int count) {
		if (!SystemInfoUtil.isNetworkAvailable()) {

			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");

		} else {
			setWeixinCancelable(true);
			weixinDialogInit("正在处理中...");
			supportRequest = DrabeRoVison2Api.support(questid, "");
			supportRequest.callback(new AjaxCallback<SupportMsb>() {
				@Override
				public void callback(String url, SupportMsb object, AjaxStatus status) {
					if (weixinDialog != null) {
						weixinDialog.cancel();
					}
					if (this != null && object != null) {
						if (object.status != 0) {
							CommonUtil.toast(Toast.LENGTH_SHORT, ""+ object.msg);
						} else {
							MainApplication.getInstance().supportMap.put(questid,count + 1);
							adapter.notifyDataSetChanged();
						}
					}
				}
			});
			supportRequest.execute(aq, -1);
		}

	}

									

	/**
	 * Redraws only when the adapter already holds items.
	 */
	public void onEventMainThread(CgxListRefrushEvent event) {
		if (event != null && adapter != null && adapter.getCount() != 0&& adapter.dataList != null && adapter.dataList.size() > 0) {
			adapter.notifyDataSetChanged();
		}
	}

									
		/**
		 * Every fragment's callback posts this event; a fragment stops its own indicator only when
		 * its own request has finished, so an in-flight load keeps its spinner.
		 */
		public void onEventMainThread(HideListViewRefreshEvent event) {
		if (request!=null&&request.getFinished()&&mListView!=null&&mListView.isRefreshing()) {
			mListView.onRefreshComplete();
		}
	}
	
		/**
		 * Only the fragment whose title matches the current tab in titlesMap applies the filter,
		 * with no cache and a forced rebuild. The centre title becomes "title-msg" when msg is
		 * set, otherwise just the title, and is stored in titles_Shows and posted as
		 * RefreshTitleDataEvent.
		 */
		public void onEventMainThread(SaixuanEvent event) {
			if (title.equals(GlobalConstants.titlesMap.get(GlobalConstants.titleBar))) {
				initData(false, true, event.replytype, event.questype, event.order, event.areatype, event.vcount, event.grade,event.role, true,event.sortbasis);
				if (!TextUtils.isEmpty(event.msg)) {
					MainFragmentOuter.centerTitleView.setText(title+"-"+event.msg);
					GlobalConstants.titles_Shows.put(title, title+"-"+event.msg);
					EventBus.getDefault().post(new RefreshTitleDataEvent(title+"-"+event.msg));
				}else {
					EventBus.getDefault().post(new RefreshTitleDataEvent(title));
					MainFragmentOuter.centerTitleView.setText(title);
					GlobalConstants.titles_Shows.put(title, title);
				}
			}
		}
	
		/**
		 * Reloads only when the event names this title and the title has not been shown yet; any
		 * exception in the check, such as a missing flag that cannot unbox, is caught and printed.
		 */
		public void onEventMainThread(FragmentItemRefreshEvent event) {
		Logger.i("-----------------------FragmentItemRefreshEvent----------------------");
		try {
			if (!GlobalConstants.fragmentsIfShow.get(title)&&event.getTitle().equals(title)) {
				refreshData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onEventMainThread(RefreshSameGradeEvent event) {
		Logger.i("-----------------------RefreshSameGradeEvent----------------------");
		// Type 4 is the update that updateData treats as a grade change.
		updateData(4,event.getGrade());
	}
	
	/**
	 * The callback is attached and the dialog opened before the request runs, so the callback can
	 * close it. A status 0 result always shows the saved toast; for type 4 it also stores the
	 * grade globally and in the "runtime" preferences and reloads the feed with getGrade's code.
	 */
	private void updateData(final int type,final String grade) {
		requestgrade = DrabeRoApi.updateuser(type, grade);
		requestgrade.callback(new AjaxCallback<MsbUserLoginResult>() {
			@Override
			public void callback(String url, MsbUserLoginResult object,
					AjaxStatus status) {
				if (weixinDialog != null) {
					weixinDialog.cancel();
				}
				if (this != null && object != null) {
					if (object.status == 0) {
						if (type == 4) {
							GlobalConstants.grade = grade;
							SharedPreferencesUtil.setString("runtime","grade", GlobalConstants.grade);
							String cGrade = getGrade();
							initData(true, false, "0", "0", "1", "", "0",
									cGrade, "0", true,"1");
						}
						CommonUtil.toast(Toast.LENGTH_SHORT,"保存成功");
					}
				} else {
					if (!SystemInfoUtil.isNetworkAvailable()) {
						Log.i("jindanc", "toast=");
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
				}

			}
		});
		setWeixinCancelable(true);
		weixinDialogInit("正在处理中...");
		requestgrade.execute(aq, -1);
	}
	

	@Override
	public void onDestroy() {
		// Unregisters before super so no event is delivered to a destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onGetData() {
		initData(true, false, "0", "0", "1", "", "0", "0", "0", true,"1");
	}

	@Override
	public void refresh(boolean isLoading) {
		if (GlobalConstants.usertype == 2 && rightTitleView != null) {
			rightTitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the recommendation rows from the recommends field, so it must be non-null; an empty
	 * list leaves a visible header with no rows. The local AQuery shadows the field, and
	 * recycle(view) points it at each new row so id lookups find that row's views.
	 */
	private View drawHeaderView(View headerView) {

		headerView.setVisibility(View.VISIBLE);
		AQuery aq = new AQuery(mActivity, headerView);

		recommentLayout = (LinearLayout) aq.id(R.id.recomment_layout).getView();
		if (recommentLayout.getChildCount() > 0) {
			recommentLayout.removeAllViews();
		}
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int index = 0;
		for (final Recommend recommend : recommends) {
			View view = inflater
					.inflate(R.layout.recomment_layout_item, null, false);
			aq.recycle(view);

			// An empty icon leaves the row's image view as inflated; otherwise the icon URL is
			// loaded with img_bg as placeholder and the options set in onCreateView.
			if (TextUtils.isEmpty(recommend.icon)) {
				aq.id(R.id.recomment_icon).getImageView();
			} else {
				BitmapUtil
						.loadImage(
								aq.id(R.id.recomment_icon),
								XxmdClientImageApi.getHxImageUrl(recommend.icon),
								R.drawable.img_bg, recommendIconOptions);
			}
			aq.id(R.id.recomment_title_tv).text(recommend.title);

			// The tag is the 0-based position of the recommendation.
			view.setTag(index);

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// Rows fill the width and are 35dp high after Commons.dip2px converts to pixels.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, Commons.dip2px(
							mContext, 35));
			recommentLayout.addView(view, lp);
			index++;
		}

		return headerView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.main_first_layout, container, false);
		aq = new AQuery(getActivity(), mView);
		initDisplay();
		
		recommendIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.img_bg, false);
		recommendIconOptions.animation = R.anim.activity_in_default;
		initData(true, false, "0", "0", "1", "", "0", getGrade(), "0", false,"1");

		return mView;
	}

	/**
	 * Maps the global grade name to the code sent to the server: empty or "全部" gives "0", "高一"
	 * "1", "高二" "2", "高三" "3", "初中" "4"; any other name gives "".
	 */
	protected String getGrade() {
		String cGrade = "";
		if (TextUtils.isEmpty(GlobalConstants.grade)||GlobalConstants.grade.equals("全部")) {
			cGrade = "0";
		}else if (GlobalConstants.grade.equals("高一")) {
			cGrade = "1";
		}else if (GlobalConstants.grade.equals("高二")) {
			cGrade = "2";
		}else if (GlobalConstants.grade.equals("高三")) {
			cGrade = "3";
		}else if (GlobalConstants.grade.equals("初中")) {
			cGrade = "4";
		}
		return cGrade;
	}

	/**
	 * Finds the first tab index whose title equals this one (-1 if none), then reloads with the
	 * filter stored under that index in saixunMap, or with the defaults, always without cache and
	 * with a forced rebuild.
	 */
	private void refreshData() {
		Set<Map.Entry<Integer, String>> entrySet = GlobalConstants.titlesMap.entrySet();
		Iterator<Map.Entry<Integer, String>> iterator = entrySet.iterator();
		int index = -1;
		while (iterator.hasNext()) {
			Map.Entry<Integer, String> next = iterator.next();
			if (next.getValue().equals(title)) {
				index = next.getKey();
				break;
			}
		}
		
		// When currentt is above 2, areatype is first copied from currents; the reload that
		// follows is chosen the same way in both branches.
		if (currentt>2) {
			
			areatype = currents;
			
			if (index!=-1&&GlobalConstants.saixunMap.get(index)!=null) {
				SaixuanEvent event = GlobalConstants.saixunMap.get(index);
				initData(false, true, event.replytype, event.questype, event.order, event.areatype, event.vcount, event.grade, event.role, true,event.sortbasis);
			}else {
				initData(false, true, "0", "0", "1", "", "0","0", "0", true,"1");
			}
		}else {
			if (index!=-1&&GlobalConstants.saixunMap.get(index)!=null) {
				SaixuanEvent event = GlobalConstants.saixunMap.get(index);
				initData(false, true, event.replytype, event.questype, event.order, event.areatype, event.vcount, event.grade, event.role, true,event.sortbasis);
			}else {
				initData(false, true, "0", "0", "1", "", "0","0", "0", true,"1");
			}
		}
		StatUtil.onEvent(mContext, "home_down_load");
		
	}
	

}
