/*
 * Shows a paged photo wall for the school, class and student passed in the launching Intent's
 * extras. onCreate reads the extras, builds the views and, 300 ms later, starts a refresh on the
 * grid, so the first request goes through the refresh listener with pageno at 1. Pulling down
 * resets pageno to 1 and pulling up increments it, and both then call initData to request that
 * page of 24 photos. The callback ends the refresh animation and either shows the NetNotView or
 * hands the result to showData.
 */
package cc.solbevio.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.teacher.TeacherPhotoWallAdapter;
import com.drabero.client.bean.serverRetObj.AlbumResult;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import android.widget.Toast;

public class AlbumActivity extends BaseActivity implements NetNotView.GetDataListener {

	/** 标题栏目 **/
	public static final String TITLE = "title";
	/** 学校id **/
	public static final String SCHOOLID = "schoolid";
	/** 班级id **/
	public static final String CLASSID = "classid";
	/** 学生id **/
	public static final String STUDENTID = "studentid";

	private String title = "";

	/**
	 * The three ids default to empty strings and are sent unchanged with every page request.
	 */
	private String schoolid = "";

	private String classid = "";

	private String studentid = "";

	private BaseProtocol<AlbumResult> request;

	private PullToRefreshGridView mPhotoWall;

	private TeacherPhotoWallAdapter adapter;

	private NetNotView netNotView;

	/**
	 * One-based page number; pull-down sets it to 1, pull-up adds one, and showData clears the
	 * adapter only when it is 1.
	 */
	private int pageno = 1;

	private AQuery aq;

	private boolean hidesomething;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		aq = new AQuery(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The two-argument getString returns the default for a missing key, so the ids sent to
			// the server are empty strings rather than null.
			title = bundle.getString(TITLE, "");
			schoolid = bundle.getString(SCHOOLID, "");
			classid = bundle.getString(CLASSID, "");
			studentid = bundle.getString(STUDENTID, "");
			hidesomething = bundle.getBoolean("hidesomething", false);
			if(hidesomething){
				CommonUtil.toast(Toast.LENGTH_SHORT, "部分图片未公开");
			}
		} else {
			CommonUtil.toast(Toast.LENGTH_SHORT, "参数错误");
			// finish() does not return from onCreate, so the views are still built and the delayed
			// refresh still runs with the empty ids.
			finish();
		}
		initDisplay();
		// The delay lets the grid lay out before setRefreshing runs the pull-down path, which
		// loads page 1.
		mPhotoWall.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPhotoWall.setRefreshing();
			}

		}, 300);
	}

	private void initDisplay() {
		initHander(true, true, "", 0, cancelListener, title, 0, null, "", 0,
				null);
		mPhotoWall = (PullToRefreshGridView) aq.id(R.id.photo_wall).getView();
		mPhotoWall.setEmptyView(View.inflate(this, R.layout.empty_view, null));
		adapter = new TeacherPhotoWallAdapter(this, 0, new ArrayList<>());
		mPhotoWall.setAdapter(adapter);

		mPhotoWall.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				pageno = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				pageno++;
				initData();
			}

		});
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
	}

	private void initData() {
		request = IwaaApi
				.studentImage(schoolid, classid, studentid, String.valueOf(pageno), "24");
		request.callback(new AjaxCallback<AlbumResult>() {
			@Override
			public void callback(String url, AlbumResult object,
					AjaxStatus status) {
				// Posted to the grid's thread so the refresh indicator is reset after every
				// response, whatever its outcome.
				mPhotoWall.post(new Runnable() {
					@Override
					public void run() {
						mPhotoWall.onRefreshComplete();
					}
				});
				// A null result is handled as a network error; the no-connection toast appears
				// only when the device reports no network.
				if (this == null || object == null) {// 网络错误
					netNotView.show();
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
				} else {
					if (object.status != 0) {
						netNotView.show();
						CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
					} else {// 请求成功
						showData(object);
					}
				}
			}
		});
		request.execute(aq, -1l);
	}

	private void showData(AlbumResult result) {
		// A null or empty page leaves the adapter as it was. For example, pulling down to page 1
		// clears the old photos and adds up to 24 new ones, while pulling up to page 2 appends
		// without clearing.
		if (result.list != null && result.list.size() != 0) {
			if (pageno == 1)
				adapter.clear();
			adapter.addAll(result.list);
		}
	}

	private android.view.View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * A retry from NetNotView reuses the current pageno instead of going back to page 1.
	 */
	@Override
	public void onGetData() {
		initData();
	}

}
