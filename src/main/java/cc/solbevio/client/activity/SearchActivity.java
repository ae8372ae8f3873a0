/*
 * Searches schools by keyword and shows the results in a pull-to-refresh list that loads more
 * pages from its end. `time` works as a paging cursor: empty means the first page, which clears
 * the adapter, and each page with items moves it to the create_timestamp of its last item. getData
 * is the single request path. It is called by the search button after resetting the cursor, by
 * pulling up for the next page, and by NetNotView's retry through onGetData.
 */
package cc.solbevio.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cc.solbevio.client.R;
import cc.solbevio.client.adapter.SearchAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.iwaa.SearchSchool;
import com.drabero.client.bean.serverRetObj.iwaa.SearchSchoolResult;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import android.widget.Toast;

public class SearchActivity extends BaseActivity implements NetNotView.GetDataListener,View.OnClickListener  {
	private AQuery aq;
	private PullToRefreshListView mListView;
	private SearchAdapter<SearchSchool> searchAdapter;
	private NetNotView netNotView;
	private LoadingDialog loadingDialog;
	private View empty;
	/**
	 * kw is the current keyword; time is the paging cursor passed to searchSchool and updated in
	 * showData.
	 */
	private String kw = "",time="";
    BaseProtocol<SearchSchoolResult> searchSchool;
    private EditText searchname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kindergarten_search_activity);
		aq = new AQuery(this);
		initDisplay();
	}

	private void initDisplay() {
		// Passing this as the header listener routes the back control to onClick, which handles
		// R.id.back_image.
		initHander(true, "", 0, this, "\u67e5\u627e\u5e7c\u513f\u56ed", 0, null, "", 0, null);
		empty = aq.id(R.id.empty).getView();
		mListView = (PullToRefreshListView) aq.id(R.id.mListView).getView();
		// Paging starts disabled and is switched on by showData once a page with results arrives.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				 getData();
			}
		});
		searchAdapter = new SearchAdapter<SearchSchool>(this);
		mListView.setAdapter(searchAdapter);
		mListView
				.setEmptyView(View.inflate(this, R.layout.empty_view, null));
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		searchname=aq.id(R.id.searchname).getEditText();
		searchname.setHint("\u8bf7\u8f93\u5165\u5173\u952e\u5b57");
		 aq.id(R.id.search).clickable(true).clicked(this);
	}

	private void getData() {
		loadingDialog.show();
		// Requests up to 20 results after the cursor; with time empty the server is asked for the
		// first page.
		searchSchool = IwaaApi.searchSchool(kw, "20", time);
		searchSchool.callback(new AjaxCallback<SearchSchoolResult>() {
			@Override
			public void callback(String url, SearchSchoolResult object, AjaxStatus status) {
				loadingDialog.cancel();
				// onRefreshComplete is posted to the list so the pull indicator resets after the
				// current layout pass.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshComplete();
					}
				});
				// 如果没网的话，就返回null
				if (this == null || object == null) {
					netNotView.show();
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "\u65e0\u7f51\u7edc\u8fde\u63a5");
					}
				} else {
					// 错误信息
					if (object.status != 0) {
						if (object.msg != null && !object.msg.equals("")) {
							CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
						}
					}
					showData(object);
				}

			}	
		});
		searchSchool.execute(aq, -1L);	
	}
	private void showData(SearchSchoolResult object) {
		// An empty or missing list leaves the adapter, the paging mode and the cursor unchanged.
		if (object.list != null && object.list.size() != 0) {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

			// Only a first-page load replaces the old results; later pages are appended.
			if (TextUtils.isEmpty(time)) {
				searchAdapter.clearAll();
			}
			searchAdapter.addAll(object.list);
			searchAdapter.notifyDataSetChanged();
			// The cursor moves only when the last item is non-null. Example: a page whose last
			// item has create_timestamp "1700" makes the next pull send "1700".
			if(object.list.get(object.list.size()-1)!=null){
				time = object.list.get(object.list.size() - 1).create_timestamp;
			}
		}
	}

	@Override
	public void onGetData() {
		 getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
			case R.id.search:
				// A new search always restarts from the first page, even with the same keyword.
				time="";
				kw=searchname.getText().toString().trim();
				if(TextUtils.isEmpty(kw)){
					CommonUtil.toast(Toast.LENGTH_SHORT, "\u5173\u952e\u5b57\u4e0d\u80fd\u4e3a\u7a7a");
				}else{
					searchAdapter.clearAll();
					searchAdapter.notifyDataSetChanged();
					empty.setVisibility(View.GONE);
					getData();
				}
				break;
		default:
			break;
		}
	}
	
}
