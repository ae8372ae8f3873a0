/*
 * Lists the user's private-message conversations in a pull-to-refresh list. Every load goes
 * through initData: the delayed setRefreshing after onCreate, a pull, the empty-page retry
 * onGetData and a RefreshLetterListEvent from EventBus all reach it. Its callback either replaces
 * the adapter contents through showData or shows the empty page. A static field exposes the live
 * instance while it exists. The "isPush" extra decides whether leaving returns to MainActivity or
 * restarts through StartupActivity.
 */
package cc.solbevio.client.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cc.solbevio.client.R;
import cc.solbevio.client.adapter.LetterAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.StartupActivity;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.bean.serverRetObj.iwaa.GetChatUserListResult;
import com.drabero.client.event.RefreshLetterListEvent;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import android.widget.Toast;

/*
 * 我的私信
 * 
 */
public class LetterActivity extends BaseActivity implements NetNotView.GetDataListener {
    /**
     * Set in onCreate and cleared in onDestroy and onBackPressed, so getLetterActivity returns
     * null once the screen is gone or leaving.
     */
    private static LetterActivity sLetterActivity;
    private AQuery aq;
    private PullToRefreshListView ptrlist;// 下拉刷新
    private LetterAdapter adapter;// 数据适配器
    private LoadingDialog loadingDialog;
    private NetNotView netNotView;// 空页面
    private BaseProtocol<GetChatUserListResult> chatUserList;
    /**
     * True only when the starting intent carried "isPush"; it changes how the back and cancel
     * actions exit.
     */
    private boolean isPush = false;

    public static LetterActivity getLetterActivity() {
        return sLetterActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter);
        sLetterActivity = this;
        // This registration is matched by the unregister in onDestroy; onEventMainThread receives
        // the events.
        EventBus.getDefault().register(this);
        aq = new AQuery(this);
        Intent intent = getIntent();
        isPush = intent.getBooleanExtra("isPush", false);
        initDisplay();
        // After 300 ms setRefreshing shows the refresh header, and the refresh listener set in
        // initDisplay then calls initData, which is the first load.
        ptrlist.postDelayed(new Runnable() {

            @Override
            public void run() {
                ptrlist.setRefreshing();
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        sLetterActivity = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initDisplay() {
        initHander(true, "", 0, cancelListener, "我的私信", 0, null, "", 0, null);
        ptrlist = (PullToRefreshListView) aq.id(R.id.ptrlist).getView();
        // The list shows this view when the adapter has no rows, for example after a result with
        // an empty list.
        ptrlist.setEmptyView(View.inflate(this, R.layout.empty_view, null));
        ptrlist.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.black)));
        ptrlist.getRefreshableView().setDividerHeight(1);
        // The adapter starts empty; rows arrive only through showData.
        adapter = new LetterAdapter(this, 0, 0, new ArrayList<>());
        ptrlist.setAdapter(adapter);
        ptrlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
        loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
        netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
        netNotView.setGetDataListener(this);
    }

    private void initData() {
        chatUserList = IwaaApi.getChatUserList("", "1000");
        chatUserList.callback(new AjaxCallback<GetChatUserListResult>() {

            @Override
            public void callback(String url, GetChatUserListResult object, AjaxStatus status) {
                // Posted to the list's queue so the refresh header is closed on every outcome,
                // including errors.
                ptrlist.post(new Runnable() {
                    @Override
                    public void run() {
                        ptrlist.onRefreshComplete();
                    }
                });
                // A null result counts as a failed request: the empty page appears, and a toast
                // shows only when the device is offline.
                if (this != null && object != null) {
                    if (object.status != 0) {
                        netNotView.show();
                        CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
                    } else {
                        showData(object);
                    }
                } else {
                    netNotView.show();
                    if (!SystemInfoUtil.isNetworkAvailable()) {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                    }
                }
            }
        });
        chatUserList.execute(aq, -1L);
    }

    private void showData(GetChatUserListResult object) {
        // Cleared first so each load replaces the rows; a null or empty list leaves the adapter
        // empty.
        adapter.clear();
        if (object.list != null && object.list.size() > 0) {
            adapter.addAll(object.list);
        }
    }

    @Override
    public void onGetData() {
        initData();
    }

    // 取消监听
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opened from a push: if a MainActivity instance is reported, just finish back to it.
            // Otherwise start StartupActivity with isPush set instead of simply finishing.
            if (isPush) {
                if (MainActivity.getMainActivity() != null) {
                    finish();
                    overridePendingTransition(R.anim.activity_in_slide_right, R.anim.activity_out_slide_right);
                } else {
                    Intent intent = new Intent(LetterActivity.this, StartupActivity.class);
                    intent.putExtra("isPush", true);
                    startActivity(intent);
                    finish();
                }
            } else {
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Behaves like the header cancel, except that the non-push case also plays the slide-right
        // exit animation and the static instance is cleared right away rather than in onDestroy.
        if (isPush) {
            if (MainActivity.getMainActivity() != null) {
                finish();
                overridePendingTransition(R.anim.activity_in_slide_right, R.anim.activity_out_slide_right);
            } else {
                Intent intent = new Intent(LetterActivity.this, StartupActivity.class);
                intent.putExtra("isPush", true);
                startActivity(intent);
                finish();
            }
        } else {
            finish();
            overridePendingTransition(R.anim.activity_in_slide_right, R.anim.activity_out_slide_right);
        }
        sLetterActivity = null;
    }

    /**
     * Called on the main thread for each RefreshLetterListEvent posted to the default bus,
     * reloading the list while this screen is registered.
     */
    public void onEventMainThread(RefreshLetterListEvent event) {
        initData();
    }
}
