/*
 * Shows every comment on one item, identified by the "questid" extra, and lets the user post a
 * text comment that can include emoji picked from a two-page grid. onCreate wires the list, the
 * input bar and the emoji pager, then calls initData for the first page of 10. Pages after the
 * first come from getData. It re-runs the same request with a "time" cursor, which showData sets
 * to the last_modified_time of the last comment received. A successful post is added to the top of
 * the list without reloading. Leaving the screen returns the posted comments and the adapter's
 * delete list to the caller.
 */
package com.drabero.client.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.SUserLoginActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.adapter.CommentAdapter;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.CommentContent;
import com.drabero.client.bean.serverRetObj.CommentResult;
import com.drabero.client.bean.serverRetObj.CommentsMsb;
import com.drabero.client.bean.serverRetObj.CreateCommentResult;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.emoji.ExpressionUtil;
import com.drabero.client.emoji.Expressions;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.PageProgressBar;
import com.drabero.client.widget.WinxinEditText;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the retry listener of the no-network view (onGetData) and as the list's scroll listener,
 * which drives paging.
 */
public class CommentActivity extends BaseActivity implements NetNotView.GetDataListener, AbsListView.OnScrollListener  {

	private PullToRefreshListView refreshListView;
	private TextView mReviewButton;
	public WinxinEditText mEditTextContent;
	private Button mBtnSend;
	private ImageButton voiceBtn;
	private ImageButton keyboardBtn;
	private ImageButton addSelectBtn;
	private AQuery aq;
	private LoadingDialog loadingDialog;
	public ListView mListView;
	private CommentAdapter mAdapter;
	private String title;
	private NetNotView netNotView;
	/**
	 * Item id read from the launching intent; every list and create request for this screen is
	 * built with it.
	 */
	public String questid;
	/**
	 * Stays empty when the intent has no "userid" extra.
	 */
	public String questUserId = "";
	private int lastVisibleIndex = 0;
	private int pageNum = 1;
	/**
	 * Paging cursor: the last_modified_time of the last comment received, or empty. An empty value
	 * makes the list callback clear the list before adding, so the response is treated as a fresh
	 * first page.
	 */
	private String timestamp;
	/**
	 * A single request object serves the first load and every later page, so its callback runs for
	 * both; getData checks its finished flag to avoid overlapping loads.
	 */
	private BaseProtocol<CommentResult> commentRequst;
	/**
	 * Progress footer shown at the bottom of the list while a further page is loading.
	 */
	private View footView;
	private boolean firstload = true;
	String productId;
	private RelativeLayout chatBarLayout;
	private BaseProtocol<BaseResult> followRequest;
	private BaseProtocol<BaseResult> collectRequest;
	public Map<String, Boolean> followMap = new HashMap<String, Boolean>();
	/**
	 * Every comment received from list requests, used for the empty-state check and the "all
	 * loaded" toast. Posting a comment does not add to it.
	 */
	private ArrayList<CommentsMsb> comments = new ArrayList<CommentsMsb>();
	private ViewPager viewPager;
	private GridView gView1;
	private GridView gView2;
	private ArrayList<GridView> grids;
	private LinearLayout page_select;
	private ImageView page0;
	private ImageView page1;
	private LinearLayout addSelectLayout;
	private LinearLayout myVedioView;
	private LinearLayout myWorkView;
	String recPath;
	public String voiceurl = null;
	private String authorNick;
	BaseProtocol<CreateCommentResult> commentCreateRequest;
	Rect buttonRect;
	long clickTime;
	/**
	 * Time in milliseconds of the last successful post, or 0 if none; the send button uses it to
	 * throttle posting.
	 */
	private long pinglunTime;
	
	/**
	 * Comments posted on this screen, newest first, returned to the caller as "allcomment".
	 */
	public ArrayList<CommentsMsb> tempList = new ArrayList<CommentsMsb>();
	public static final int MSG_HANDLER_UPLOADED_AUDIO = 100;
	public static final int MSG_HANDLER_RECORD_AMPLITUDE = 101;

