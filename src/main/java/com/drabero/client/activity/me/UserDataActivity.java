/*
 * Shows a user's profile items in a pull-to-refresh scroll view that holds a three-page ViewPager,
 * with the tab strip laid out twice (bar1 and bar2) so bar2 can stay pinned at the top once bar1
 * scrolls away. onCreate calls init, which starts the profile request through initData and then
 * wires up the views. The request callback passes the result to showData, which appends items,
 * stores the last item's modification time as the paging cursor and resizes the pager to the
 * list's height. Scrolling near the end of the first list calls getData, which runs the same
 * request again with that cursor. Pull-to-refresh does not reload anything: it only runs a delayed
 * task that ends the refresh indicator.
 */
package com.drabero.client.activity.me;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.MyScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshMyScrollView;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.adapter.UserWorksFirstPageAdapter;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.MsbUserprofileResult;
import com.drabero.client.bean.serverRetObj.PaintMsb;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.utils.ViewUtil;
import com.drabero.client.widget.PageProgressBar;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import java.util.List;
import android.widget.Toast;

public class UserDataActivity extends BaseActivity implements  MyScrollView.OnScrollListener,View.OnClickListener,AbsListView.OnScrollListener {

	PullToRefreshMyScrollView mPullRefreshScrollView;	
	private LinearLayout bar1;
	private LinearLayout bar2;
	private LinearLayout tab1;
	private LinearLayout tab2;
	private LinearLayout tab3;
	private LinearLayout tab11;
	private LinearLayout tab12;
	private LinearLayout tab13;
	private ViewPager viewPager;
	private AQuery aq;
	private MyScrollView myScrollView;
	private LayoutInflater mInflater;
	/**
	 * Pages in order. The PagerAdapter indexes this list by position, so it must hold as many
	 * views as getCount returns (3).
	 */
	private List<View> views = new ArrayList<View>();
	private ListView paintListView,videoListView,worksListView;
	private View footView;
	/**
	 * Holds every item loaded so far, across pages. It is compared with totalcount to decide on
	 * the "all loaded" toast and is cleared when a first page arrives.
	 */
	private final ArrayList<FirstPageMsb> paints = new ArrayList<FirstPageMsb>();
	/**
	 * One request object is reused for every page; getData re-executes it with a new "time"
	 * parameter.
	 */
	private BaseProtocol<MsbUserprofileResult> userProfileRequest;
	private UserWorksFirstPageAdapter paintAdapter,worksAdapter,videoAdapter;
	private int requestType;
	/**
	 * Paging cursor. It is empty for the first page, then set to the last_modified_time of the
	 * last item received.
	 */
	private String timestamp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_data_layout);
		aq = new AQuery(this);
		init();
	}

	private void init() {
		// The request starts before the views below are looked up, and its callback uses
		// paintListView and footView, which are assigned further down in this method.
		initData(false,false);
		mPullRefreshScrollView = (PullToRefreshMyScrollView)aq.id(R.id.pull_refresh_scrollview).getView();
		myScrollView = (MyScrollView)mPullRefreshScrollView.findViewById(R.id.scrollview);
		bar1 = (LinearLayout) aq.id(R.id.bar1).getView();
		bar2 = (LinearLayout) aq.id(R.id.bar2).getView();
		tab1 = (LinearLayout) bar1.findViewById(R.id.tab1);
		tab2 = (LinearLayout) bar1.findViewById(R.id.tab2);
		tab3 = (LinearLayout) bar1.findViewById(R.id.tab3);
		tab11 = (LinearLayout) bar2.findViewById(R.id.tab1);
		tab12 = (LinearLayout) bar2.findViewById(R.id.tab2);
		tab13 = (LinearLayout) bar2.findViewById(R.id.tab3);	
		// Loading indicator that is appended to the paint list while a further page is being
		// fetched.
		footView = PageProgressBar.getPageProgressBar(this, null);

		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<MyScrollView> refreshView) {
				new GetDataTask().execute();
			}
		});
		myScrollView.setOnScrollListener(this);

		// After each layout pass, bar2 is placed again for the current scroll offset, so the
		// pinned bar is in the right place even when no scroll event has fired.
		aq.id(R.id.parent_layout).getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){    
			@Override  
			public void onGlobalLayout(){
				onScroll(myScrollView.getScrollY());
				System.out.println(myScrollView.getScrollY());
			}
		});		
		viewPager = (ViewPager) findViewById(R.id.main_pageView);


		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v1 = mInflater.inflate(R.layout.works_fragment_layout, null, false);
		View v2 = mInflater.inflate(R.layout.works_fragment_layout, null, false);
		View v3 = mInflater.inflate(R.layout.works_fragment_layout, null, false);
		views.add(v1);
		views.add(v2);
		views.add(v3);
		paintListView = (ListView) v1.findViewById(R.id.listview);
		// The footer is added before setAdapter and removed right after. Adding it first makes the
		// list wrap its adapter with header and footer support, which older platform versions need
		// before getData can add the footer later.
		paintListView.addFooterView(footView);
		worksListView = (ListView) v2.findViewById(R.id.listview);
		videoListView = (ListView) v3.findViewById(R.id.listview);
		paintAdapter = new UserWorksFirstPageAdapter(this);
		worksAdapter = new UserWorksFirstPageAdapter(this);
		videoAdapter = new UserWorksFirstPageAdapter(this);
		paintAdapter.setRequestType(2);
		worksAdapter.setRequestType(2);
		videoAdapter.setRequestType(2);
		paintListView.setAdapter(paintAdapter);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1);
		adapter.add("string1");
		adapter.add("haha");
		adapter.add("heihei");
		worksListView.setAdapter(adapter);
		videoListView.setAdapter(videoAdapter);

		paintListView.removeFooterView(footView);
		paintListView.setOnScrollListener(this);
		

		
	    viewPager.setAdapter(new PagerAdapter() { 

	         
	        @Override 
	        public boolean isViewFromObject(View arg0, Object arg1) { 

	            // Each page object is the view itself, so comparing identities matches them.
	            return arg0 == arg1; 

	        } 

	         

	        @Override 

	        public int getCount() { 

	            return 3;

	        } 

	         

	        @Override 

	        public Object instantiateItem(ViewGroup container, int position) { 

	            // Pages are built once in init. destroyItem only detaches a page, so revisiting it
	            // reuses the same view along with its list state.
	            View v = views.get(position); 

	            container.addView(v); 

	            return views.get(position); 

	        } 

	         

	        @Override 
	        public void destroyItem(ViewGroup container, int position, Object object) { 
	            container.removeView(views.get(position)); 
	        } 

	         

	        @Override 

	        public int getItemPosition(Object object) { 

	            // The default result is POSITION_UNCHANGED, so pages are never rebuilt when the
	            // pager's data changes.
	            return super.getItemPosition(object); 

	        } 

	    }); 
		
		
		viewPager.setCurrentItem(0, false);
		// bar1 and bar2 use the same child ids, so onClick's switch handles a tap on either copy.
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab11.setOnClickListener(this);
		tab12.setOnClickListener(this);
		tab13.setOnClickListener(this);
	}


	@SuppressWarnings("rawtypes")
	private void initData(boolean reload, boolean refresh) {
		int size = 10;
		// Resetting the cursor makes this a first-page request, so the callback clears the old
		// items.
		timestamp = "";
		userProfileRequest = DrabeRoVison2Api.getUserprofileTest(4,size+"",timestamp);
		userProfileRequest.callback(new AjaxCallback<MsbUserprofileResult>() {
			@Override
			public void callback(String url, MsbUserprofileResult object,AjaxStatus status) {
				// Success needs a non-null result with status 0. Any other outcome shows a toast
				// only when no network is available.
				if (this != null && object != null && object.status == 0) {
						// The footer was added by getData for the page that was in flight.
						if(paintListView.getFooterViewsCount()!=0){
							System.out.println("======removeFooterView============");
							paintListView.removeFooterView(footView);
						}
						// an empty timestamp means the first page, so the old list is dropped
						if (!(timestamp!=null && !timestamp.equals("")
								))
						{
							paints.clear();
							paintAdapter.clearItems();
						}
	
						showData(object);
				} else {
					    if (!SystemInfoUtil.isNetworkAvailable()) 
					    {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					    }
				}
			}
		});
			userProfileRequest.execute(aq, -1);
	}

	@SuppressWarnings("rawtypes")
	private void showData(MsbUserprofileResult result) {
		if (result != null) {
			if(result.paintlist!=null&&result.paintlist.size()>0){
				// The last item's time becomes the cursor. If a page ends with an item whose
				// last_modified_time is T, the next getData sends time=T.
				final PaintMsb paint = (PaintMsb) result.paintlist.get(result.paintlist.size()-1).paint;
				timestamp = paint.last_modified_time;
			}
		if(result.paintlist!=null){
		paints.addAll(result.paintlist);

		paintAdapter.addItems(result.paintlist);
		}
		// The server's total is what onScroll uses to decide whether more pages exist.
		paintAdapter.setTotal(result.totalcount);
		// Shown only when every item is loaded and there are more than 10. For example, total 15
		// after pages of 10 and 5 shows it; total 8 does not.
		if(paints.size() == result.totalcount && result.totalcount > 10) {
			AQUtility.postDelayed(new Runnable() {
				@Override
				public void run() {
					CommonUtil.toast(Toast.LENGTH_SHORT,"已经全部加载!");
				}
			}, 1000);
		}
		// The pager sits inside a scroll view, so it is given the computed height of the paint
		// list. This height comes from paintListView whichever page is showing.
		int listViewHeight = ViewUtil.setListViewHeightBasedOnChildren1(paintListView);
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		params.height = 	listViewHeight;
		viewPager.setLayoutParams(params);
		paintAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * used for scrollView
	 */
	@Override
	public void onScroll(int scrollY) {
		System.out.println("======onScroll======="+scrollY);
		// bar2's top is the larger of the scroll offset and bar1's top. With bar1 at 300 and
		// scrollY 120, bar2 sits over bar1 at 300; at scrollY 450 it moves to 450, the top edge of
		// the visible area, and so stays pinned.
		int mBuyLayout2ParentTop = Math.max(scrollY, bar1.getTop());
		bar2.layout(0,mBuyLayout2ParentTop,bar2.getWidth() , mBuyLayout2ParentTop+bar2.getHeight());

	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// After the 4-second wait, onPostExecute runs on the UI thread and ends the
				// refresh animation.
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tab1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tab2:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tab3:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Calls with nothing laid out are ignored.
		if (visibleItemCount == 0 || totalItemCount == 0) {
			return;
		}
		// More is fetched only while fewer items are loaded than the total, or while the total is
		// 0.
		if (((paintAdapter.getCount() < paintAdapter.getTotal() || paintAdapter.getTotal() == 0) ))
		{
			// This fires once the end of the visible range is within 3 of the item count. For
			// example, with count 10, firstVisibleItem 4 and 3 visible items, 7 >= 7 fires. Lists
			// of 3 items or fewer never page.
			if (paintAdapter.getCount() > 3 && (paintAdapter.getCount() > 3 && (firstVisibleItem + visibleItemCount) >= (paintAdapter.getCount() - 3))) {
					getData();
			}
		}
		
	}

	public void getData()
	{
		// Scroll callbacks arrive many times, so the request is re-executed only when getFinished
		// returns true.
		if(userProfileRequest.getFinished())
		{
			if(paintListView.getFooterViewsCount()<2)
			paintListView.addFooterView(footView);
			// Because timestamp is now non-empty, the callback appends this page instead of
			// clearing the list.
			userProfileRequest.params("time", timestamp);
			userProfileRequest.execute(aq, -1);
		}
	}

}
