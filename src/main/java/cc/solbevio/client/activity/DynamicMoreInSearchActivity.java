/*
 * Shows a paged list of "topic" search results for the search words and user id passed in the
 * intent. Each page of 20 comes from IwaaApi.searchinfo. onCreate wires the list and loads page 1
 * through initData. Each pull on the list raises pageno and requests the next page. The callback
 * clears old rows on page 1 and appends the rest through showData, or shows netNotView, whose
 * retry calls onGetData. paints and the adapter are filled with the same lists, so a clicked row
 * can be looked up in paints.
 */
package cc.solbevio.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.adapter.UserWorksFirstPageAdapter;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.SearchInfoResult;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.utils.Util;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import android.widget.Toast;

public class DynamicMoreInSearchActivity extends BaseActivity implements NetNotView.GetDataListener {

	private String userid = "";
	private String words = "";
	
	/**
	 * One-based page number sent with each request. A pull raises it before loading, and it is
	 * lowered again when no network is available.
	 */
	private int pageno = 1;
	
	private ListView mListView;
	
	private AQuery aq;
	private LoadingDialog loadingDialog;
	private PullToRefreshListView refreshListView;

	private UserWorksFirstPageAdapter mAdapter;
	
    /**
     * Kept in step with mAdapter: both are cleared on page 1 and given the same topic list, so a
     * row position can index into it.
     */
    private final ArrayList<FirstPageMsb> paints = new ArrayList<FirstPageMsb>();

	private BaseProtocol<SearchInfoResult> request;

	private EditText mSearchView;
	private String title="更多帖子";

	private NetNotView netNotView;
	
	public View.OnClickListener cancelListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_topic);
		
		if (getIntent().hasExtra("userid")) {
			userid = getIntent().getStringExtra("userid");
		}
		if (getIntent().hasExtra("words")) {
			words = getIntent().getStringExtra("words");
			System.out.println("===words===="+"is======="+words);
		}
		aq = new AQuery(this);
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		
		refreshListView = (PullToRefreshListView) aq.id(R.id.refreshListView)
				.getView();
		mListView = refreshListView.getRefreshableView();
		
		
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		
		
		mAdapter = new UserWorksFirstPageAdapter(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long arg0) {
				// Rows are offset by one from paints, so position N reads paints[N - 1]. The size
				// check ignores positions past the last loaded item.
				if (paints != null && position <= paints.size()) {
					FirstPageMsb obj = paints.get(position-1);
					if (obj != null) {
						Intent intent = new Intent(DynamicMoreInSearchActivity.this,
								AnswerNewActivity.class);
						intent.putExtra("questid", obj.paint._id);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_in_slide_left,
								R.anim.activity_out_slide_left);
					}
				}
			}

		});

		initHander(true, "", 0, cancelListener, title, 0, null, "", 0,
				null);
		mListView.setAdapter(mAdapter);

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The page is raised first so the request asks for the next one; after
						// page 1 has loaded, a pull requests page 2.
						pageno++;
						if (refreshView.getState().compareTo(
								PullToRefreshBase.State.MANUAL_REFRESHING) == 0) {
							// 手动刷新时
						} else {
							// 下拉刷新时
							if (!SystemInfoUtil
									.isNetworkAvailable()) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
								// Offline pulls undo the increment so the next pull retries the
								// same page. The spinner is ended through a post, since no request
								// will complete it.
								pageno--;
								refreshListView.post(new Runnable() {
									@Override
									public void run() {
										refreshListView.onRefreshComplete();
									}
								});

							} else {
								initData(false, true);
							}

						}
					}
				});
		// Initial load of page 1, with the loading dialog shown.
		initData(false, false);

	}

	/**
	 * isRefresh is true for pull loads, which already show the list's own indicator, so the
	 * loading dialog is skipped. isLastPage is reset for each request and set again by showData.
	 */
	private void initData(boolean useCache, boolean isRefresh) {
		isLastPage = false;
		// Page size 20 matches the "fewer than 20" last-page test in showData.
		request = IwaaApi.searchinfo(words,
				"topic", userid, "20", pageno + "");
		request.callback(new AjaxCallback<SearchInfoResult>() {
			@Override
			public void callback(String url, SearchInfoResult object,
					AjaxStatus status) {
				loadingDialog.cancel();
				refreshListView.post(new Runnable() {
					@Override
					public void run() {
						refreshListView.onRefreshComplete();
					}
				});

				if (DynamicMoreInSearchActivity.this != null && object != null
						&& object.status == 0) {
					//如果是第一页的话先清空
	                if (pageno == 1){
	                    paints.clear();//清空数组
	                    mAdapter.clearItems();
	                }
					showData(object);
				}else{
					// Both a failed call and a non-zero status show the no-network view, whose
					// retry reloads the current pageno.
					netNotView.show();
					if(!SystemInfoUtil.isNetworkAvailable()){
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
		if (!isRefresh)
			loadingDialog.show();

		request.execute(aq, -1L);
	}

	private boolean isLastPage;

	private void showData(SearchInfoResult result) {
        if (result == null) {
            aq.id(R.id.nodata).visible();
        } else {
            aq.id(R.id.nodata).gone();
            // A page with fewer than 20 topics is treated as the last one; for example, 7 results
            // set isLastPage and show the "all loaded" toast.
            if (result.topic != null && result.topic.size() < 20) {
                isLastPage = true;
                Util.toast("已加载全部数据");
            }
            if (result.topic != null)
                paints.addAll(result.topic);
            // Checks the accumulated list rather than this page, so a successful but empty first
            // page still shows the no-data view.
            if(paints.size()<1){
                aq.id(R.id.nodata).visible();
            }
            if (result.topic != null)
                mAdapter.addItems(result.topic);
             mAdapter.notifyDataSetChanged();
        }
	}

	@Override
	public void onGetData() {
		initData(false, false);
		
	}

}
