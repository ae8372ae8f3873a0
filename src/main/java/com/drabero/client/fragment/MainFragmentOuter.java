/*
 * Builds the home screen: a ViewPager with a tab strip whose titles come from the comma-separated
 * "channels" preference, a title bar that opens a filter popup or starts the ask flow, and a side
 * filter panel made of five order rows (t..t4) above a generated tag list in l2. EventBus events
 * arriving on the main thread change the centre title, rebuild the tab titles or pick a province.
 * Picks in the panel go into the instance fields currentt, currents and areatype, and the static
 * order and province tables supply their labels. Teachers (usertype 2) never see the 年级圈 entry,
 * because it is stripped from the titles each time they are set.
 */
package com.drabero.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.SUserLoginActivity;

import com.androidquery.AQuery;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.SelectActivity;
import com.drabero.client.activity.main.MainProblemActivity;
import com.drabero.client.activity.main.MainProblemTeacherActivity;
import com.drabero.client.activity.me.UpdatePhoneActivity;
import com.drabero.client.adapter.MyPagerAdapter;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.event.FragmentItemRefreshEvent;
import com.drabero.client.event.FragmentRefreshEvent;
import com.drabero.client.event.GetCityEvent;
import com.drabero.client.event.RefreshTitleDataEvent;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.Sp;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.view.PagerSlidingTabStrip;
import com.drabero.client.view.SaiPopupWindow;
import com.drabero.framework.util.CommonUtil;
import com.norvelin.core.scaleview.ScaleCalculator;
import com.norvelin.core.scaleview.ScaleLinearLayout;
import com.norvelin.core.scaleview.ScaleTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.widget.Toast;

