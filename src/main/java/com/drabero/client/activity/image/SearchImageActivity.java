/*
 * Searches pictures and shows the results in a paged grid. A search from the keyboard action or
 * the search button calls initData, which resets state and sends page 1 with 15 items. Its
 * callback stores totalcount and totalpage, and showData appends the items to l, the list the
 * adapter also holds, and requests the follow state of their authors into the static flows set.
 * When the grid comes to rest on its last item, onScrollStateChanged sends the same request object
 * again with the next page number, so one callback handles every page of a search. Tapping an item
 * opens PageScrollNewActivity.
 */
package com.drabero.client.activity.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 图片墙主activity。
 */
public class SearchImageActivity extends BaseActivity implements AbsListView.OnScrollListener {
	/**
	 * GridView的实例
	 */
	private GridView mPhotoWall;

	private PhotoWallAdapter adapter;

	/**
	 * 正列表数据
	 */
	private  final ArrayList<PicResult> l = new ArrayList<PicResult>();

	/**
	 * 第一个可见的item位置
	 */
	private int mFirstVisibleItem;

	/**
	 * 一屏有多少个item
	 */
	private int mVisibleItemCount;

	/**
	 * 总页数
	 */
	private int totalpage;
	
	/**
	 * 总item数目
	 */
	private int totalcount=0;

	/**
	 * 当前页数
	 */
	private final int pageno =0;
	
	/**
	 * 页面大小
	 */
	private final int page_num=15;
	
	/**
	 * The 1-based page last requested. It is raised before a next-page request and lowered again
	 * when that response is null, so the same page is asked for again on the next scroll to the
	 * bottom.
	 */
	private int currentpage =1;

	/**
	 * 网络请求类，负责和服务器通讯
	 */
	private BaseProtocol<ImageResult> imageRequest;
	
	/**
	 * Rebuilt for each batch of results; only the latest request is held.
	 */
	private BaseProtocol<MsbFollowlistResult> followListRequest;
	
	private LoadingDialog loadingDialog;
	
	private String cid=null;
	
	NetNotView netNotView;
	
	InputMethodManager imm = null;
	