	private static final int DETAIL_REQ_ANSWER_SELECT_WORK = 1002;
	private static final int DETAIL_REQ_ANSWER_SELECT_VEDIO = 1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_all_main);
		questid = getIntent().getStringExtra("questid");
		if(getIntent().hasExtra("userid")){
			questUserId = getIntent().getStringExtra("userid");
		}
		title = "全部评论";
		
		aq = new AQuery(this);

		footView = PageProgressBar.getPageProgressBar(this, null);
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		
		refreshListView = (PullToRefreshListView) aq.id(R.id.refreshListView).getView();//下拉刷新
		mListView = refreshListView.getRefreshableView();
		// The footer is added before setAdapter and removed just after it. Older Android versions
		// only accepted footers added before an adapter was set, so this lets getData add the
		// footer again later.
		mListView.addFooterView(footView);
		mListView.setOnScrollListener(this);

		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);

		mAdapter = new CommentAdapter(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View convertView, final int position, long arg0) {
				
				// The item handler only logs the position and returns early when the position is
				// past the loaded comments.
				if (comments == null || position > comments.size()) {
					return;
				}
				System.out.println("----onItemClick---position="+position);
				
			}
		});
		

		initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);
		
		mListView.setAdapter(mAdapter);
		mListView.removeFooterView(footView);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				timestamp = "";
				// Loads only when the refresh was not started in code (MANUAL_REFRESHING). Without
				// a network, the refresh is completed through post so the indicator stops.
				if (refreshView.getState().compareTo(PullToRefreshBase.State.MANUAL_REFRESHING) != 0) {
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						refreshListView.post(new Runnable() {

							@Override
							public void run() {
								refreshListView.onRefreshComplete();
							}
						});
					} else {
						initData(false, true);//开始加载数据
					}
				}
			}
		});
		
		
		
		initChattingBar();
		initEmojiViewPager();
		
		// First load shows the blocking loading dialog because isRefresh is false.
		initData(false,false);
	}
	
	/**
	 * Returns RESULT_OK with "allcomment" and "delList" extras, each added only when non-empty, so
	 * the caller may receive an intent with no extras.
	 */
	private void finishActivity(){
		Intent data = new Intent();
		
		if(tempList!=null&&tempList.size()>0)
			data.putExtra("allcomment", tempList);
		if(mAdapter.getDelList()!=null&&mAdapter.getDelList().size()>0)
			data.putExtra("delList", mAdapter.getDelList());
		setResult(RESULT_OK,data);
		finish();
	}

	/**
	 * The back key and the header's cancel listener both go through finishActivity, so the result
	 * is always set before finishing.
	 */
	@Override
	public void onBackPressed() {
		finishActivity();
	}
	
	/**
	 * Builds a new request for 10 comments with an empty cursor, so the callback replaces the
	 * current list. The dialog is shown only for non-pull loads, because a pull refresh already
	 * shows its own indicator.
	 */
	private void initData(boolean useCache, final boolean isRefresh) {
		timestamp = "";
		commentRequst = IwaaApi.commentList(questid, "10",timestamp);//10代表获取10条数据
		commentRequst.callback(new AjaxCallback<CommentResult>() {

			@Override
			public void callback(String url, CommentResult object, final AjaxStatus status) {
				// The dialog and the refresh indicator are closed on both success and failure.
				loadingDialog.cancel();
				refreshListView.post(new Runnable() {

					@Override
					public void run() {
						refreshListView.onRefreshComplete();
					}
				});
				
				// Success needs a parsed response with status 0. Anything else shows the
				// no-network view, whose retry calls onGetData.
				if (this != null && object != null && object.status == 0) {
					if (mListView.getFooterViewsCount() != 0) {
						System.out.println("======removeFooterView============");
						mListView.removeFooterView(footView);
					}
					// The check runs before showData moves the cursor. On the first load timestamp
					// is empty and the list is cleared. After getData, timestamp holds the
					// previous page's last time, so the new page is appended.
					if (timestamp == null || timestamp.equals("")) {//时间戳为空代表刷新，需要清空原来的数据
						comments.clear();
						mAdapter.clearItems();
					} 
					showData(object);//展示数据
				} else {
					netNotView.show();
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						
					}
					loadingDialog.cancel();
					refreshListView.post(new Runnable() {

						@Override
						public void run() {
							refreshListView.onRefreshComplete();
						}
					});
				}
			}
		});
		
		if (!isRefresh) {//加载数据状态
			loadingDialog.show();
		}
		commentRequst.execute(aq, -1L);
	}
	
	/**
	 * Moves the cursor to the last comment's last_modified_time, so the server's order decides
	 * where the next page starts. A null comment list becomes an empty one, so the adding steps
	 * still run. The empty-state view follows the total received so far. totalcount is passed to
	 * the adapter, where onScroll uses it to stop paging.
	 */
	private void showData(CommentResult result) {//展示数据
		if (result == null) {
			aq.id(R.id.nodata).visibility(View.VISIBLE);
		} else {
			if (result!=null&&result.comments!=null&&result.comments.size()>0) {
				CommentsMsb comment=result.comments.get(result.comments.size()-1);
				timestamp =comment.comment.last_modified_time ;//更新时间戳
			}
			if (result.comments == null) {
				result.comments = new ArrayList<CommentsMsb>();
			}
			comments.addAll(result.comments);
			
			if(comments.size()<1){
				aq.id(R.id.nodata).visibility(View.VISIBLE);
			}else{
				aq.id(R.id.nodata).visibility(View.GONE);
			}
			
			mAdapter.addItems(result.comments);
			mAdapter.setTotal(result.totalcount);
			
			//判断，评论总数和数据项相等（没有数据项更多）时弹出Toast提示
			if (comments.size() == result.totalcount && result.totalcount > 10) {
				// Fires only when everything is loaded and there is more than one page. With a
				// total of 25, the toast appears once the third page brings comments to 25. With a
				// total of 8, no toast appears. The one-second delay is applied through AQUtility.
				AQUtility.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						CommonUtil.toast(Toast.LENGTH_SHORT, "已经全部加载!");
					}
				}, 1000);
			}
			
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishActivity();
		}
	};
	
	
	
	/**
	 * Retry from the no-network view reloads the first page with the dialog.
	 */
	@Override
	public void onGetData() {
		
		initData(false, false);
	}
	
	/**
	 * Pages only when the adapter holds more than 3 items and either fewer than its total or a
	 * total of 0, which counts as unknown. It fires when the visible rows reach count minus 3.
	 * With 10 of 25 loaded and rows 5 to 9 visible, 5+5=10 >= 7, so getData runs. onScroll fires
	 * many times per gesture; getData's finished check keeps it to one request at a time.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (visibleItemCount == 0 || totalItemCount == 0) {
			return;
		}
		if ((mAdapter.getCount() < mAdapter.getTotal() || mAdapter.getTotal() == 0) && mAdapter.getCount() > 3) {
			
			if (mAdapter.getCount() > 3 && (firstVisibleItem + visibleItemCount >= (mAdapter.getCount() - 3))) {
				getData();
			}
		} 
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	/**
	 * Ignored while a request is in flight. Otherwise it shows the footer unless two footers are
	 * already present, then re-executes the shared request with the "time" cursor, so its callback
	 * appends the page.
	 */
	public void getData() {
		if (commentRequst.getFinished()) {
			if (mListView.getFooterViewsCount() < 2) {
				mListView.addFooterView(footView);
			}
			commentRequst.params("time", timestamp);
			commentRequst.execute(aq, -1L);
		}
	}
	
	/**
	 * Finds the input-bar views. btn_send, the voice button and the keyboard button share
	 * chattingBarlListener, whose switch acts only on btn_send. The add button and the two option
	 * layouts share addSelectListener, which acts only on the add button.
	 */
	private void initChattingBar() {
		mReviewButton = aq.id(R.id.teacher_review_button).getTextView();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		page_select = (LinearLayout) findViewById(R.id.page_select);
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);


		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(chattingBarlListener);

		voiceBtn = (ImageButton) findViewById(R.id.chatting_voice_btn);
		voiceBtn.setOnClickListener(chattingBarlListener);
		keyboardBtn = (ImageButton) findViewById(R.id.chatting_keyboard_btn);
		keyboardBtn.setOnClickListener(chattingBarlListener);
		addSelectBtn = (ImageButton) findViewById(R.id.chatting_add_btn);
		addSelectBtn.setOnClickListener(addSelectListener);
		addSelectLayout = (LinearLayout) findViewById(R.id.add_select_layout);
		myWorkView = (LinearLayout) findViewById(R.id.my_work_layout);
		myVedioView = (LinearLayout) findViewById(R.id.my_vedio_layout);
		myWorkView.setOnClickListener(addSelectListener);
		myVedioView.setOnClickListener(addSelectListener);

		mEditTextContent = (WinxinEditText) findViewById(R.id.et_sendmessage);
		// Toggles the emoji pager and its page dots. biaoqingClick returns true only when it
		// opened the pager, after hiding the soft keyboard, and false when it closed it.
		mEditTextContent.setBiaoqingListener(new WinxinEditText.BiaoqingListener() {
			@Override
			public boolean biaoqingClick() {
				boolean ret = false;
				if (viewPager.getVisibility() == View.VISIBLE) {
					viewPager.setVisibility(View.GONE);
					page_select.setVisibility(View.GONE);
				} else {
					hideInputMode();
					viewPager.setVisibility(View.VISIBLE);
					page_select.setVisibility(View.VISIBLE);
					ret = true;
				}
				return ret;
			}

			@Override
			public void canleBiaoqing() {
				viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
			}
		});
		
		chatBarLayout = (RelativeLayout) findViewById(R.id.teacher_review_bottom_layout);
		
		// Starts in plain text mode: input field and send button visible, the other input buttons
		// hidden.
		chattingBarShow();
		
	}
	
	/**
	 * Each grid shows all images of its array plus a delete icon at index length, so a click at
	 * position == length means delete. The tags "gView1" and "gView2" let one shared listener pick
	 * the matching image and name arrays. The pager uses each GridView itself as the page key,
	 * which is why isViewFromObject compares identity.
	 */
	private void initEmojiViewPager(){
		LayoutInflater inflater = LayoutInflater.from(this); 
		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.emoji_grid1, null);
		gView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		//生成第一页表情，末尾为删除图标
		
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// The loop runs to length + 1 so the delete icon is the last cell.
		for(int i = 0; i < Expressions.expressionImgs.length + 1; i++ ){

			Map<String, Object> listItem = new HashMap<String, Object>();
			if (i == Expressions.expressionImgs.length) {
				listItem.put("image",R.drawable.chatting_del_normal);
			} else {
				listItem.put("image", Expressions.expressionImgs[i]);
			}
			
			listItems.add(listItem);
		}
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.emoji_grid_item, new String[] { "image" },
				new int[] { R.id.image });
		gView1.setAdapter(simpleAdapter);
		gView1.setTag("gView1");
		gView1.setOnItemClickListener(emojiOnItemClickListener);
		
		grids.add(gView1);
		//生成第二页表情，末尾为删除图标
		gView2 = (GridView) inflater.inflate(R.layout.emoji_grid2, null);
		gView2.setTag("gView2");
		gView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grids.add(gView2);
		
		List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
		for(int i = 0; i < Expressions.expressionImgs1.length + 1; i++ ){

			Map<String, Object> listItem = new HashMap<String, Object>();
			if (i == Expressions.expressionImgs1.length) {
				listItem.put("image",R.drawable.chatting_del_normal);
			} else {
				listItem.put("image", Expressions.expressionImgs1[i]);
			}
			listItems2.add(listItem);
		}
		
		SimpleAdapter simpleAdapter2 = new SimpleAdapter(this, listItems2,
				R.layout.emoji_grid_item, new String[] { "image" },
				new int[] { R.id.image });
		gView2.setAdapter(simpleAdapter2);
		gView2.setOnItemClickListener(emojiOnItemClickListener);
		
		System.out.println("GridView的长度 = " + grids.size());
		
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return grids.size();
			}
			
			// Pages are never recreated; the same two GridViews are removed from and added back to
			// the pager.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * Clicks from a grid with no String tag, or with an unknown tag, are ignored.
	 */
	public AdapterView.OnItemClickListener emojiOnItemClickListener = new AdapterView.OnItemClickListener()  {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(parent.getTag() == null || !(parent.getTag() instanceof String)) {
				return ;
			}
			String gridViewTag = (String) parent.getTag();
			if(gridViewTag.equals("gView1")) {
				handlerEmojiOnItemClick(position, Expressions.expressionImgs, Expressions.expressionImgNames);
			}else if(gridViewTag.equals("gView2")){
				handlerEmojiOnItemClick(position, Expressions.expressionImgs1, Expressions.expressionImgNames1);
			}
		}
	};
	 

	
	/**
	 * Delete sends a KEYCODE_DEL key-down (action 0) to the field, which removes the character
	 * before the cursor. Otherwise the emoji name loses its first and last character. For a name
	 * of length n, the text has n-2 characters and the ImageSpan covers all of them, indices 0 to
	 * n-2.
	 */
	public void handlerEmojiOnItemClick(int position,int[] expressionImgs,String[] expressionImgNames) {
  	  String content = mEditTextContent.getText().toString();//获取输入框内容
  	  if (position == expressionImgs.length) {//末尾为删除图标，向输入框发送删除键事件
  		  KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL , 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
  		  mEditTextContent.dispatchKeyEvent(event);
  		  System.out.println("content=="+content);
  	  }else {
  		  // position is below length on this branch, so the modulo leaves it unchanged.
  		  Bitmap bitmap = BitmapFactory.decodeResource(getResources(), expressionImgs[position % expressionImgs.length]);
  		  ImageSpan imageSpan = new ImageSpan(bitmap);
  		  SpannableString spannableString = new SpannableString(expressionImgNames[position].substring(1, expressionImgNames[position].length() - 1));
  		  spannableString.setSpan(imageSpan, 0, expressionImgNames[position].length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置表情替换文本，在TextView中显示

  		  // Concatenating into a String drops the span and keeps the text, so the count below
  		  // includes the new emoji.
  		  content += spannableString;
  		  
  		  try {
  			// emojiNum is a shared static counter and must be reset before counting. It counts
  			// matches of f0 plus two digits or f100 to f107 in the whole text. A count of 9 or
  			// more is rejected, so at most 8 emoji fit.
  			ExpressionUtil.emojiNum = 0;
  			
			ExpressionUtil.getExpressionString(this, content.subSequence(0,content.length()) + "", "f0[0-9]{2}|f10[0-7]",true);
			if (ExpressionUtil.emojiNum >= 9) {
				Toast.makeText(CommentActivity.this, "最多发送8个表情", Toast.LENGTH_LONG).show();
      			ExpressionUtil.emojiNum = 0;
      			return;
			}else {
				// Inserts at the cursor position, not at the end of the text.
				mEditTextContent.getText().insert(mEditTextContent.getSelectionStart(), spannableString);
			}
  		  } catch (Exception e) {
  			// Resets the counter on failure so the next count starts at zero.
  			ExpressionUtil.emojiNum = 0;
			e.printStackTrace();
		  }

  		  System.out.println("edit的内容 = " + spannableString);
  	  }
    }
	
	/*按钮监听器*/
	public View.OnClickListener chattingBarlListener = new View.OnClickListener() {
		// Send first requires a logged-in user; otherwise it opens the login screen and leaves the
		// typed text in place. The text is converted back from emoji spans to their names before
		// the empty check, so a field holding only spans still counts as content.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.btn_send: {
				if (TextUtils.isEmpty(GlobalConstants.userid)) {

					Intent intent = new Intent(CommentActivity.this, SUserLoginActivity.class);
					CommentActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);
					return;
				}
				String content = mEditTextContent.getText().toString();
				content = ExpressionUtil.getExpressionStringToEmojiName(CommentActivity.this, content, "f0[0-9]{2}|f10[0-7]");
				if (content.length() > 0) {
					mEditTextContent.canleFaceFocus();
					// Hiding the keyboard is delayed by 500 ms, after the face focus is cleared.
					AQUtility.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							hideInputMode();
						}
					}, 500);
					
					if (viewPager.getVisibility() == View.VISIBLE) {//隐藏表情选择框
						viewPager.setVisibility(View.GONE);
						page_select.setVisibility(View.GONE);
					}
					
					
					if (pinglunTime!=0) {
						long tempTime = System.currentTimeMillis();
						
						// The cast applies to the millisecond difference before dividing, so whole
						// seconds are truncated: 5,900 ms gives 5 and is refused, 6,000 ms gives 6
						// and is sent. The break below leaves the switch without posting.
						int seconds =(int) (tempTime - pinglunTime)/1000;//间隔秒数
						
						if (seconds < 6) {
							Toast.makeText(CommentActivity.this, "5秒内不能评论两次", Toast.LENGTH_LONG).show();
							break;
						}
					}
					commentCreateApi(content);
				}else {
					Toast.makeText(CommentActivity.this, "不能发送空消息", Toast.LENGTH_LONG).show();
				}
				}break;
			default:
				break;
			}

		}
	};
	
		
	/**
	 * Closes the emoji pager only if it is open, and puts the emoji icon back as the field's right
	 * drawable.
	 */
	public void hideBiaoqing() {
		if (viewPager.getVisibility() == View.VISIBLE) {
			viewPager.setVisibility(View.GONE);
			page_select.setVisibility(View.GONE);

			Drawable imgAble = getResources().getDrawable(R.drawable.chatting_biaoqin);
			mEditTextContent.setCompoundDrawablesWithIntrinsicBounds(null, null, imgAble, null);
		}
	}
	

	
	/**
	 * A reply is marked by the field's tag in the form comment::userId::requestId::prefix. For
	 * "comment::u1::r9::Re: ", the reply ids become u1 and r9 and "Re: " is put before the text.
	 * The split must give exactly four parts. Java drops trailing empty parts, so a tag with an
	 * empty prefix gives three parts, and the post is sent as a plain comment.
	 */
	public void commentCreateApi(final String text) {
		weixinDialogInit("正在上传中");
		String reuserid = "";
		String requestid = "";
		String startContent = "";
		if (mEditTextContent.getTag() != null && mEditTextContent.getTag() instanceof String) {
			String tag = (String) mEditTextContent.getTag();
			//回复标签：comment::被回复用户id::请求id::内容前缀
			if (tag != null && tag.startsWith("comment::")) {
				String[] strs = ((String)mEditTextContent.getTag()).split("::");
				if (strs != null&&strs.length==4) {
					reuserid=strs[1];
					requestid = strs[2];
					startContent = strs[3];
				}
			}

		}else {
			reuserid = "";
			requestid = "";
		}
		final String commentContent = startContent + text;
		commentCreateRequest = IwaaApi.commentCreate(questid, commentContent, reuserid, requestid);
		commentCreateRequest.callback(new AjaxCallback<CreateCommentResult>() {//提前设置好回调函数，在方法内执行
			public void callback(String url, CreateCommentResult object, AjaxStatus status) {
				weixinDialog.cancel();
				if (this != null && object != null) {
					// The stat event is recorded for every parsed response, including refused
					// ones.
					StatUtil.onEvent(CommentActivity.this, "topic_txt_pinglun");
					
					// A non-zero status only shows its message, if any. A successful reply builds
					// the new comment locally instead of reloading the list.
					if (object.status != 0) {
						if (object.msg != null && !object.msg.equals("")) {
							CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
						}
					}else {
						// Recorded only on success, so a refused post does not start the throttle
						// window.
						pinglunTime = System.currentTimeMillis();
						CommentsMsb comment = new CommentsMsb();
						UserMsb author = new UserMsb();
						author._id = GlobalConstants.userid;
						author.nickname = GlobalConstants.nickname;
						author.icon = GlobalConstants.icon;
						author.type = GlobalConstants.usertype;
						comment.author = author;
						
						comment.comment = new CommentContent();
						// The local copy takes its id from the server result, its author fields
						// from the signed-in user and its time from the device clock.
						comment.comment._id = object.result._id;
						comment.comment.last_modified_time = System.currentTimeMillis()+"";
						comment.comment.text = commentContent;
						
						tempList.add(0 ,comment);
						mAdapter.dataList.add(0,comment);
						// The total is raised only when it is already known (non-zero), so 0 keeps
						// meaning unknown for onScroll's paging check.
						if (mAdapter.getTotal() != 0) {
							mAdapter.setTotal(mAdapter.getTotal() + 1);
						}
						mAdapter.notifyDataSetChanged();
						
						((ListView)refreshListView.getRefreshableView()).setSelection(1);
						
						// Clearing the tag ends reply mode, so the next post is a plain comment.
						mEditTextContent.setTag(null);
						mEditTextContent.setText("");
						mEditTextContent.setHint("评论");
					}
				} else {
					weixinDialog.cancel();
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
				}

			}
		});
		
		commentCreateRequest.execute(aq, -1L);
	}
	
	
	
	/**聊天底部显示文字输入框并设置提示*/
	public void chattingBarShow() {
		chattingBarShowEditText(false, null);
		mEditTextContent.setHint("评论");
	}

	/**聊天底部弹出文字框*/
	public void chattingBarShowEditText(boolean isReask, String teacherId) {
		// Shows the input bar with only the text field and send button, and hides the review
		// button and the add, keyboard and voice buttons. Neither parameter changes what is shown.
		chatBarLayout.setVisibility(View.VISIBLE);
		
		mReviewButton.setVisibility(View.GONE);
		
		
		mEditTextContent.setVisibility(View.VISIBLE);
		mBtnSend.setVisibility(View.VISIBLE);
		addSelectBtn.setVisibility(View.GONE);
		keyboardBtn.setVisibility(View.GONE);
		voiceBtn.setVisibility(View.GONE);
	}
	
	
		
	/**
	 * 
	 * @Description: ViewPager的onPageChangeListener监听类  
	 *
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int index) {
			System.out.println("页面滚动" + index);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
			System.out.println("换页了" + arg0 );
		}

		/**
		 * Only pages 0 and 1 exist, matching the two grids; the selected page's dot gets the
		 * focused image and the other the unfocused one. The other two callbacks only log.
		 */
		@Override
		public void onPageSelected(int arg0) {

			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));

				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));

				break;
			default:
				break;
			}
			
		}
		
	}
		
	
	/**加号输入选项监听*/
	public View.OnClickListener addSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			
			case R.id.chatting_add_btn: {
				// Closes the emoji pager and the keyboard before toggling the add-options panel,
				// so only one bottom panel shows at a time.
				hideBiaoqing();
				hideInputMode();
				if(addSelectLayout.getVisibility() == View.VISIBLE) {
					addSelectLayout.setVisibility(View.GONE);
				}
				else {
					addSelectLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
}
