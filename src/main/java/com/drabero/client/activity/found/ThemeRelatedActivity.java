/*
 * Shows the related themes on one screen, loaded by a single unpaged request when the activity is
 * created. showData flattens the result into one list: a "热门话题" title string followed by the hot
 * themes, then a "其它话题" title followed by the other themes. The adapter is given plain Objects, so
 * the titles and the theme items sit in the same list. A loading dialog covers the request, and
 * NetNotView's retry calls initData again to repeat the whole load.
 */
package com.drabero.client.activity.found;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.StartupActivity;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.adapter.ThemeRelatedAdapter;
import com.drabero.client.bean.serverRetObj.RelatedThemesResult;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import android.widget.Toast;

/**
 * 热门话题讨论
 *
 */
public class ThemeRelatedActivity extends BaseActivity implements
        NetNotView.GetDataListener {

    private AQuery aq;
    private ListView listView;
    private ThemeRelatedAdapter adapter;
    private LoadingDialog loadingDialog;
    private NetNotView netNotView;
    private BaseProtocol<RelatedThemesResult> themesRequest;
    private boolean isPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_related_activity);
        // Defaults to false when the extra is absent; it decides how cancleListener and
        // onBackPressed leave.
        isPush = getIntent().getBooleanExtra("isPush", false);
        aq = new AQuery(this);
        initDisplay();
        initData();
    }

    private void initDisplay() {
        initHander(true, "", 0, cancleListener, "热门话题讨论", 0, null, "", 0, null);

        loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
        netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
        netNotView.setGetDataListener(this);

        listView = (ListView) aq.id(R.id.refreshListView).getView();
        // The empty view appears whenever the adapter holds nothing, for example when both theme
        // lists come back missing or empty.
        listView.setEmptyView(aq.id(R.id.empty_view).getView());
        // The element type is Object because section title strings and theme items share the list.
        adapter = new ThemeRelatedAdapter(this, 0, new ArrayList<Object>());
        listView.setAdapter(adapter);
    }

    private void initData() {
        // The dialog is shown before every request, retries included, and canceled first in the
        // callback whatever the outcome.
        loadingDialog.show();
        themesRequest = IwaaApi.relatedThemesPage();
        themesRequest.callback(new AjaxCallback<RelatedThemesResult>() {

            @Override
            public void callback(String url, RelatedThemesResult object,
                                 AjaxStatus status) {
                loadingDialog.cancel();
                if (this == null || object == null) {
                    // A failed request shows NetNotView, with a toast added only when the device
                    // reports no network.
                    netNotView.show();
                    if (!SystemInfoUtil.isNetworkAvailable()) {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                    }
                } else {
                    // A status of 0 means success; other statuses show the server's msg text.
                    if (object == null || object.status == 0) {
                        showData(object);
                    } else {
                        netNotView.show();
                        CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
                    }
                }
            }
        });
        themesRequest.execute(aq, -1L);
    }

    private void showData(RelatedThemesResult object) {
        // Clearing first means a retry or reload replaces the list instead of appending to it.
        adapter.clear();
        ArrayList<Object> list = new ArrayList<Object>();
        // Example: 3 hot themes and no other themes give a list of 4, one title and then 3 themes;
        // the "其它话题" title is left out because its section is empty.
        if (object.paintlist != null && object.paintlist.hotthemes != null
                && object.paintlist.hotthemes.size() > 0) {
            list.add("热门话题");
            list.addAll(object.paintlist.hotthemes);
        }
        if (object.paintlist != null && object.paintlist.otherthemes != null
                && object.paintlist.otherthemes.size() > 0) {
            list.add("其它话题");
            list.addAll(object.paintlist.otherthemes);
        }
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetData() {
        initData();
    }

    private View.OnClickListener cancleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // When opened from a push and MainActivity.getMainActivity() returns null,
            // StartupActivity is started with isPush instead of only finishing. onBackPressed repeats
            // this logic, so keep both in step.
            if (isPush) {
                if (MainActivity.getMainActivity() != null) {
                    finish();
                    overridePendingTransition(R.anim.activity_in_slide_right,
                            R.anim.activity_out_slide_right);
                } else {
                    Intent intent = new Intent(ThemeRelatedActivity.this,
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

    @Override
    public void onBackPressed() {
        // Mirrors cancleListener, so the back key and the header's cancel button leave the same
        // way.
        if (isPush) {
            if (MainActivity.getMainActivity() != null) {
                finish();
                overridePendingTransition(R.anim.activity_in_slide_right,
                        R.anim.activity_out_slide_right);
            } else {
                Intent intent = new Intent(ThemeRelatedActivity.this,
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
