/*
 * Shows a paged grid of pictures for one category id, or for a tag name when the istag extra is
 * set, and opens a full-screen pager at the tapped picture. initData resets the paging state and
 * builds one request. That request's callback appends each page through showData. Once the grid is
 * scrolled to its end, onScrollStateChanged runs the same request again with the next page number.
 * Each batch shown also sends a follow-list request built from the batch's author ids, and the
 * returned user ids go into the static flows set, which initData empties on each reload.
 */
package com.drabero.client.activity.image;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.ImageResult;
import com.drabero.client.bean.serverRetObj.MsbFollowlistResult;
import com.drabero.client.bean.serverRetObj.PicResult;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.protocol.DrabeRoHtml5Api;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.norvelin.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import android.widget.Toast;

public class ImageActivity extends BaseActivity implements AbsListView.OnScrollListener,NetNotView.GetDataListener{

	/**
	 * Shared by every instance and reachable statically. It holds user ids from follow-list
	 * responses: handlerFlow's callback adds to it and initData clears it, so it covers the
	 * batches loaded since the last reload.
	 */
	public  static HashSet<String> flows=new HashSet<String>();
	
	private GridView mPhotoWall;
	private PhotoWallAdapter adapter;
	/**
	 * Last visible range reported by onScroll. onScrollStateChanged reads it when scrolling stops,
	 * both to load bitmaps and to detect the end of the grid.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Passed straight to the adapter's constructor, so appending here and then calling
	 * notifyDataSetChanged is how new pictures reach the grid. It is also handed whole to the
	 * detail screen.
	 */
	private final ArrayList<PicResult> picList =new ArrayList<PicResult>();
	/**
	 * 1-based page last requested. It is bumped before a next-page request and stepped back by the
	 * callback when that request returns nothing.
	 */
	private int currentpage=1;
	private final int page_num=15;
	/**
	 * Copied from each successful response; totalpage stays 0 until the first one arrives.
	 */
	private int totalpage=0,totalcount=0;
	private final int pageno=0;
	private boolean istag = false;
	private String cid = null,tagname;
	private LoadingDialog loadingDialog;
	AQuery aq;
	private boolean isPush;
	private String firstCateName;
	NetNotView netNotView;
	private BaseProtocol<ImageResult> imageRequest;
	private BaseProtocol<MsbFollowlistResult> followListRequest;
	
