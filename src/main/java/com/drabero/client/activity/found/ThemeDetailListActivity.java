/*
 * Shows a paged list of the items under one theme, with a header carrying the theme's icon, name
 * and participation count. Pull-down resets the `time` cursor to empty and reloads from the first
 * page; pull-up asks for the page after the last loaded item. Both go through initData, which
 * requests 20 items and hands a good result to showData. showData rebuilds the header only for a
 * first page, appends the items and moves the cursor. A page shorter than 20 turns off pull-up
 * until the next pull-down turns it back on, and `needRefresh` forces a reload after the user
 * returns from posting to this theme.
 */
package com.drabero.client.activity.found;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.drabero.client.activity.StartupActivity;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.main.MainProblemTeacherActivity;
import com.drabero.client.adapter.ThemeDetailAdapter;
import com.drabero.client.bean.serverRetObj.DetailThemeListResult;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;
import android.widget.Toast;

public class ThemeDetailListActivity extends BaseActivity implements
        NetNotView.GetDataListener {

    private PullToRefreshListView refreshListView;
    private NetNotView netNotView;
    public ThemeDetailAdapter adapter;
    private LoadingDialog loadingDialog;
    private AQuery aq;
    /**
     * Intent extra key callers use to pass the theme name; that name is also sent as the request
     * filter.
     */
    public static final String THEMENAME = "themename";
    private String themeName = "";
    private String themeIcon = "";
    private BaseProtocol<DetailThemeListResult> themelist;

    // last_modified_time of the last loaded item; empty means load the first page
    private String time = "";
    private View header;
    /**
     * Set when the post screen is opened, so onResume reloads the list once on return.
     */
    private boolean needRefresh = false;
    /**
     * Read from the "isPush" extra and false when absent; it picks between the two exit paths.
     */
    private boolean isPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.themedetail_list_activity);
        aq = new AQuery(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getString returns null when the key is missing, which replaces the "" default.
            themeName = bundle.getString(THEMENAME);
            isPush = bundle.getBoolean("isPush", false);
        }
        initDisplay();
        // setRefreshing on the pull-to-refresh list fires the refresh listener, so the first page
        // loads through onPullDownToRefresh rather than by a direct initData call.
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshListView.setRefreshing();
            }
        }, 333L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after one use, so later resumes with no new post do not reload.
        if (needRefresh) {
            refreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshListView.setRefreshing();
                }
            }, 333L);
            needRefresh = false;
        }
    }

    private void initDisplay() {
        // Hands cancleListener and themeName to BaseActivity's header setup.
        initHander(true, "", 0, cancleListener, themeName, 0, null, "", 0,
                null);
        aq.id(R.id.iv_menu).gone();

        loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
        netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
        netNotView.setGetDataListener(this);

        refreshListView = (PullToRefreshListView) aq
                .id(R.id.refreshListView).getView();
        adapter = new ThemeDetailAdapter(this);

        // The header is added before setAdapter because ListView on older Android releases rejects
        // addHeaderView after an adapter is set; it stays hidden until showData gets a first page.
        header = View.inflate(this, R.layout.theme_detail_header, null);
        header.setVisibility(View.GONE);
        refreshListView.getRefreshableView().addHeaderView(header);
        refreshListView.getRefreshableView().setAdapter(adapter);
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            final PullToRefreshBase<ListView> refreshView) {
                        // Restores pull-up, which showData may have turned off after a short page.
                        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        // An empty cursor makes the request start from the first page and makes
                        // showData clear the adapter.
                        time = "";
                        // With no network the spinner is still stopped, posted to the list's
                        // queue, and the old items stay shown.
                        if (!SystemInfoUtil.isNetworkAvailable()) {
                            CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                            refreshListView.post(new Runnable() {

                                @Override
                                public void run() {
                                    refreshListView.onRefreshComplete();
                                }
                            });
                        } else {
                            initData();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            final PullToRefreshBase<ListView> refreshView) {
                        // Unlike pull-down, the cursor is kept, so this request continues after
                        // the last loaded item.
                        if (!SystemInfoUtil.isNetworkAvailable()) {
                            CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                            refreshListView.post(new Runnable() {

                                @Override
                                public void run() {
                                    refreshListView.onRefreshComplete();
                                }
                            });
                        } else {
                            initData();
                        }
                    }
                });

        aq.id(R.id.goto_btn).clickable(true).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty user id counts as logged out.
                if (TextUtils.isEmpty(GlobalConstants.userid)) {
                    Commons.gotoLoginActivity(ThemeDetailListActivity.this);
                    CommonUtil.toast(Toast.LENGTH_SHORT, "请先登录");
                } else {
                    // Set before leaving so that a post made on the next screen shows up here on
                    // return.
                    needRefresh = true;
                    Intent intent = new Intent(getApplicationContext(),
                            MainProblemTeacherActivity.class);
                    intent.putExtra("ifFromCollege", true);
                    intent.putExtra("theme", themeName);
                    intent.putExtra("currentpage", -1);
                    intent.putExtra("title", "话题");
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in_slide_up,
                            R.anim.activity_out_fixed);
                }
            }
        });

    }

    private void initData() {
        // The "20" is the page size and must match the 20 that showData compares against to detect
        // the last page.
        themelist = IwaaApi.detailThemesList("20", time, "1", "0", themeName);
        themelist.callback(new AjaxCallback<DetailThemeListResult>() {

            @Override
            public void callback(String url, DetailThemeListResult object,
                                 AjaxStatus status) {
                // The spinner is stopped on every outcome, success or failure.
                refreshListView.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshListView.onRefreshComplete();
                    }
                });
                if (this == null || object == null) {
                    // A failed request shows NetNotView, whose retry calls onGetData and reruns
                    // initData with the current cursor.
                    netNotView.show();
                    if (!SystemInfoUtil.isNetworkAvailable()) {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                    }
                } else {
                    // A status of 0 means success; any other status shows NetNotView plus the
                    // server's msg text.
                    if (object == null || object.status == 0) {
                        showData(object);
                    } else {
                        netNotView.show();
                        CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
                    }
                }
            }
        });

        themelist.execute(aq, -1L);
    }

    private void showData(DetailThemeListResult object) {
        // An empty cursor marks a first page, from pull-down or the initial load, so old items are
        // dropped and the header is filled from this result.
        if (TextUtils.isEmpty(time)) {
            adapter.clearItems();
            header.setVisibility(View.VISIBLE);
            // The empty view starts visible and is hidden a few lines below only when the page has
            // items.
            header.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            ImageView theme_icon = (ImageView) header
                    .findViewById(R.id.theme_icon);
            TextView theme_name = (TextView) header.findViewById(R.id.theme_name);
            TextView theme_desc = (TextView) header.findViewById(R.id.theme_desc);
            aq.id(R.id.bottom_btn).visible();
            themeIcon = object.icon;
            ImageLoaderMsb.getInstance().loadImage(object.icon, theme_icon,
                    R.drawable.img_bg);
            theme_name.setText(themeName);
            theme_desc.setText("话题数  " + object.takepartcount);
        }
        // An empty or null list leaves both the cursor and the mode unchanged, so a later pull-up
        // repeats the same request.
        if (object.paintlist != null && object.paintlist.size() > 0) {
            header.findViewById(R.id.empty_view).setVisibility(View.GONE);
            // Example: 45 items load as pages of 20, 20 and 5; the third page is under 20, so
            // pull-up is turned off and an "all loaded" toast appears.
            if (object.paintlist.size() < 20) {
                refreshListView.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshListView
                                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                });
                CommonUtil.toast(Toast.LENGTH_SHORT, "已加载全部数据");
            }
            adapter.addItems(object.paintlist);
            // The cursor becomes the last item's last_modified_time, and the next pull-up sends it
            // as `time`.
            time = object.paintlist.get(object.paintlist.size() - 1).paint.last_modified_time;
        }
        adapter.notifyDataSetChanged();
    }

    private View.OnClickListener cancleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // When opened from a push and MainActivity.getMainActivity() returns null,
            // StartupActivity is started with isPush instead of only finishing. onBackPressed repeats
            // this logic, so keep the two in step.
            if (isPush) {
                if (MainActivity.getMainActivity() != null) {
                    finish();
                    overridePendingTransition(R.anim.activity_in_slide_right,
                            R.anim.activity_out_slide_right);
                } else {
                    Intent intent = new Intent(ThemeDetailListActivity.this,
                            StartupActivity.class);
                    intent.putExtra("isPush", true);
                    startActivity(intent);
                    finish();
                }
            } else {
                finish();
                overridePendingTransition(R.anim.activity_in_slide_right,
                        R.anim.activity_out_slide_right);
            }
        }
    };

    private View.OnClickListener shareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * A retry from NetNotView keeps the cursor, so a failed pull-up retries the same page and a
     * failed first load retries from the start.
     */
    @Override
    public void onGetData() {
        initData();
    }

    @Override
    public void onBackPressed() {
        // Same three exits as cancleListener: a plain finish, a finish with the slide-right
        // animation, or StartupActivity with isPush when no main activity is found.
        if (isPush) {
            if (MainActivity.getMainActivity() != null) {
                finish();
                overridePendingTransition(R.anim.activity_in_slide_right,
                        R.anim.activity_out_slide_right);
            } else {
                Intent intent = new Intent(ThemeDetailListActivity.this,
                        StartupActivity.class);
                intent.putExtra("isPush", true);
                startActivity(intent);
                finish();
            }
        } else {
            finish();
            overridePendingTransition(R.anim.activity_in_slide_right,
                    R.anim.activity_out_slide_right);
        }
    }
}
