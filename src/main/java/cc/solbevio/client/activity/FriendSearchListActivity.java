/*
 * Searches for users ("person" results) 20 per page and lists them; tapping a row opens that user
 * through startUserBrowserActivity. requst_type from the intent sets whether the search box shows,
 * whether a load starts at once, and which user id is sent. Each text change resets to page 1 and
 * issues a new request through initData. The callback drops replies that belong to an older
 * request or older text. A pull calls getData, which re-sends the last request with the next page
 * number. users and the adapter are cleared and filled together so row clicks can index into
 * users.
 */
package cc.solbevio.client.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.adapter.FriendSearchAdapter;
import com.drabero.client.bean.serverRetObj.SearchInfoResult;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.utils.Util;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import android.widget.Toast;

public class FriendSearchListActivity extends BaseActivity implements
		NetNotView.GetDataListener {

	private int pageno = 1;

	/**
	 * 0 hides the search box, sends GlobalConstants.userid and loads at once. 1 shows the box and
	 * loads at once. 2 shows the box and waits for typing.
	 */
	private int requst_type;

	private AQuery aq;
	private LoadingDialog loadingDialog;
	private PullToRefreshListView mListView;

	private FriendSearchAdapter mAdapter;

	private final ArrayList<UserMsb> users = new ArrayList<UserMsb>();

	private BaseProtocol<SearchInfoResult> request;

	private EditText mSearchView;
	private String title;

	private NetNotView netNotView;

	private String userid = "";

	private String words = "";

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	public View.OnClickListener searchListener = new View.OnClickListener() {
		public void onClick(View v) {

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_has_search_activity);
		// Defaults to 0 when the extra is absent.
		requst_type = getIntent().getIntExtra("requst_type", 0);
		if (getIntent().hasExtra("userid")) {
			userid = getIntent().getStringExtra("userid");

		}
		if (getIntent().hasExtra("words")) {
			words = getIntent().getStringExtra("words");
			System.out.println("===words===="+"is======="+words);
		}
		title = "更多用户";
		aq = new AQuery(this);
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		mListView = (PullToRefreshListView) aq.id(R.id.mListView)
				.getView();
		mSearchView = aq.id(R.id.searchname).getEditText();
		mSearchView.setHint("请输入好友昵称");
		if (requst_type == 0) {
			mSearchView.setVisibility(View.GONE);
		} else if (requst_type == 1 || requst_type == 2) {
			mSearchView.setVisibility(View.VISIBLE);
		}
		mSearchView.addTextChangedListener(tbxSearch_TextChanged);
		mSearchView.setOnTouchListener(txtSearch_OnTouch);
		mSearchView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The search and enter keys only hide the keyboard; searching is driven by
						// the text watcher on every change.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							hideInputMode();
							return true;
						} else if (actionId == EditorInfo.IME_NULL) {
							hideInputMode();
							return true;
						}
						return false;
					}
				});

		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);

		mAdapter = new FriendSearchAdapter(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long arg0) {
				// The pull header is row 0, so position N maps to users[N - 1].
				if (users != null && position <= users.size()) {
					UserMsb obj = users.get(position - 1);
					if (obj != null) {
						startUserBrowserActivity(obj._id, obj.type, obj.cateid);
					}
				}
			}

		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		initHander(true, "", 0, cancelListener, title, 0, null, "", 0,
				null);
		mListView.setAdapter(mAdapter);
		// The no-data view starts visible and is hidden only once showData handles a successful
		// reply.
		aq.id(R.id.nodata).visibility(View.VISIBLE);
		// With requst_type 2, request stays null until the user types, which is why getData tests
		// it for null.
		if (requst_type == 1) {
			initData(false, false);
		} else if (requst_type == 0) {
			initData(false, false);
		}

	}

	private boolean isLastPage;

	private void initData(boolean useCache, boolean isRefresh) {
		isLastPage = false;
		// Only type 0 sends the signed-in user's id; other types send an empty id.
		if (requst_type == 0) {
			request = IwaaApi.searchinfo(words, "person",
					GlobalConstants.userid, "20", pageno
							+ "");
		} else {
			request = IwaaApi.searchinfo(words, "person", "",
					"20", pageno + "");
		}

		// The request and the words are captured at send time so the callback can tell whether it
		// is still current.
		final BaseProtocol<SearchInfoResult> sentRequest = request;
		final String sentWords = words;
		request.callback(new AjaxCallback<SearchInfoResult>() {
			@Override
			public void callback(String url, SearchInfoResult object,
					AjaxStatus status) {
				loadingDialog.cancel();
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshComplete();
					}
				});
				// A newer initData call, or a later text change, makes this reply stale, so it is
				// dropped after the refresh indicator is ended. Quick typing therefore cannot mix
				// results from earlier text into the list.
				if (sentRequest != request || !sentWords.equals(words)) {
					return;
				}
				if (FriendSearchListActivity.this != null
						&& object != null && object.status == 0) {

					// 如果是第一页的话先清空数据
					if (pageno == 1) {
						users.clear(); // 清空数组
						mAdapter.clearItems();
					}

					showData(object);

				} else {
					netNotView.show();
					if(!SystemInfoUtil.isNetworkAvailable()){
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						}
					loadingDialog.cancel();
				}

			}

		});
		if (!isRefresh)
			loadingDialog.show();
		request.execute(aq, -1L);
	}


	private void showData(SearchInfoResult result) {
		if (result == null) {
			aq.id(R.id.nodata).visible();
		} else {
			aq.id(R.id.nodata).gone();
			// Fewer than 20 users in a reply marks the last page and shows the "all loaded" toast.
			if (result.person != null && result.person.size() < 20) {
				isLastPage = true;
				Util.toast("已加载全部数据");
			}
			if (result.person != null) {
				users.addAll(result.person);
			}
			if (users.size() < 1) {
				aq.id(R.id.nodata).visible();
			}
			if (result.person != null) {
				mAdapter.addItems(result.person);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onGetData() {
		initData(false, false);

	}

	public void getData() {
		// no request yet when the screen opens without an initial search
		if (request != null && request.getFinished()) {
			// The page number is raised and set as a parameter on the previous request, so its
			// callback, words and user id are reused. Nothing is sent while the previous request
			// is still running.
			request.params("pageno", ++pageno);
			request.execute(aq, -1L);
		}
	}

	private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
		// Tracks whether the field is empty; it is only written inside this watcher.
		private boolean isnull = true;

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				if (!isnull)
					isnull = true;
			} else {
				if (isnull)
					isnull = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// words is updated before any request, so the stale check in the callback compares
			// against the newest text.
			words = s.toString();
			
			// Empty or whitespace-only text clears the list and shows no-data without sending a
			// request.
			if (TextUtils.isEmpty(words.trim())) {
				// 如果清空时候给提示 然后清空 adpter

				users.clear();
				mAdapter.clearItems();
				aq.id(R.id.nodata).visible();
			} else {
				if (mAdapter != null) {
					// New non-empty text always restarts from page 1.
					pageno = 1;
					users.clear();
					mAdapter.clearItems();
				}
				initData(false, false);
			}

		}
	};
	private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isConsume = false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				final int curX = (int) event.getX();

				// A tap released within 38 pixels of the right edge clears a non-empty field.
				if (curX > v.getWidth() - 38) {
					if (!TextUtils.isEmpty(mSearchView.getText())) {
						mSearchView.setText("");
						// The input type is set to 0 while the tap is forwarded so the field
						// handles it without opening the soft keyboard, then the saved type is
						// restored.
						final int cacheInputType = mSearchView.getInputType();
						mSearchView.setInputType(0);
						mSearchView.onTouchEvent(event);
						mSearchView.setInputType(cacheInputType);
						// Consuming the event stops the field's normal touch handling from
						// processing the same tap again.
						isConsume = true;
					}
				}
				break;
			default:
				break;
			}
			return isConsume;

		}
	};

}