public class MainFragmentOuter extends BaseFragment implements
		View.OnClickListener {
	private DisplayMetrics dm;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private MyPagerAdapter pagerAdapter;
	/**
	 * Id of the last province matched by a GetCityEvent; it starts at 0 and is also saved as
	 * "localCode".
	 */
	private int code;
	private View.OnClickListener centerListener;
	private View.OnClickListener problemListener;
	private AQuery aq;
	private SaiPopupWindow window;

	/** 视图创建方法 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// aq is bound to mView, so the aq.id lookups in initSai search only this fragment's
		// layout.
		mView = inflater.inflate(R.layout.first_main, container, false);
		aq = new AQuery(getActivity(), mView);
		initDisplay();
		// Registration comes after initDisplay, so event handlers always find pager, tabs and
		// centerTitleView set; it pairs with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		return mView;
	}

	/** 销毁方法 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Returns 0 when the package lookup fails, and 0 is at most 21, so initDisplay then resets the
	 * channels preference.
	 */
	public int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	@Override
	protected void initDisplay() {
		initListener();
		// dm must be set before setTabsValue, which turns dp and sp sizes into pixels with it.
		dm = getResources().getDisplayMetrics();
		pager = (ViewPager) findViewById(R.id.pager);
		// Keeps up to seven pages on each side of the current one alive, so all eight default
		// channels stay built.
		pager.setOffscreenPageLimit(7);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pagerAdapter = new MyPagerAdapter(getActivity()
				.getSupportFragmentManager());
		leftTitleView = ((TextView) findViewById(R.id.left_title_txt_first));
		centerTitleView = ((TextView) findViewById(R.id.center_title_txt_first));
		findViewById(R.id.left_title_txt_first).setOnClickListener(this);
		findViewById(R.id.right_title_txt_search_first).setOnClickListener(this);
		findViewById(R.id.right_title_txt_first).setOnClickListener(this);
		// Rewrites the channels to the eight defaults when the app version is 21 or lower, or the
		// stored list is empty or under 20 characters; e.g. a stored "学习圈,老师圈" is 7 characters
		// long and gets replaced.
		if (getVersionCode(mContext) <= 21
				|| Sp.getString("channels", "").equals("")
				|| Sp.getString("channels", "").length() < 20) {
			Sp.putString("channels", "学习圈,老师圈,动漫圈,娱乐圈,精华圈,朋友圈,省份圈,年级圈");
		}
		// Snapshot that onActivityResult compares against to tell whether SelectActivity changed
		// the channels.
		channels_init = Sp.getString("channels", "");
		// The replace only removes ",年级圈" with its leading comma, so the entry would survive if it
		// were the first one in the list.
		if (GlobalConstants.usertype != 2) {
			pagerAdapter.setTitles(Sp.getString("channels", "").split(","));
		} else {
			pagerAdapter
					.setTitles(Sp
							.getString("channels", "")
							.replace(",年级圈", "").split(","));
		}
		pager.setAdapter(pagerAdapter);
		// The tab strip also gets centerTitleView, so tab changes can update the title text.
		tabs.setViewPager(pager, centerTitleView);
		setTabsValue();
		findViewById(R.id.iv).setOnClickListener(this);
		// initSai has to run after the views exist, because it looks up t..t4 and l2 and fills l2
		// with the first tag list.
		initSai();
	}
	public void showWindow() {
		// On the 年级圈 tab, the popup is refused with a toast until GlobalConstants.grade is set;
		// the tab index from the pager is used as an index into the adapter's titles.
		if(pager!=null&&pagerAdapter!=null&&pagerAdapter.getTitles()[pager.getCurrentItem()].equals("年级圈")){
			if(TextUtils.isEmpty(GlobalConstants.grade)){
				CommonUtil.toast(Toast.LENGTH_SHORT, "请先选择年级");
				return;
			}
		}
		// Each call builds a new popup and replaces the field; its handerSai callback does
		// nothing.
		window = new SaiPopupWindow(getActivity(), null, GlobalConstants.titleBar);
		window.setSaiInter(new SaiPopupWindow.SaiInter() {
			@Override
			public void handerSai(boolean isshow) {
			}

		});
		// Anchored near the top left with a 10 px x offset and a y offset of 100 dp converted to
		// pixels for this screen.
		window.showAtLocation(leftTitleView, Gravity.LEFT | Gravity.TOP, 10,
				Commons.dip2px(getActivity(), 100));

	}

	private void initListener() {
		centerListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatUtil.onEvent(getActivity(), "home_filter_0");
				showWindow();

			}
		};
		// Routes by usertype: 0 opens login, 1 opens the student question screen, 2 opens the
		// teacher one, and any other value does nothing.
		problemListener = new View.OnClickListener() {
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
				} else if (GlobalConstants.usertype == 2) {
					Intent intent = new Intent(mContext, MainProblemTeacherActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);
                }
			}
		};
	}

	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));

		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#45c01a"));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.RED);
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}

	/**
	 * Finds the province by exact name with a linear search; if nothing matches, code keeps its
	 * previous value, which is still posted and is not saved again.
	 */
	public void onEventMainThread(GetCityEvent event) {
		centerTitleView.setText("省份圈-" + event.name);
		// Sets the 省份圈 entry in fragmentsIfShow to false before the refresh event is posted.
		GlobalConstants.fragmentsIfShow.put("省份圈", false);
		String name = event.name;

		for (int i = 0; i < province.size(); i++) {
			ProblemTag idName = province.get(i);
			if (idName.name.equals(name)) {
				code = idName._id;
				Sp.putInt("localCode", code);
				break;
			}
		}
		EventBus.getDefault().post(new FragmentItemRefreshEvent("省份圈", code));
	}
	private String channels_init;
	/**
	 * Rebuilds the tab titles from the channels preference for the current user type.
	 */
	public void onEventMainThread(FragmentRefreshEvent event) {
		if (GlobalConstants.usertype != 2) {
			String titles = Sp.getString("channels", "");
			StringBuilder sb = new StringBuilder();
			// For non-teachers a missing 年级圈 is appended and saved, e.g. "学习圈,老师圈" becomes
			// "学习圈,老师圈,年级圈"; the teacher branch strips it only in memory and leaves the preference
			// unchanged.
			if(!titles.contains("年级圈")){
				sb.append(titles).append(",年级圈");
				Sp.putString("channels", sb.toString());
			}else{
				sb.append(titles);
			}
			pagerAdapter.setTitles(sb.toString().split(","));
		} else {
			pagerAdapter
					.setTitles(Sp
							.getString("channels", "")
							.replace(",年级圈",
									"").split(","));
		}
		tabs.notifyDataSetChanged();
	}

	public void onEventMainThread(RefreshTitleDataEvent event) {
		// The title view is looked up again from the layout before its text is set.
		centerTitleView = ((TextView) findViewById(R.id.center_title_txt_first));
		centerTitleView.setText("");
		centerTitleView.setText(event.getTitle() + "");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the SelectActivity launch in onClick; result 0 equals
		// Activity.RESULT_CANCELED, the code an activity returns when it finishes without setting
		// one.
		if (requestCode == 0 && resultCode == 0) {
			String channels2 = Sp.getString("channels", "");
			// Tabs are rebuilt only when the saved string differs from the snapshot, and the
			// snapshot is updated so a later unchanged return does nothing.
			if(!channels2.equals(channels_init)){
				channels_init=channels2;
				Log.i("lz", "lz+"+channels2);
				if (GlobalConstants.usertype != 2) {
					pagerAdapter.setTitles(channels2.split(","));
				} else {
					pagerAdapter.setTitles(channels2.replace(",年级圈", "").split(","));
				}
				// Binding the pager again makes the strip rebuild its tabs from the new titles.
				tabs.setViewPager(pager, centerTitleView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv:
			startActivityForResult(new Intent(getActivity(), SelectActivity.class), 0);
			getActivity().overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
			break;
		case R.id.left_title_txt_first:
			StatUtil.onEvent(getActivity(), "home_filter_0");
			showWindow();
			break;
		case R.id.right_title_txt_first:// 跳转到提问页面
			StatUtil.onEvent(mContext, "home_ask");
			// The ask flow runs when userid is empty or a number is set; a user with an id but no
			// number is sent to UpdatePhoneActivity with isFromUserInfo false instead.
			if (TextUtils.isEmpty(GlobalConstants.userid)
					|| !TextUtils.isEmpty(GlobalConstants.number)) {
				if (GlobalConstants.usertype == 0) {
					Intent intent = new Intent(mContext, SUserLoginActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);

				} else if (GlobalConstants.usertype == 1) {
					Intent intent = new Intent(mContext, MainProblemActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);
				} else if (GlobalConstants.usertype == 2) {
					Intent intent = new Intent(mContext, MainProblemTeacherActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);
				}
			} else {
				Intent intentPhoto = new Intent();
				intentPhoto.setClass(getActivity(), UpdatePhoneActivity.class);
				intentPhoto.putExtra("isFromUserInfo", false);
				getActivity().startActivity(intentPhoto);
			}

			break;
		}
	}
	/**
	 * Each of the five order rows gets its index in order as tag and label, and currentt starts at
	 * row 0. Rows 0 to 2 fill l2 with question tags and rows 3 and 4 fill it with provinces, and
	 * in each case the clicked row gets the grey background.
	 */
	public void initSai() {
		final TextView t = (TextView) findViewById(R.id.t);
		t.setTag(0);
		t.setText(order.get(0));
		final TextView t1 = (TextView) findViewById(R.id.t1);
		t1.setTag(1);
		t1.setText(order.get(1));
		final TextView t2 = (TextView) findViewById(R.id.t2);
		t2.setTag(2);
		t2.setText(order.get(2));
		final TextView t3 = (TextView) findViewById(R.id.t3);
		t3.setTag(3);
		t3.setText(order.get(3));
		final TextView t4 = (TextView) findViewById(R.id.t4);
		t4.setTag(4);
		t4.setText(order.get(4));
		currentt = (Integer) t.getTag();
		l2 = (LinearLayout) aq.id(R.id.l2).getView();
		View.OnClickListener listener = new View.OnClickListener() {
			public void handlerDrawable(int key) {
				t.setBackgroundColor(key == R.id.t ? Color.parseColor("#ededed")
						: Color.WHITE);
				t1.setBackgroundColor(key == R.id.t1 ? Color
						.parseColor("#ededed") : Color.WHITE);
				t2.setBackgroundColor(key == R.id.t2 ? Color
						.parseColor("#ededed") : Color.WHITE);
				t3.setBackgroundColor(key == R.id.t3 ? Color
						.parseColor("#ededed") : Color.WHITE);
				t4.setBackgroundColor(key == R.id.t4 ? Color
						.parseColor("#ededed") : Color.WHITE);
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.t:
					currentt = (Integer) t.getTag();
					handlerDrawable(R.id.t);
					initProblemTag();
					break;
				case R.id.t1:
					currentt = (Integer) t1.getTag();
					handlerDrawable(R.id.t1);
					initProblemTag();
					break;
				case R.id.t2:
					currentt = (Integer) t2.getTag();
					handlerDrawable(R.id.t2);
					initProblemTag();
					break;
				case R.id.t3:
					currentt = (Integer) t3.getTag();
					handlerDrawable(R.id.t3);
					HandlerData(province);
					break;
				case R.id.t4:
					currentt = (Integer) t4.getTag();
					handlerDrawable(R.id.t4);
					HandlerData(province);
					break;
				}
			}
		};
		t.setOnClickListener(listener);
		t1.setOnClickListener(listener);
		t2.setOnClickListener(listener);
		t3.setOnClickListener(listener);
		t4.setOnClickListener(listener);
		// Fills l2 for the default row 0, so the panel has tags before any click.
		initProblemTag();
	}

	/**
	 * Static and filled once by the static initializer, so every instance shares these tables.
	 */
	public static HashMap<Integer, String> cata = null;
	public static HashMap<Integer, String> order = null;
	public static ArrayList<ProblemTag> province = null;
	String mOrder;
	/**
	 * Index into order of the selected row; listener1 reads it to build the title and to decide
	 * whether areatype changes.
	 */
	int currentt = 0;
	LinearLayout l2;

	static {
		if (order == null) {
			order = new HashMap<Integer, String>();
			order.put(0, "全部");
			order.put(1, "未回答");
			order.put(2, "已回答");
			order.put(3, "省份(未回答)");
			order.put(4, "省份(已回答)");
		}
		if (cata == null) {
			cata = new HashMap<Integer, String>();
			cata.put(0, "全部");
			cata.put(1, "色彩");
			cata.put(2, "速写");
			cata.put(3, "素描");
			cata.put(4, "水彩");
			cata.put(5, "油画");
			cata.put(6, "考试");
			cata.put(7, "考试1");
			cata.put(8, "考试2");
		}
		if (province == null) {
			province = new ArrayList<ProblemTag>();
			province.add(new ProblemTag(37, "山东"));
			province.add(new ProblemTag(41, "河南"));
			province.add(new ProblemTag(14, "山西"));
			province.add(new ProblemTag(13, "河北"));
			province.add(new ProblemTag(21, "辽宁"));
			province.add(new ProblemTag(23, "黑龙江"));
			province.add(new ProblemTag(44, "广东"));
			province.add(new ProblemTag(51, "四川"));
			province.add(new ProblemTag(32, "江苏"));
			province.add(new ProblemTag(33, "浙江"));
			province.add(new ProblemTag(61, "陕西"));
			province.add(new ProblemTag(15, "内蒙古"));
			province.add(new ProblemTag(22, "吉林"));
			province.add(new ProblemTag(34, "安徽"));
			province.add(new ProblemTag(35, "福建"));
			province.add(new ProblemTag(36, "江西"));
			province.add(new ProblemTag(42, "湖北"));
			province.add(new ProblemTag(43, "湖南"));
			province.add(new ProblemTag(62, "甘肃"));
			province.add(new ProblemTag(45, "广西"));
			province.add(new ProblemTag(50, "重庆"));
			province.add(new ProblemTag(52, "贵州"));
			province.add(new ProblemTag(53, "云南"));
			province.add(new ProblemTag(11, "北京"));
			province.add(new ProblemTag(12, "天津"));
			province.add(new ProblemTag(31, "上海"));
			province.add(new ProblemTag(64, "宁夏"));
			province.add(new ProblemTag(65, "新疆"));
			province.add(new ProblemTag(46, "海南"));
			province.add(new ProblemTag(54, "西藏"));
			province.add(new ProblemTag(63, "青海"));
			province.add(new ProblemTag(71, "台湾"));
			province.add(new ProblemTag(81, "香港"));
			province.add(new ProblemTag(82, "澳门"));
			province.add(new ProblemTag(100, "其他"));
			province.add(new ProblemTag(400, "海外"));
		}
	}
	/**
	 * One listener shared by every tag view that HandlerData creates in l2.
	 */
	View.OnClickListener listener1 = new View.OnClickListener() {
		public void handlerDrawable(TextView selected) {
			int count = l2.getChildCount();
			if (count > 0)
				// tag views sit at even positions, separator lines between them
				for (int i = 0; i < count; i += 2) {
					View child = l2.getChildAt(i);
					if (child instanceof TextView) {
						TextView t = (TextView) child;
						if (selected == t) {
							t.setBackgroundColor(Color.parseColor("#ededed"));
						} else {
							t.setBackgroundColor(Color.WHITE);
						}
					}
				}
		}

		// currents becomes the clicked tag's id. With row 0 and tag id 0, the text "全部" gives the
		// title "全部", while "最新" (also id 0) gives "全部-最新"; on row 3, picking 山东 (id 37) gives
		// "省份(未回答)-山东".
		public void handlerResult(TextView v) {
			if (v != null) {
				currents = (Integer) v.getTag();
				if (currentt == 0 && currents == 0) {
					if (v.getText().toString().equals("全部")) {
						centerTitleView.setText("全部");
					} else {
						centerTitleView
								.setText(order.get(currentt) + "-" + v.getText().toString());
					}
				} else {
					centerTitleView.setText(order.get(currentt) + "-"
							+ v.getText().toString());
				}
			}
			handlerDrawable(v);
			// Only the two province rows (indexes 3 and 4) store the picked tag id in areatype,
			// e.g. 37 for 山东.
			if (currentt > 2) {
				areatype = currents;
			}
		}

		@Override
		public void onClick(View v) {
			if (v instanceof TextView) {
				TextView t = (TextView) v;
				handlerResult(t);
			}
		}
	};

	int areatype, currents;

	/**
	 * Both fixed entries carry id 0, so handlerResult tells 全部 from 最新 by their text, not their
	 * tag; the global tag list follows them.
	 */
	private void initProblemTag() {
		ArrayList<ProblemTag> list = new ArrayList<ProblemTag>();
		ProblemTag allTag = new ProblemTag(0, "全部");
		ProblemTag newestTag = new ProblemTag(0, "最新");
		list.add(allTag);
		list.add(newestTag);
		list.addAll(GlobalConstants.getTaglist());
		HandlerData(list);
	}

	/**
	 * Clears l2 and adds a tag TextView followed by a 1 dp separator for each item, so n items
	 * give 2n children with the text views at even positions; a null or empty list leaves l2
	 * empty.
	 */
	private void HandlerData(List<ProblemTag> list) {
		int count = 0;
		l2.removeAllViews();
		if (null != list && list.size() > 0) {
			for (ProblemTag problem : list) {
				ScaleTextView t = new ScaleTextView(mContext);
				t.setText(problem.name);
				t.setTextColor(Color.BLACK);
				int padding = Commons.dip2px(mContext, 13);
				t.setPadding(0, padding, 0, padding);
				ScaleCalculator.getInstance().scaleView(t);
				t.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
				t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
				t.setBackgroundColor(Color.parseColor("#ffffff"));
				// The tag holds the item's id, which listener1 reads back as currents.
				t.setTag(problem._id);
				t.setGravity(Gravity.CENTER);
				t.setOnClickListener(listener1);
				l2.addView(t);
				ScaleLinearLayout line = new ScaleLinearLayout(mContext);
				line.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, Commons.dip2px(mContext, 1)));
				line.setBackgroundColor(Color.parseColor("#ededed"));
				l2.addView(line);
				count++;
			}
		}
	}
	/**
	 * Only valid after onCreateView has run, since pager is created in initDisplay.
	 */
	public void intoIndexFragment(int pos){
		pager.setCurrentItem(pos);
	}
}
