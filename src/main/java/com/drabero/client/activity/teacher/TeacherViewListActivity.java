/*
 * Shows a paged list of one user's videos: the viewer's own, or another user's chosen by the
 * "userid" extra. Tapping an item opens the player, and the viewer's own list also offers a
 * multi-select delete mode. onCreate builds the adapter over workPicList, initDisplay wires the
 * header, list, scroll paging and buttons, and initData sends the first page request. That
 * request's callback feeds showData, which appends items and records the last item's
 * create_timestamp. The scroll listener re-runs the same request with that timestamp, and deleting
 * or the NetNotView retry clear the list and call initData again.
 */
package com.drabero.client.activity.teacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.MsbFollowlistResult;
import com.drabero.client.bean.serverRetObj.TeacherWorkResult;
import com.drabero.client.bean.serverRetObj.WorkPicResult;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.PageProgressBar;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;

public class TeacherViewListActivity extends BaseActivity implements NetNotView.GetDataListener {

    private ListView listView;
    private NetNotView netNotView;
    private final int lastVisibleIndex = 0;
    private String userid = "";
    /**
     * Backing list handed to the adapter in onCreate; showData appends to it and reloads clear it,
     * so adapter and activity share one collection.
     */
    private final ArrayList<WorkPicResult> workPicList = new ArrayList<WorkPicResult>();
    private ImageAdapter adapter;
    private AQuery aq;
    private final int PAGE_NUM = 15;
    /**
     * Replaced on every initData call; the scroll listener always pages through whichever request
     * the latest load created, reusing its callback.
     */
    private BaseProtocol<TeacherWorkResult> request;
    private BaseProtocol<MsbFollowlistResult> followListRequest;
    /**
     * Set by showData when a page comes back short and cleared by initData; while true, scrolling
     * requests no more pages.
     */
    private boolean isLastPage;
    private int totalpage = 0;
    private final int totalcount = 0;
    private final int pageno = 0;
    private final boolean istag = false;
    private String tagname;
    private LoadingDialog loadingDialog;
    private View footViewTab3;
    /**
     * True from the edit button until cancel or a non-empty delete; while true, item taps do not
     * open the player.
     */
    private boolean isDelMode = false;
    private String title = "我的视频"; // 我的视频


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_listlayout);
        aq = new AQuery(this);
        adapter = new ImageAdapter(this, workPicList);
        initDisplay();
        initData(false);
    }

    @Override
    public void onGetData() {
        workPicList.clear();
        adapter.clearItems();
        initData(false);
    }

    Toast mToast;
    /**
     * create_timestamp of the last loaded item as text; empty means no page has loaded yet, which
     * initData and its callback use to treat a result as the first page.
     */
    private String timestamp = "";

    /**
     * Reuses one Toast, so a new message replaces the one on screen instead of queuing behind it;
     * the context from the first call is the one kept.
     */
    public void showToast(Context context, String content, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context, content, duration);
        }else{
            mToast.setText(content);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    private void initDisplay() {
        if (getIntent().hasExtra("userid")) {
            userid = getIntent().getStringExtra("userid");
        }
        // A missing userid or one that matches the signed-in user counts as the own list; only
        // then does the edit button get an icon and problemListener.
        if (Commons.isSelf(userid, false) || TextUtils.isEmpty(userid)) {
            // 自己的视频
            title = "我的视频";
            initHander(true, true, "", 0, cancelListener, title, 0, null, "编辑", R.drawable.icon_pop_edit,problemListener);

        } else {
            title = "TA的视频";
            initHander(true, true, "", 0, cancelListener, title, 0, null, "编辑", 0, null);
        }
        netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
        netNotView.setGetDataListener(this);

        centerTitleView.setClickable(true);
        aq.id(R.id.pull_to_refresh_text).textColor(Color.parseColor("#758892"));

        loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
        listView = (ListView) aq.id(R.id.image_listview).getView();
        // Adding the footer before setAdapter and removing it straight after lets later
        // addFooterView calls work on platform versions that only allowed footers before an
        // adapter was set.
        footViewTab3 = PageProgressBar.getPageProgressBar(this, null);
        listView.addFooterView(footViewTab3);
        listView.setAdapter(adapter);
        listView.removeFooterView(footViewTab3);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isDelMode) {
                    StatUtil.onEvent(TeacherViewListActivity.this, "user_click_browse_video_1_2");
                    Intent i = new Intent();

                    WorkPicResult pic = null;
                    pic = adapter.getItem(position);
                    i.setClass(TeacherViewListActivity.this, TeacherMediaPlayActivity.class);
                    Log.i("videolist223", new Gson().toJson(pic)+"");
                    i.putExtra("id", pic!=null?pic._id:"");
                    i.putExtra("share_pic_url", pic!=null?pic.small:"");
                    // Same own-list test as the header, passed on so the player knows whether it
                    // was opened from the viewer's own videos.
                    if (Commons.isSelf(userid, false) || TextUtils.isEmpty(userid))
                        i.putExtra("jump_source", 1);
                    else
                        i.putExtra("jump_source", 0);
                    startActivity(i);
                }
            }
        });
        listView.setOnScrollListener(new OnScrollListener() {//设置滚动事件监听器
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView absView, int firstVisibleItem, int visibleCount, int totalCount) {
                // Paging needs more than five items, fewer items than the server total (a total of
                // 0 counts as unknown), the last visible row within five of the end, and no
                // request in flight. Example: 20 of 40 loaded, first visible 12, 4 visible:
                // 12+4=16 >= 20-5=15, so the next page is fetched.
                if (visibleCount != 0 && totalCount != 0) {
                    // 接近列表末尾时加载下一页
                    if ((adapter.getCount() < adapter.getTotal() || adapter.getTotal() == 0)
                            && adapter.getCount() > 3 && adapter.getCount() > 5
                            && firstVisibleItem + visibleCount >= adapter.getCount() - 5
                            && !isLastPage && request.getFinished()) {
                        // The loading footer is added only while no footer is
                        // present. The success callback removes it again.
                        if (listView.getFooterViewsCount() == 0) {
                            System.out.println("======addFooterView============");
                            listView.addFooterView(footViewTab3);
                        }
                        // Only the time parameter changes; the reply goes through initData's
                        // callback, which removes the footer and appends through showData.
                        request.params("time", timestamp);
                        request.execute(aq, -1L);
                    }
                }
            }
        });

        aq.id(R.id.tv_cancel).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                aq.id(R.id.rl_buttom).visibility(View.GONE);
                isDelMode = false;
                if (adapter != null) {
                    adapter.setShowToggle(false);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        aq.id(R.id.tv_del).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.setShowToggle(false);
                    // Selected ids are joined with commas, e.g. ["a","b","c"] becomes "a,b,c", as
                    // one argument to workdelete.
                    StringBuffer sb = new StringBuffer();
                    ArrayList<String> ids = adapter.getVideo_ids();
                    if (ids.size() != 0) {
                        isDelMode = false;
                        aq.id(R.id.rl_buttom).visibility(View.GONE);
                        for (int i = 0; i < ids.size(); i++) {
                            if (i == (ids.size() - 1)) {
                                sb.append(ids.get(i));
                            } else {
                                sb.append(ids.get(i) + ",");
                            }
                        }
                        BaseProtocol<BaseResult> deleteRequest = DrabeRoVison2Api.workdelete(sb.toString());
                        deleteRequest.callback(new AjaxCallback<BaseResult>() {
                            @Override
                            public void callback(String url, BaseResult object, AjaxStatus status) {
                                if (TeacherViewListActivity.this == null)
                                    return;
                                if (object != null && object.status != 0) {
                                    CommonUtil.toast(Toast.LENGTH_SHORT, "删除失败 " + object.msg);
                                }
                                workPicList.clear();
                                adapter.clearItems();
                                // Clears the selection as well, so the next delete starts from
                                // nothing after the reload.
                                adapter.clearVideoIds();
                                initData(false);
                            }
                        });
                        // The list is cleared and reloaded once the delete has answered.
                        // A failed delete shows only as a toast.
                        deleteRequest.execute(aq, -1L);
                    } else {
                        // With nothing selected, the bottom bar stays visible and isDelMode stays
                        // true, though the toggles were already hidden above.
                        Toast.makeText(getApplicationContext(), "请选择您要删除的视频", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


    }

    /**
     * With useCache, a cached result is shown at once and the network is only asked when the cache
     * is older than the default refresh time; every caller here passes false, so each load goes to
     * the network.
     */
    private void initData(final boolean useCache) {
        // Resetting these lets a reload start at the first page and scrolling request pages again.
        isLastPage = false;
        timestamp = "";
        loadingDialog.show();
        request = DrabeRoVison2Api.getWorklist(PAGE_NUM, 1, 2, userid, "", "", timestamp);
        request.callback(new AjaxCallback<TeacherWorkResult>() {
            @Override
            public void callback(String url, TeacherWorkResult object, AjaxStatus status) {
                loadingDialog.cancel();
                // A null result shows NetNotView, whose retry calls onGetData; the toast differs
                // by whether any network is available. The early return leaves any loading footer
                // in place.
                if (TeacherViewListActivity.this == null || object == null) {
                    if (!SystemInfoUtil.isNetworkAvailable()) {
                        netNotView.show();
                        CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                    } else {
                        netNotView.show();
                        CommonUtil.toast(Toast.LENGTH_SHORT, "数据问题,请重试!");
                    }
                    return;
                } else {
                    // Takes away the loading footer the scroll listener added for the next page.
                    if (listView.getFooterViewsCount() != 0) {
                        System.out.println("======removeFooterView============");
                        listView.removeFooterView(footViewTab3);
                    }
                    if (object != null && object.list != null) {
                        Log.i("videolist222", object.list + "==");
                        // An empty first page shows the no-data view; an empty later page still
                        // goes to showData, where it sets isLastPage.
                        if (TextUtils.isEmpty(timestamp) && object.list.size() == 0) {
                            aq.id(R.id.nodata).visible();
                        } else {
                            showData(object);
                        }
                    } else {
                        aq.id(R.id.nodata).visible();
                    }
                }

            }
        });

        if (useCache) {
            TeacherWorkResult result = request.getCacheResult(0);
            if (result != null) {
                showData(result);
            }
        }

        if (!useCache || request.isCacheExpired(GlobalConstants.DefaultCacheRefreshTime)) {
            request.execute(aq, -1L);
        } else {
            loadingDialog.cancel();
        }
    }

    private void showData(TeacherWorkResult result) {
        if (result.list != null && result.list.size() > 0) {
            // Example: items with timestamps 300, 200, 150 store "150", which the next scroll
            // request sends as time.
            timestamp = result.list.get(result.list.size() - 1).create_timestamp + "";
        }

        // The cutoff is 10 while pages ask for PAGE_NUM (15) items, so a page of 12 still allows
        // another fetch.
        if (result.list != null && result.list.size() < 10) {
            isLastPage = true;
        }
        aq.id(R.id.nodata).gone();
        Log.i("videolist222", result.list + "========");
        workPicList.addAll(result.list);
        // The all-loaded toast appears only once the collected count equals the server's
        // totalcount and that total exceeds 10, e.g. 25 of 25, and it is delayed by one second.
        if (workPicList.size() == result.totalcount) {
            if (result.totalcount > 10) {
                AQUtility.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "已经全部加载!");
                    }
                }, 1000);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Back button in the header: closes the activity.
     */
    public OnClickListener cancelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Edit button, wired only for the own list: shows the bottom cancel/delete bar and turns on
     * the adapter's selection toggles.
     */
    public OnClickListener problemListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            aq.id(R.id.rl_buttom).visibility(View.VISIBLE);
            isDelMode = true;
            adapter.setShowToggle(true);
            adapter.notifyDataSetChanged();
        }
    };
}
