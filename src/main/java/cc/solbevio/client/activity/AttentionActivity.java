/*
 * Lists either the fans or the followed users of one user in a pull-to-refresh list, chosen by the
 * jump_source extra. onCreate reads the extras, picks the title and adapter mode, makes row taps
 * open the tapped user's page, and calls initData for a first load under the loading dialog. The
 * request callback closes the dialog, ends the refresh and passes a successful result to the
 * matching showData, which appends the page and stores the last item's timestamp as a paging
 * cursor. onScroll calls getData near the end of the list to re-run the same request with that
 * cursor. followListApi and followApi fill followMap, a public map of follow state by user id.
 */
package cc.solbevio.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.adapter.AttentionAdapter;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.MsbFanslistResult;
import com.drabero.client.bean.serverRetObj.MsbFollowlistResult;
import com.drabero.client.bean.serverRetObj.TeacherMsb;
import com.drabero.client.bean.serverRetObj.TeachersResult;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.TestProtocol;
import com.drabero.client.utils.WangLog;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.PageProgressBar;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import android.widget.Toast;

public class AttentionActivity extends BaseActivity implements NetNotView.GetDataListener,
		AbsListView.OnScrollListener {


	private NetNotView netNotView;

	/**
	 * 是否进入是看别人的个人中心
	 */
	private boolean isBroswerState = false;

	/**
	 * Whose fans or follows are listed; stays empty when the extra is absent and is also passed to
	 * Commons.isSelf to choose between the two title forms.
	 */
	private String userid = "";
	
	private PullToRefreshListView refreshListView;

	private ListView mListView;

	private int lastVisibleIndex = 0;
	
	private int pageNum = 1;

	private BaseProtocol<TeachersResult> teachersRequest;
	
	private BaseProtocol<MsbFollowlistResult> followListRequest;
	
	private BaseProtocol<BaseResult> followRequest;

	private AQuery aq;

	private boolean firstload = true;
	
	private LoadingDialog loadingDialog;

	/**
	 * Follow state per user id: followListApi sets each listed teacher to false and then marks
	 * returned follows true, and followApi marks a user true after a successful follow.
	 */
	public Map<String, Boolean> followMap = new HashMap<String, Boolean>();
	
	/**
	 * Every fan loaded so far, appended page by page in showData; its size bounds which row taps
	 * are handled in fans mode.
	 */
	private ArrayList<UserMsb> fans = new ArrayList<UserMsb>();

	/**
	 * Every followed user loaded so far, appended page by page; it plays the same role as fans
	 * when jump_source is 0.
	 */
	private ArrayList<UserMsb> follows = new ArrayList<UserMsb>();
	
	private AttentionAdapter mAdapter;

	/**
	 * Progress footer shown while a further page loads; getData adds it and a successful response
	 * removes it.
	 */
	private View footView;
	
	private BaseProtocol<MsbFanslistResult> fansListRequest;
	
	/**
	 * Nonzero selects the fans list and its request; 0, the default, selects the follows list.
	 */
	private int jump_source;

	private String title;
	
	/**
	 * Paging cursor: the create_timestamp of the last item of the latest page, sent by getData as
	 * the time parameter; empty means the next response is a fresh first page.
	 */
	private String timestamp;
	
	/**
	 * Set when a page returns fewer than 10 items, which stops onScroll from asking for more;
	 * initData resets it.
	 */
	private boolean isLastPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio_main);

		jump_source = getIntent().getIntExtra("jump_source", 0);
		isBroswerState = getIntent().getBooleanExtra("isBroswerState", false);
		if (getIntent().hasExtra("userid")) {
			userid = getIntent().getStringExtra("userid");
		}
		if(jump_source == 1) {
			if (Commons.isSelf(userid, false)) {
				title = "我的粉丝";
			} else {
				title = "TA的粉丝";
			}
		} else {
			if (Commons.isSelf(userid, false)) {
				title = "我的关注";
			} else {
				title = "TA的关注"; 
			}
		}
		aq = new AQuery(this);
		footView = PageProgressBar.getPageProgressBar(this, null);
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		refreshListView = (PullToRefreshListView) aq.id(R.id.refreshListView)
				.getView();
		mListView = refreshListView.getRefreshableView();
		/**
		 * 上拉加载更多处理
		 */
		mListView.addFooterView(footView);
		mListView.setOnScrollListener(this);
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		// Adapter mode 1 is used for the fans list or when browsing another user, and mode 0 only
		// for a user's own follows list.
		if(jump_source != 0 || isBroswerState) {
			mAdapter = new AttentionAdapter(this, 1);
		} else {
			mAdapter = new AttentionAdapter(this, 0);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of adapter indexes, hence position - 1; for
				// example, with 5 fans loaded, position 5 opens the fifth fan and position 6 is
				// ignored by the size check.
				if(jump_source != 0) {
					if (fans != null && position <= fans.size()) {
						UserMsb user = mAdapter.getItem(position - 1);
						AttentionActivity.this.startUserBrowserActivity(user.userid, user.type, user.cateid);
					}
				} else {
					if (follows != null && position <= follows.size()) {
						UserMsb user = mAdapter.getItem(position - 1);
						AttentionActivity.this.startUserBrowserActivity(user.userid, user.type, user.cateid);
					}
				}
			}

		});

		initHander(true, "", 0, cancelListener, title, 0, null, "",
				0, null);
		mListView.setAdapter(mAdapter);
		// Adding the footer before setAdapter and removing it straight after makes the ListView
		// wrap the adapter on older Android, so getData can add the footer again later.
		mListView.removeFooterView(footView);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 更新数据
						timestamp = "";
						// A MANUAL_REFRESHING state skips the reload, so only a user's pull loads
						// again; with no network the pull just ends its animation.
						if(refreshView.getState().compareTo(PullToRefreshBase.State.MANUAL_REFRESHING) != 0) {
							if (!SystemInfoUtil.isNetworkAvailable()) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
								refreshListView.post(new Runnable() {

									@Override
									public void run() {
										refreshListView.onRefreshComplete();
									}
								});
							} else {
								// isRefresh true keeps the loading dialog hidden, since the pull
								// indicator is already visible.
								initData(false, true);
							}
						}
					}
				});
		initData(false, false);
	}

	private void initData(boolean cache, boolean isRefresh) {
		// Clearing both fields makes the callback treat its response as a first page: it checks
		// timestamp when the response arrives, so an empty cursor clears the list and adapter,
		// while a cursor set by an earlier showData means a getData page, which is appended.
		isLastPage = false;
		timestamp = "";
		if(jump_source != 0) {
			// The request object is kept so getData can execute it again with a time parameter for
			// later pages.
			fansListRequest = IwaaApi.getFanslistTest("", "", "", userid);
			fansListRequest.callback(new AjaxCallback<MsbFanslistResult>() {
				@Override
				public void callback(String url, MsbFanslistResult object,
						AjaxStatus status) {
					// The dialog and the refresh animation are closed on every response before the
					// result is checked.
					loadingDialog.cancel();
					refreshListView.post(new Runnable() {

						@Override
						public void run() {
							refreshListView.onRefreshComplete();
						}
					});
					if (this == null || object == null) {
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
					} else {
						if (object.status == 0) {
							// A successful page removes the paging footer that getData added.
							if (mListView.getFooterViewsCount() != 0) {
								
								System.out.println("======removeFooterView============");
								mListView.removeFooterView(footView);
							}
							// 首次加载时清空旧数据
							if ((timestamp == null || timestamp.equals(""))) {
								fans.clear();
								mAdapter.clearItems();
							}
							showData(object);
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
				}
			});
			if(!isRefresh) {
				loadingDialog.show();
			}
			fansListRequest.execute(aq, -1l);
		} else {
			// The "10" argument lines up with showData's rule that a page of fewer than 10 items
			// is the last.
			followListRequest = IwaaApi.getFollowlistTest("10", "", "",
					userid,"");
			followListRequest.callback(new AjaxCallback<MsbFollowlistResult>() {
				@Override
				public void callback(String url, MsbFollowlistResult object,
						AjaxStatus status) {
					loadingDialog.cancel();
					refreshListView.post(new Runnable() {

						@Override
						public void run() {
							refreshListView.onRefreshComplete();
						}
					});
					if (this == null || object == null) {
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
					} else {
						if (object.status == 0) {
							if (mListView.getFooterViewsCount() != 0) {
								
								System.out.println("======removeFooterView============");
								mListView.removeFooterView(footView);
							}
							// 首次加载时清空旧数据
							if ((timestamp == null || timestamp.equals(""))) {
								follows.clear();
								mAdapter.clearItems();
							}
							showData(object);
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
				}
			});
			if(!isRefresh) {
				loadingDialog.show();
			}
			followListRequest.execute(aq, -1l);
		}
	}

	public View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private void showData(MsbFollowlistResult result) {
		if (result == null) {
			aq.id(R.id.nodata).visibility(View.VISIBLE);
			return;
		}else {
			// A null list is replaced by an empty one so the size checks, addAll and addItems
			// below cannot throw.
			if (result.follows == null) {
				result.follows = new ArrayList<UserMsb>();
			}
			if (result.follows != null && result.follows.size() > 0) {
				// The last item's create_timestamp becomes the cursor; an empty page leaves the
				// previous cursor in place.
				UserMsb user = result.follows.get(result.follows.size() - 1);
				timestamp = user.create_timestamp;
			}
			// Example: a page of 7 items sets isLastPage, while a page of exactly 10 does not, so
			// one more request is made, which may return nothing.
			if (result.follows != null && result.follows.size() < 10) {
				isLastPage = true;
			}
			System.out.println("==teachers======" + result.follows.size());
			follows.addAll(result.follows);
			// The no-data view depends on the whole accumulated list, not on this page alone.
			if(follows.size() < 1) {
				aq.id(R.id.nodata).visibility(View.VISIBLE);
			} else {
				aq.id(R.id.nodata).visibility(View.GONE);
			}
			mAdapter.addItems(result.follows);
			// totalcount lets onScroll stop once the adapter holds that many items.
			mAdapter.setTotal(result.totalcount);
			// The all-loaded toast waits 1 s and appears only when this single page equals the
			// total and the total is above 10.
			if(result.follows.size() == result.totalcount && result.totalcount > 10) {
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
	
	/**
	 * Same steps as the follows version, applied to result.fans and the fans list.
	 */
	private void showData(MsbFanslistResult result) {
		if (result == null) {
			aq.id(R.id.nodata).visibility(View.VISIBLE);
			return;
		}else {
			if (result.fans == null) {
				result.fans = new ArrayList<UserMsb>();
			}
			if (result.fans != null && result.fans.size() > 0) {
				UserMsb user = result.fans.get(result.fans.size() - 1);
				timestamp = user.create_timestamp;
			}
			if (result.fans != null && result.fans.size() < 10) {
				isLastPage = true;
			}
			System.out.println("==teachers======" + result.fans.size());
			fans.addAll(result.fans);
			if(fans.size() < 1) {
				aq.id(R.id.nodata).visibility(View.VISIBLE);
			} else {
				aq.id(R.id.nodata).visibility(View.GONE);
			}
			mAdapter.addItems(result.fans);
			mAdapter.setTotal(result.totalcount);
			if(result.fans.size() == result.totalcount && result.totalcount > 10) {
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

	@Override
	public void onGetData() {
		initData(false, false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleCount, int totalCount) {
		// Calls made before any row is laid out are ignored.
		if(visibleCount == 0 || totalCount == 0){
			return ;
		}
		
		// Paging stops once the adapter holds totalcount items; a total of 0 does not stop it.
		if ((mAdapter.getCount() >= mAdapter.getTotal() && mAdapter.getTotal() != 0)) {
			return;
		}
		
		if(mAdapter.getCount() <= 3){
			return ;
		}
		//处理分页加载，避免第一次加载就加载第二页数据
		if(mAdapter.getCount() <= 3){
			return ;
		}

		// Loads only when the last visible row is within 3 of the end: with 10 items, first 0 and
		// 6 visible gives 6 < 7 and returns, while first 1 gives 7 and goes on.
		if ((firstVisibleItem + visibleCount) < (mAdapter.getCount()-3))
			return;
		
		// 数据加载完毕？
		if (isLastPage) {
			return;
		}
		// 接近底部，自动分页
		getData();
	}

	/**
	 * getFinished keeps a scroll from starting a second request while one is still loading; the
	 * footer-count check stops the progress footer from being added twice, and the time parameter
	 * sends the cursor that showData recorded.
	 */
	public void getData() {if(jump_source != 0) {
			if (fansListRequest.getFinished()) {
				if (mListView.getFooterViewsCount() < 2) {
					mListView.addFooterView(footView);
				}
				fansListRequest.params("time", timestamp);
				fansListRequest.execute(aq, -1l);
			}
		} else {
		if (followListRequest.getFinished()) {
			if (mListView.getFooterViewsCount() < 2) {
				mListView.addFooterView(footView);
			}
			followListRequest.params("time", timestamp);
			followListRequest.execute(aq, -1l);
		}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
 
	/**
	 * Builds a comma-separated id string from resultTeacher and asks which of those ids userid
	 * follows; null or empty input returns with no request. It replaces followListRequest, the
	 * same field that getData re-executes for paging.
	 */
	public void followListApi(final TeachersResult resultTeacher) {
		if(resultTeacher == null || resultTeacher.teachers==null || resultTeacher.teachers.size()==0){
			return ;
		}
		StringBuffer followsIds = new StringBuffer("");
		followsIds.append(resultTeacher.teachers.get(0)._id);
		for(TeacherMsb item : resultTeacher.teachers){ 
			if(item != null && item._id != null && !"".equals(item._id)){
				followsIds.append("," + item._id);
			}
		}
		
		followListRequest = IwaaApi.getFollowlistTest("10", "1", "",
				userid,followsIds.toString());
		followListRequest.callback(new AjaxCallback<MsbFollowlistResult>() {
			@Override
			public void callback(String url, MsbFollowlistResult object,
					AjaxStatus status) {
				   
					
					// 初始化所有老师的关注状态
					for(TeacherMsb tea : resultTeacher.teachers){
						// Every teacher is reset first, so a user who is no longer followed shows
						// false even after an earlier true; a null response leaves them all false.
						followMap.put(tea._id, false);
					}
					
					// 更新当前关注老师的状态
					if(object != null && object.follows != null && object.follows.size() > 0){
						for(UserMsb item : object.follows){
							followMap.put(item.userid, true); 
						}
					}
					mAdapter.notifyDataSetChanged();
			}
		});
		followListRequest.execute(aq, -1l);
	}
	
	
	/**
	 * Shows a progress dialog and sends a follow request for useridOther. On status 0 it sets the
	 * application's isRefreshMe flag, marks the user true in followMap and refreshes the adapter.
	 * A nonzero status shows the server message, and a null response only closes the dialog.
	 */
	public void followApi(final String useridOther) {
		weixinDialogInit("正在处理中...");
		followRequest = IwaaApi.getFollowTest(useridOther);
		followRequest.callback(new AjaxCallback<BaseResult>() {
			@Override
			public void callback(String url, BaseResult object,
					AjaxStatus status) {
				WangLog.log(TestProtocol.class, String.valueOf(object));
				weixinDialog.cancel();
				if (this == null || object == null) {
				} else {
					if (object.status != 0) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "关注失败 " + object.msg);
					}else{
						MainApplication.getInstance().isRefreshMe = true;
						followMap.put(useridOther, true); 
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		followRequest.execute(aq, -1l);
	}
 
}