	public static synchronized  HashSet<String> getFlows() {
		return flows;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		
		aq = new AQuery(this);
		// The layout holds a pull-to-refresh wrapper; the plain GridView inside it is what gets
		// the adapter and listeners.
		mPhotoWall = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) aq.id(R.id.photo_wall).getView()).getRefreshableView();
		adapter = new PhotoWallAdapter(this, 0, picList,mPhotoWall);
		mPhotoWall.setAdapter(adapter);
		mPhotoWall.setOnScrollListener(this);
		cid = getIntent().getStringExtra("cid");
		tagname = getIntent().getStringExtra("tagname");
		
		if(getIntent().hasExtra("firstCateName")){
			firstCateName=getIntent().getStringExtra("firstCateName");
		}
		
		isPush = getIntent().getBooleanExtra("isPush", false);
		istag = getIntent().getBooleanExtra("istag", false);
		
		loadingDialog = (LoadingDialog)aq.id(R.id.loadingDialog).getView();
		
		String name = getIntent().getStringExtra("name");
		netNotView = (NetNotView)aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		// The title falls back to a fixed label when the launching intent has no name extra.
		initHander(true, "", 0, cancelListener, StringUtils.isBlank(name)?"图库":name, 0, null, "", 0,null );
		initData(false);
		
		mPhotoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				StatUtil.onEvent(ImageActivity.this, "pic_click_xiangqign");
				
				Intent intent = new Intent();
				intent.setClass(ImageActivity.this, PageScrollNewActivity.class);
				// The pager gets the full loaded list plus the tapped index, so it can page
				// through everything fetched so far, not only the tapped picture.
				intent.putExtra("result", picList);
				intent.putExtra("type", 1);
				intent.putExtra("iscommon", false);
				intent.putExtra("position", position);
				intent.putExtra("firstCateName", firstCateName);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			adapter.loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
			
			// The end of the grid is reached when first visible plus visible count equals the item
			// count, e.g. 6 + 9 = 15 after the first page of 15.
			if(mFirstVisibleItem+mVisibleItemCount==mPhotoWall.getCount()){
				Log.i("jindan111", (mFirstVisibleItem+mVisibleItemCount)+"="+mPhotoWall.getCount());
				
				// A new page is requested only when the previous call has finished and the last
				// page is not yet reached. With totalpage 3 and currentpage 1, the page parameter
				// becomes 2. If currentpage were above totalpage, the request would run again with
				// its existing parameters.
				if(imageRequest.getFinished()&&currentpage != totalpage){
					loadingDialog.setBackGround(Color.parseColor("#00000000"));
					loadingDialog.hideText();
					loadingDialog.show();
					if(currentpage<totalpage){
						imageRequest.params("page", ++currentpage);
						imageRequest.params("count", page_num);
					}
					imageRequest.execute(aq, -1);
				}
			}
			
		} else {
			// Any non-idle state (touch scrolling or fling) asks the adapter to cancel its tasks;
			// loadBitmaps requests the visible range again once the state returns to idle.
			adapter.cancelAllTasks();
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// 首次出现可见项时清除首次进入标记
		if (adapter.isFirstEnter() && visibleItemCount > 0) {
			adapter.setFirstEnter(false);
		}
	}
	
	/**
	 * Resets paging, the picture list and the flows set, then creates the request for page 1. With
	 * useCache true, a cached result is shown at once and the network call is skipped while that
	 * cache is fresh. Both callers here pass false, so a network request is always sent.
	 */
	private void initData(boolean useCache){
		flows.clear();
		currentpage = 1;
		picList.clear();
		adapter.notifyDataSetChanged();
		loadingDialog.show();
		
		if(istag){
			imageRequest=DrabeRoHtml5Api.imageItemListForTag(tagname, currentpage, page_num);
		}else{
			imageRequest=DrabeRoHtml5Api.imageItemList(cid, currentpage, page_num);
		}
		// This callback also serves every later page, because onScrollStateChanged re-executes the
		// same request object.
		imageRequest.callback(new AjaxCallback<ImageResult>() {
			 @Override
			public void callback(String url, ImageResult object,
					AjaxStatus status) {
				 	loadingDialog.cancel();
					if(this!=null&&object!=null){
						totalcount = object.totalcount;
						totalpage = object.totalpage;
						if(object!=null&&object.pics!=null&&object.pics.size()>0){
							showData(object);
						}else{
							aq.id(R.id.nodata).visible();
						}
					}else{
						// A failed or empty response undoes the page increment, so the next scroll
						// to the end asks for the same page again.
						if(currentpage>1){
							currentpage--;
						}
						if(!SystemInfoUtil.isNetworkAvailable()){
							netNotView.show();
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						}
					}
				}
		});
		
		if (useCache) {
			final ImageResult data = imageRequest.getCacheResult(0);
			if (data != null) {
				showData(data);
			}
		}
		if (useCache && !imageRequest.isCacheExpired(GlobalConstants.DefaultCacheRefreshTime)) {
			loadingDialog.cancel();
		} else {
			imageRequest.execute(aq, -1);
		}
	}
	
	
	/**
	 * Joins the author ids of a batch into a comma-separated string, skipping pictures with no
	 * author. The first id found gets no leading comma, so authors null, a, b give "a,b". pics
	 * must hold at least one element, which showData checks before calling.
	 */
	private void handlerFlow(ArrayList<PicResult> pics,int currentpage,int count){
		StringBuffer followsIds=new StringBuffer("");
		String id=null;
		
		if(pics.get(0).author!=null){
			id=pics.get(0).author._id;
			followsIds.append(id);
		}
		
		for (PicResult item : pics.subList(1, pics.size())) {
			if(id==null){
				if(item.author!=null){
					id=item.author._id;
					followsIds.append(id);
				}
			}else{
				if(item.author!=null){
					followsIds.append(","+item.author._id);
				}
			}
		}
		
		Log.i("jindan222", "1=="+followsIds.toString());
		
		// showData, the only caller, passes page 1 and the batch size, so each call asks about
		// exactly the authors just loaded.
		followListRequest=DrabeRoApi.getFollowlistTest(count+"", currentpage+"", "", "", followsIds.toString());
		followListRequest.callback(new AjaxCallback<MsbFollowlistResult>() {
			@Override
			public void callback(String url, MsbFollowlistResult object,AjaxStatus status) {
				if(object==null){
					return;
				}
				Log.i("jindan222", object.follows+"=======");
				if(object.follows!=null&&object.follows.size()>0){
					for (UserMsb item : object.follows) {
						// Responses arrive asynchronously and only add ids; none is removed until
						// the next initData.
						flows.add(item.userid);
					}
				}
			}
		});
		followListRequest.execute(aq, -1);
	}
	
	
	private void showData(ImageResult result) {
		aq.id(R.id.nodata).gone();
		if(result.pics != null && result.pics.size()>0){
			handlerFlow(result.pics,1,result.pics.size());
		}
		picList.addAll(result.pics);
		// After appending, a loaded count equal to the server total means nothing remains. For
		// example, a total of 30 is reached after two pages of 15, and the notice shows one second
		// later. Totals of 10 or less show no notice.
		if (picList.size() == result.totalcount&&result.totalcount>10) {
			AQUtility.postDelayed(new Runnable() {
				@Override
				public void run() {
					CommonUtil.toast(Toast.LENGTH_SHORT, "已经全部加载!");
				}
			}, 1000);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the adapter to cancel its outstanding tasks once the screen is destroyed.
		adapter.cancelAllTasks();
	}

	@Override
	public void onGetData() {
		// Retry hook from the no-network view; it reloads from page 1 without cache.
		initData(false);
	}

	@Override
	public void onBackPressed() {
		// Screens opened from a push run the extra push back handling before the normal back
		// behaviour.
		if(isPush){
			doPushBackPressed();
		}
		super.onBackPressed();
	}
	
	View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatUtil.onPause(this);
	}
	
}