	AQuery aq ;
	/**
	 * 返回按钮，关闭当前页面
	 */
	View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};
	
	/**
	 * User ids returned by the follow-list responses. The set is cleared at the start of each
	 * search and filled asynchronously page by page; being static, it is shared by every instance
	 * and read elsewhere through getFlows.
	 */
	public static HashSet<String> flows=new HashSet<String>();
	
	public synchronized static HashSet<String> getFlows() {		
		return flows;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchphoto);
		aq = new AQuery(this);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mPhotoWall = (GridView) aq.id(R.id.photo_wall).getGridView();
		adapter = new PhotoWallAdapter(this, 0, l,mPhotoWall);
		mPhotoWall.setAdapter(adapter);
		mPhotoWall.setOnScrollListener(this);
		cid=getIntent().getStringExtra("cid");
		loadingDialog=(LoadingDialog)aq.id(R.id.loadingDialog).getView();
		netNotView=(NetNotView)aq.id(R.id.net_not_view).getView();
		initHander(true, "", 0, cancelListener, "图库", 0, null, "", 0, null);
		aq.id(R.id.nodata).visible().text("搜索您感兴趣的作品");
		aq.id(R.id.searchname).getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
		   @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // The search action is consumed, by returning true, both for blank input and for a
		        // started search; other actions return false so default handling applies.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {		        	
		        	String searchstring = aq.id(R.id.searchname).getText().toString();
		        	// Input made only of whitespace counts as empty.
		        	if(searchstring==null||searchstring.trim().equals("")){
						Toast.makeText(SearchImageActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
						return true;
					}else{
						StatUtil.onEvent(SearchImageActivity.this, "pic_search");
						//隐藏软键盘
						imm.hideSoftInputFromWindow(aq.id(R.id.searchname).getView().getWindowToken(), 0);
						initData(false,searchstring);
						return true;
					}
		        }
		        return false;
		    }
		});	
		// Same checks and search as the keyboard action, but without the statistics event.
		aq.id(R.id.searchit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchstring = aq.id(R.id.searchname).getText().toString();
				if(searchstring==null||searchstring.trim().equals("")){
					Toast.makeText(SearchImageActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
					return;
				}else{
					//隐藏软键盘
					imm.hideSoftInputFromWindow(aq.id(R.id.searchname).getView().getWindowToken(), 0);
					initData(false,searchstring);
				}
			}
		});
		mPhotoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				StatUtil.onEvent(SearchImageActivity.this, "pic_click_xiangqign");
				Intent intent=new Intent();
				intent.setClass(SearchImageActivity.this, PageScrollNewActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("iscommon",false);
				// Sends the whole loaded list and the tapped index.
				intent.putExtra("result", l);
				intent.putExtra("position", position);
				startActivity(intent);
			}

		});

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Images load and further pages are requested only at rest; any other scroll state calls
		// cancelAllTasks instead.
		if (scrollState == SCROLL_STATE_IDLE) {
			// 仅当GridView静止时才去加载图片，滚动到底部时加载下一页
			adapter.loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
			// The bottom is reached when first plus visible equals the item count, e.g. 12 + 3 ==
			// 15 after one full page.
			if (mFirstVisibleItem + mVisibleItemCount == mPhotoWall.getCount()) {
				Log.i("jindan111", (mFirstVisibleItem + mVisibleItemCount)+"="+mPhotoWall.getCount());
				// getFinished keeps a second page request from starting while one is still
				// running.
				if(imageRequest.getFinished()){
					if(currentpage==totalpage){
						return;
					}
					Log.i("jindan111", currentpage+"======"+totalpage);
					// A transparent dialog without text is used for further pages, unlike the
					// first search.
					loadingDialog.setBackGround(Color.parseColor("#00000000"));
					loadingDialog.hideText();
					loadingDialog.show();
					if(currentpage<totalpage){
						// Pre-increment: with currentpage 1 and totalpage 3, page 2 is requested
						// and currentpage becomes 2.
						imageRequest.params("page", ++currentpage);
						imageRequest.params("count", 15);
					}
					imageRequest.execute(aq, -1L);
				}
			}
		} else {
			adapter.cancelAllTasks();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored because onScrollStateChanged does not receive these positions.
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		if (adapter.isFirstEnter() && visibleItemCount > 0) {
			adapter.setFirstEnter(false);
		}
	}

	/**
	 * 初始化数据
	 * 
	 * @param useCache
	 * @param searchname
	 */
	private void initData(boolean useCache, String searchname) {
		// Starts over at page 1 with no known follows and an empty list; l and the adapter's list
		// are the same object, so clearItems clears it again.
		this.currentpage=1;
		this.flows.clear();
		loadingDialog.show();	
		l.clear();
		adapter.clearItems();
		imageRequest = DrabeRoHtml5Api.searchImageItemList(searchname, this.currentpage, page_num);
		// Kept so the callback can tell whether a newer search has replaced imageRequest.
		final BaseProtocol<ImageResult> searchRequest = imageRequest;
		imageRequest.callback(new AjaxCallback<ImageResult>() {
			@Override
			public void callback(String url, ImageResult object, AjaxStatus status) {
				// Drops responses to an older search; page requests still pass because paging
				// reuses this same object.
				if (searchRequest != imageRequest) {
					return;
				}
				loadingDialog.cancel();				
				// totalcount and totalpage are refreshed from every response of the current search.
				// On a null result the offline view appears only when the network is unavailable.
				if (this != null && object != null) {
					totalcount=object.totalcount;
					totalpage=object.totalpage;
					if (object != null && object.pics != null && object.pics.size() > 0) {
						showData(object);
					} else {
						aq.id(R.id.nodata).visible().text("暂无数据");
					}
				} else {
					// Undoes the increment made for the next-page request that failed.
					if (currentpage > 1) {
						currentpage--;
					}
					if (!SystemInfoUtil.isNetworkAvailable()) {
						netNotView.show();
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
				}
			}
		});
		// With useCache, cached data shows first and the network is skipped while the cache is
		// younger than DefaultCacheRefreshTime; both searches here pass false, so they go to the
		// network.
		if (useCache) {
			ImageResult data = imageRequest.getCacheResult(0L);
			if (data != null) {
				showData(data);
			}
		}
		if (useCache && !imageRequest.isCacheExpired(GlobalConstants.DefaultCacheRefreshTime)) {
			loadingDialog.cancel();
		} else {
			imageRequest.execute(aq, -1L);
		}
	}

	/**
	 * 显示数据
	 * 
	 * @param result
	 */
	private void showData(ImageResult result) {
		// An empty first page only shows the no-data message.
		if (currentpage == 1 && (result == null || result.pics == null || result.pics.size() == 0)) {
			aq.id(R.id.nodata).visible().text("暂无数据");
			return;
		} else {
			aq.id(R.id.nodata).gone();			
			handlerFlow(result.pics,1,result.pics.size());
			l.addAll(result.pics);
			// Announces the end after 1 s once the list holds every result, and only when there
			// are more than 10 results, e.g. totalcount 30 after two pages of 15.
			if(l.size() == result.totalcount && result.totalcount > 10){
				AQUtility.postDelayed(new Runnable() {
					@Override
					public void run() {
						CommonUtil.toast(Toast.LENGTH_SHORT, "已经全部加载!");
					}
				}, 1000);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The currentpage and count parameters shadow the fields; showData passes 1 and the batch
	 * size.
	 */
	private void handlerFlow(ArrayList<PicResult> pics, final int currentpage, final int count){
		StringBuffer followsIds = new StringBuffer("");
		// Stays null until the first author id is appended, and so decides whether the next id
		// gets a leading comma.
		String id=null;
		// pics.get(0) needs a batch with at least one item.
		if(pics.get(0).author!=null){
				id=pics.get(0).author._id;
				followsIds.append(id);	
		}
		// The loop goes on from element 1, e.g. "a,b"; items without an author are skipped.
		for(PicResult item:pics.subList(1, pics.size())){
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
		Log.i("jindan222","2=="+followsIds.toString());
		followListRequest=DrabeRoApi.getFollowlistTest(""+count, ""+currentpage, "", "", followsIds.toString());
		followListRequest.callback(new AjaxCallback<MsbFollowlistResult>(){
			@Override
			public void callback(String url, MsbFollowlistResult object,
					AjaxStatus status) {
				if (object != null && object.follows != null && object.follows.size() > 0) {
					for (UserMsb item : object.follows) {
						// Ids are only added here; the set is emptied only when the next search
						// starts.
						flows.add(item.userid);
					}
				} 
			}
		});
		followListRequest.execute(aq, -1L); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.cancelAllTasks();
	}
}
