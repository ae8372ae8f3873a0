/*
 * Lists question entries for one of four views chosen by the "type" extra (1 to 4, each with its
 * own title), pages through the server ten at a time, and opens an answer screen on tap. initData
 * resets paging and builds one request whose callback handles every page: it stops the pull
 * spinner, drops the footer, clears the list while timestamp is empty and hands the reply to
 * showData. showData appends rows to paints and the adapter and stores the last row's modified
 * time as the cursor. onScroll calls getData near the end of the list, which reruns the same
 * request with that cursor. Pull-to-refresh and the retry view restart from the first page.
 */
package com.drabero.client.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.adapter.UserWorksFirstPageAdapter;
import com.drabero.client.bean.serverRetObj.AskmelistResult;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.PaintMsb;
import com.drabero.client.protocol.DrabeRoVison3Api;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.PageProgressBar;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;

public class ReAskMeActivity extends BaseActivity implements NetNotView.GetDataListener, AbsListView.OnScrollListener {

    private String title;
    private int type;// type=1向我追问 type=2我的追问
    /**
     * Rows in server order; click positions map into this list, and its size is compared with the
     * server total to detect the end.
     */
    private final ArrayList<FirstPageMsb> paints = new ArrayList<FirstPageMsb>();
    private UserWorksFirstPageAdapter mAdapter;
    private NetNotView netNotView;
    private PullToRefreshListView refreshListView;
    private ListView mListView;
    private AQuery aq;
    private LoadingDialog loadingDialog;
    private BaseProtocol<AskmelistResult> askmelistRequest;
    /**
     * Paging cursor: empty for the first page, then the last loaded row's last_modified_time.
     */
    private String timestamp;
    /**
     * Set when a page brings fewer than 10 rows; it stops onScroll from asking for more until
     * initData clears it.
     */
    private boolean isLastPage;
    private View footView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.studio_main);
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            title = "向我追问";
        } else if (type == 2) {
            title = "我的追问";
        } else if (type == 3) {
            title = "我的评论";
        } else if (type == 4) {
            title = "推荐问题";
        }
        aq = new AQuery(this);
        // Progress footer shown while a next page loads.
        footView = PageProgressBar.getPageProgressBar(this, null);
        loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
        refreshListView = (PullToRefreshListView) aq.id(R.id.refreshListView).getView();
        mListView = refreshListView.getRefreshableView();
        mListView.addFooterView(footView);
        mListView.setOnScrollListener(this);
        netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
        netNotView.setGetDataListener(this);

        mAdapter = new UserWorksFirstPageAdapter(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long arg) {
                // Positions are offset by one (position n is paints[n-1]), so a position above
                // paints.size, such as the footer, is ignored.
                if (paints == null || position > paints.size()) {
                    return;
                }
                Intent intent = new Intent(ReAskMeActivity.this, AnswerNewActivity.class);
                intent.putExtra("questid", paints.get(position - 1).paint._id);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
            }
        });
        initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);
        mListView.setAdapter(mAdapter);
        // The footer is added before setAdapter and removed right after it; getData adds it back
        // while a page loads.
        mListView.removeFooterView(footView);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull always restarts from the first page.
                timestamp = "";
                PullToRefreshBase.State state = refreshView.getState();
                // Only states other than MANUAL_REFRESHING act here. With no network, the spinner
                // is stopped through a post instead of loading.
                if (state.compareTo(PullToRefreshBase.State.MANUAL_REFRESHING) != 0) {
                    if (SystemInfoUtil.isNetworkAvailable() == false) {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                        refreshListView.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshListView.onRefreshComplete();
                            }
                        });
                    } else {
                        // The refresh flag keeps the loading dialog hidden, since the pull spinner
                        // already shows progress.
                        initData(false, true);
                    }
                }
            }
        });
        initData(false, false);
    }

    private void initData(boolean readcache, boolean isRefresh) {
        // Resetting isLastPage and timestamp makes this a first-page load; the empty timestamp
        // later tells the callback to clear old rows.
        isLastPage = false;
        timestamp = "";
        // Page size 10 matches the threshold showData uses to spot the last page; the type is sent
        // as a string.
        askmelistRequest = DrabeRoVison3Api.topiclist(10, "1", "", timestamp, type + "");
        askmelistRequest.callback(new AjaxCallback<AskmelistResult>() {
            @Override
            public void callback(String url, AskmelistResult object, AjaxStatus status) {
                loadingDialog.cancel();
                // onRefreshComplete is posted to the list's queue, not called directly, on both
                // success and failure.
                refreshListView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView.onRefreshComplete();
                    }
                });
                if (this != null && object != null && object.status == 0) {
                    // Drops the paging footer that getData added, now that the page has arrived.
                    if (mListView.getFooterViewsCount() != 0) {
                        System.out.println("======removeFooterView============");
                        mListView.removeFooterView(footView);
                    }

                    // Checked before showData moves the cursor, so the first page replaces old
                    // rows and later pages append.
                    if (timestamp == null || timestamp.equals("")) {
                        paints.clear();
                        mAdapter.clearItems();
                    }
                    showData(object);
                } else {
                    // On failure the retry view appears, and the dialog and spinner are stopped
                    // again.
                    netNotView.show();
                    if (SystemInfoUtil.isNetworkAvailable() == false) {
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
        // A pull refresh already shows its own spinner, so the dialog appears only for first loads
        // and retries.
        if (isRefresh == false) {
            loadingDialog.show();
        }
        askmelistRequest.execute(aq, -1);

    }

    public void getData() {
        // Skips while a request is still in flight, so quick scrolling does not send the same page
        // twice.
        if (askmelistRequest.getFinished()) {
            // Adds the footer only when fewer than two footers are present, so repeated calls do
            // not stack it.
            if (mListView.getFooterViewsCount() < 2) {
                mListView.addFooterView(footView);
            }
            // Reuses the request object and callback from initData, now with the cursor in the
            // "time" parameter.
            askmelistRequest.params("time", timestamp);
            askmelistRequest.execute(aq, -1);
        }
    }

    private void showData(AskmelistResult result) {
        if (result == null) {
            System.out.println("=====result ====null");
            aq.id(R.id.nodata).visibility(View.VISIBLE);
        } else {
            aq.id(R.id.nodata).visibility(View.GONE);
            if (result.paintlist != null && result.paintlist.size() > 0) {
                // The last row's modified time becomes the cursor; an empty page leaves the cursor
                // unchanged.
                FirstPageMsb paintMsb = result.paintlist.get(result.paintlist.size() - 1);
                PaintMsb pm = paintMsb.paint;
                timestamp = pm.last_modified_time;
            }
            if (result.paintlist == null) {
                result.paintlist = new ArrayList<FirstPageMsb>();
            }
            // Example: 7 rows come back, 7 < 10, so isLastPage is set and onScroll stops loading.
            if (result.paintlist != null && result.paintlist.size() < 10) {
                isLastPage = true;
            }
            paints.addAll(result.paintlist);
            // The no-data view shows only when nothing has been loaded at all.
            if (paints.size() < 1) {
                System.out.println("=====paints.size()<1 ====paints.size()<1");
                aq.id(R.id.nodata).visibility(View.VISIBLE);
            }
            mAdapter.addItems(result.paintlist);
            // The server total lets onScroll compare the loaded count with the full count.
            mAdapter.setTotal(result.totalcount);
            // When every row is loaded and there are more than 10, a toast says all are loaded,
            // 1000 ms later.
            if (paints.size() == result.totalcount && result.totalcount > 10) {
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
            finish();
        }
    };

    @Override
    public void onGetData() {
        initData(false, false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing to measure before the list has laid out rows.
        if (visibleItemCount == 0 || totalItemCount == 0) {
            return;
        }
        // load the next page when nearing the end of the list
        if (mAdapter.getCount() < mAdapter.getTotal() || mAdapter.getTotal() == 0) {
            // Loads only while rows are missing or the total is unknown (0), and only once more
            // than 3 rows exist.
            if (mAdapter.getCount() > 3) {
                int lastItem = firstVisibleItem + visibleItemCount;
                if (mAdapter.getCount() > 3) {
                    // Example: 10 rows, first visible 4 and 3 visible give lastItem 7, which
                    // reaches 10 - 3 = 7, so the next page is requested.
                    if (lastItem >= mAdapter.getCount() - 3) {
                        if (!isLastPage) {
                            getData();
                        }
                    }
                }
            }
        }

    }

}
