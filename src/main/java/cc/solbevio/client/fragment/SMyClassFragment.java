/*
 * Shows a pull-to-refresh feed of paint entries for the user's current class, with a header row of
 * recommend links above it. The feed is fetched through IwaaApi using school and class ids held in
 * GlobalConstants. Every load goes through initData, which first asks init whether the user is
 * logged in and has a class; if not, a tips view offers login, joining or creating a class, and no
 * request is sent. Results reach showData, which rebuilds the header and fills rows, and the time
 * field carries the last row's modified time as a paging cursor between calls. Login, delete-post
 * and class-creation events reset that cursor and reload from the top.
 */
package cc.solbevio.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.SearchActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.activity.found.ThemeDetailListActivity;
import com.drabero.client.activity.found.ThemeRelatedActivity;
import com.drabero.client.activity.image.ImageActivity;
import com.drabero.client.activity.image.ImageInitActivity;
import com.drabero.client.activity.image.ImageListActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.activity.main.MainRecommendPaintActivity;
import com.drabero.client.adapter.FirstPageAdapter;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.Recommend;
import com.drabero.client.bean.serverRetObj.RefreshControl;
import com.drabero.client.bean.serverRetObj.iwaa.CreateClassResult;
import com.drabero.client.bean.serverRetObj.iwaa.PaintListClassResult;
import com.drabero.client.event.DeletePostEvent;
import com.drabero.client.event.LoginEvent;
import com.drabero.client.fragment.BaseFragment;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.view.EditTextDialog;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.TipsView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import de.greenrobot.event.EventBus;

import java.util.List;
import android.widget.Toast;

/**
 * Also acts as the retry listener for the no-network view, so its retry reloads through onGetData.
 */
public class SMyClassFragment extends BaseFragment implements
        NetNotView.GetDataListener {
    private View headerView;
    // 下拉列表
    private PullToRefreshListView mListView;
    private FirstPageAdapter adapter;
    private LoadingDialog loadingDialog;
    private AQuery aq;
    /**
     * Holds the most recent feed request; each load replaces it with a new one.
     */
    private BaseProtocol<PaintListClassResult> paintListRequest;
    /**
     * Recommend entries from the latest response; header row clicks look items up here by the
     * index stored in each row's tag, so this list must match the rows drawn.
     */
    public List<Recommend> recommends;
    private EditTextDialog dialog;
    /**
     * Paging cursor: empty means load from the top, otherwise it is the last_modified_time of the
     * last row shown and is sent with the next request.
     */
    private String time = "";
    private TipsView tipsView;
    private NetNotView netNotView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paintlist, null);
        aq = new AQuery(view);
        initDisplay();
        // Starts the refresh animation shortly after creation instead of calling initData
        // directly; setRefreshing fires the pull-down listener, which clears time and loads the
        // first page.
        mListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mListView.setRefreshing();
            }
        }, 333);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the LoginEvent and DeletePostEvent
        // handlers below receive events for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initDisplay() {
        adapter = new FirstPageAdapter(getActivity());
        mListView = (PullToRefreshListView) aq.id(R.id.paint_list).getView();
        // The list shows this view in place of rows while the adapter has no items.
        mListView.setEmptyView(View.inflate(mContext, R.layout.empty_view, null));
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down clears the cursor, so showData empties the adapter and the first page
                // replaces the list; pull-up keeps the cursor, and the new rows are appended.
                time = "";
                initData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                initData();

            }
        });
        ListView lv = mListView.getRefreshableView();
        // The header sits above the adapter rows and stays hidden until drawHeaderView fills it
        // from the first response.
        headerView = aq.inflate(null, R.layout.firstpage_header, null);
        headerView.setVisibility(View.GONE);
        lv.addHeaderView(headerView);
        mListView.setAdapter(adapter);
        loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
        netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
        netNotView.setGetDataListener(this);
        tipsView = (TipsView) aq.id(R.id.tips_view).getView();
    }

    private void initData() {
        // When init refuses, no request is sent, but the list is still told the refresh is over,
        // so the spinner started by a pull or by setRefreshing stops; init has already shown the
        // matching tip.
        if(!init()){
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            });
        }else {
            // The cursor in time is the only argument that changes between calls; the school and
            // class ids come from GlobalConstants, which init has just checked.
            paintListRequest = IwaaApi.paintListClass("1", "20",
                    time, "0", "0", "1", GlobalConstants.uschoolid,
                    GlobalConstants.classid, "1", "1");
            paintListRequest.callback(new AjaxCallback<PaintListClassResult>() {

                @Override
                public void callback(String url, PaintListClassResult object,
                                     AjaxStatus status) {
                    // The refresh indicator is stopped whatever the outcome, before the result is
                    // examined.
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    });
                    // A non-null result is shown even when its status is non-zero; in that case a
                    // non-empty server message is toasted first. A null result, as after a failed
                    // request, shows the no-network view, whose retry leads back here through
                    // onGetData, and a toast is added only when the device reports no network.
                    if (this != null && object != null) {
                        if (object.status != 0
                                && object.msg != null && !object.msg.equals("")) {
                            CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
                        }
                        showData(object);
                    } else {
                        netNotView.show();
                        if(!SystemInfoUtil.isNetworkAvailable())
                            CommonUtil.toast(Toast.LENGTH_SHORT,"无网络连接");
                    }

                }
            });
            paintListRequest.execute(aq, -1L);
        }
    }


    private void showData(PaintListClassResult object) {
        // An empty cursor marks a first-page load, so old rows are dropped before the new ones are
        // added; with a cursor the rows are appended.
        if (TextUtils.isEmpty(time)) {
            adapter.clearItems();
        }
        recommends = object.recommends;
        // The header is rebuilt on every response, including pages loaded by pull-up, from that
        // response's recommends.
        drawHeaderView(headerView);
        if (object.paintlist != null && object.paintlist.size() > 0) {
            adapter.addItems(object.paintlist);
            adapter.notifyDataSetChanged();
            // The cursor advances only when the last row's paint has a non-empty modified time.
            // For example, if that value is T, the next pull-up sends T. An empty page, or a last
            // row without that value, leaves time unchanged, so the next pull-up sends the same
            // cursor again.
            FirstPageMsb tempMsb = object.paintlist
                    .get(object.paintlist.size() - 1);
            if (tempMsb != null && tempMsb.paint != null
                    && !TextUtils.isEmpty(tempMsb.paint.last_modified_time)) {
                time = tempMsb.paint.last_modified_time;
            }
        }

    }

    @SuppressWarnings("deprecation")
    private View drawHeaderView(final View headerView) {
        headerView.setVisibility(View.VISIBLE);
        final AQuery aquery = new AQuery(headerView);
        LinearLayout recommentLayout = (LinearLayout) aquery.id(R.id.recomment_layout).getView();

        // Old rows are removed first, so repeated responses do not stack duplicate rows.
        if (recommentLayout.getChildCount() > 0)
            recommentLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int index = 0;
        for (Recommend recommend : recommends) {
            View view = inflater
                    .inflate(R.layout.recomment_layout_item, null, false);
            // Points the shared AQuery at the new row, so the following id lookups find the icon
            // and title inside this row rather than in the header.
            aquery.recycle(view);
            // With no icon, the image view is only looked up and keeps whatever the row layout
            // gives it; otherwise the icon URL is built by XxmdClientImageApi and loaded by
            // ImageLoaderMsb, with img_bg passed as the default drawable.
            if (TextUtils.isEmpty(recommend.icon)) {
                aquery.id(R.id.recomment_icon).getImageView();
            } else {
                ImageLoaderMsb.getInstance().loadImage(
                        XxmdClientImageApi.getHxImageUrl(recommend.icon),
                        aquery.id(R.id.recomment_icon).getImageView(),
                        R.drawable.img_bg);
            }
            aquery.id(R.id.recomment_title_tv).text(recommend.title);
            // The tag is the row's position in recommends; the click handler reads it back to find
            // its item, and the index counter keeps tags in list order.
            view.setTag(index);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getTag() == null || !(v.getTag() instanceof Integer))
                        return;
                    int positon = (Integer) v.getTag();
                    Recommend item = recommends.get(positon);

                    Intent intent = new Intent();
                    // nodetype 1 opens the recommended paint screen, and nodetypes 2 to 4 set no
                    // target. Any other nodetype falls through to opentype, where each listed
                    // value picks a screen and its extras, and an unlisted opentype returns at
                    // once. Example: opentype 5 with an empty contentid opens ImageInitActivity;
                    // with a contentid it opens ImageListActivity and passes the contentid as cid.
                    if (item.nodetype == 1) {
                        intent.setClass(mContext, MainRecommendPaintActivity.class);
                    } else if (item.nodetype == 2) {

                    } else if (item.nodetype == 3) {

                    } else if (item.nodetype == 4) {

                    } else {
                        if (item.opentype == 1) {
                            // Opentypes 1 and 2 both go through setIntent4UserBrowser with the
                            // same content and category ids but a different third argument, 2 and
                            // 1 respectively; opentype 11 passes 2 and the fixed value 11 in place
                            // of the category.
                            intent = setIntent4UserBrowser(intent,
                                    item.contentid, 2,
                                    item.cateid);
                        } else if (item.opentype == 2) {
                            intent = setIntent4UserBrowser(intent,
                                    item.contentid, 1,
                                    item.cateid);
                        } else if (item.opentype == 3) {
                            intent.putExtra("questid", item.contentid);
                            intent.setClass(mContext, AnswerNewActivity.class);
                        } else if (item.opentype == 4) {
                            intent.putExtra("weburl", item.url);
                            intent.setClass(mContext, WebViewActivity.class);
                        } else if (item.opentype == 5) {
                            intent.putExtra("name", item.title);
                            if (TextUtils.isEmpty(item.contentid)) {
                                intent.setClass(mContext,
                                        ImageInitActivity.class);
                            } else {
                                intent.putExtra("cid", item.contentid);
                                intent.setClass(mContext,
                                        ImageListActivity.class);
                            }
                        } else if (item.opentype == 6) {
                            intent.putExtra("name", item.title);
                            intent.putExtra("cid", item.contentid);
                            intent.setClass(mContext, ImageActivity.class);
                        } else if (item.opentype == 7) {

                        } else if (item.opentype == 8) {

                        } else if (item.opentype == 11) {
                            intent = setIntent4UserBrowser(intent,
                                    item.contentid, 2,
                                    11);
                        } else if (item.opentype == 12) {

                        } else if (item.opentype == 13) {
                            intent.putExtra("themename", item.desc);
                            intent.setClass(getActivity(),
                                    ThemeDetailListActivity.class);
                        } else if (item.opentype == 14) {
                            intent.setClass(getActivity(), ThemeRelatedActivity.class);
                        } else if (item.opentype == 15) {

                        } else if (item.opentype == 16) {

                        } else
                            return;
                    }
                    // pid and title are added for every target that reaches this point.
                    intent.putExtra("pid", item._id);
                    intent.putExtra("title", item.title);
                    // Branches that set no class leave the intent with neither component nor
                    // action, so nothing is started for them.
                    if (intent.getComponent() == null && intent.getAction() == null)
                        return;
                    startActivity(intent);

                }
            });

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    Commons.dip2px(mContext, 35));
            recommentLayout.addView(view,lp);
            index++;

        }
        return headerView;

    }

    @Override
    public void onGetData() {
        // Called by the no-network view's retry; it reloads with the current cursor instead of
        // resetting it.
        initData();
    }

    /**
     * Sends a create-class request for the given name in the current school and shows the outcome
     * as a toast. On status 0 with a school type other than 3, the new class becomes the current
     * one. Its id and name go into GlobalConstants and the runtime preferences, a LoginEvent is
     * posted, MainActivity's cached fragments are dropped, and MainActivity is started again with
     * a refresh control.
     */
    private void doCreateRequest(final String name) {
        IwaaApi.createClass(GlobalConstants.uschoolid, name).callback(
                new AjaxCallback<CreateClassResult>() {

                    @Override
                    public void callback(String url, CreateClassResult object,
                                         AjaxStatus status) {
                        if (object != null
                                && object.status == 0) {
                            if(GlobalConstants.schooltype != 3){
                                GlobalConstants.classid = object.classid;
                                GlobalConstants.classname = name;
                                // Posting LoginEvent also reaches this fragment's own handler,
                                // which resets the cursor and reloads the feed now that classid is
                                // set.
                                EventBus.getDefault().post(new LoginEvent());
                                SharedPreferences.Editor editor = AQUtility.getContext()
                                        .getSharedPreferences("runtime", Context.MODE_PRIVATE)
                                        .edit();
                                editor.putString("classid", GlobalConstants.classid);
                                editor.putString("classname", GlobalConstants.classname);
                                editor.commit();
                                //重启程序 进入我的幼儿园div
                                if (MainActivity.getMainActivity() != null) {
                                    MainActivity.getMainActivity().kinderGartenFragment = null;
                                    MainActivity.getMainActivity().mMeFragment = null;
                                }
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), MainActivity.class);
                                // With CLEAR_TOP, if MainActivity is already in the task, the
                                // activities above it are finished and it receives this intent.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("mainRefresh",
                                        new RefreshControl(1, true, true, false,
                                                false, true));
                                startActivity(intent);
                            }
                            // The success toast appears for every status 0, including school type
                            // 3, where nothing else changes.
                            CommonUtil.toast(Toast.LENGTH_SHORT, "创建成功");
                        }
                        if (object != null
                                && object.status != 0)
                            CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
                        // Dismissed after every answer, even a null one; the dialog is the one
                        // created in init, whose button is the only caller of this method.
                        dialog.dismiss();
                    }
                }).execute(aq, -1L);
    }
    /**
     * EventBus delivers events on the main thread to methods named onEventMainThread, matched by
     * parameter type; a login resets the cursor and reloads from the top.
     */
    public void onEventMainThread(LoginEvent loginevent) {
        //刷新数据
        time="";
        initData();
    }

    /**
     * Same top-of-list reload after a post is deleted, so the deleted row is no longer listed.
     */
    public void onEventMainThread(DeletePostEvent loginevent) {
        //刷新数据
        time="";
        initData();
    }

    /**
     * Decides whether the feed may load and, if it may not, sets up the tips view. School type 3
     * always passes with no checks. Other types need a non-empty userid, else a login prompt is
     * shown. Then they need a non-empty classid, else a prompt to join a class (types 0 and 1, via
     * SearchActivity) or to create one (type 2, via a name dialog). Any other type shows the tip
     * without new text, and its click does nothing.
     */
    private boolean init(){
        // Any earlier tip is hidden first, so a passing check leaves the list uncovered.
        tipsView.cancel();
        if(GlobalConstants.schooltype!= 3){

            if(TextUtils.isEmpty(GlobalConstants.userid)){
                //显示需要登录
                tipsView.show();
                tipsView.setTips("请先登录");
                tipsView.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Commons.gotoLoginActivity(getActivity());
                    }
                });
                return false;
            }else {
                tipsView.cancel();
                if(TextUtils.isEmpty(GlobalConstants.classid)){
                    tipsView.show();
                    if(GlobalConstants.schooltype== 1
                            || GlobalConstants.schooltype== 0){
                        tipsView.setTips("点击加入一个班级");
                    }else if(GlobalConstants.schooltype== 2){
                        tipsView.setTips("点击创建一个班级");
                    }
                    tipsView.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(GlobalConstants.schooltype== 1
                            || GlobalConstants.schooltype== 0){
                                Intent intent= new Intent(getActivity(),SearchActivity.class);
                                startActivity(intent);
                            }else if(GlobalConstants.schooltype== 2){
                                // Kept in a field so its button handler can read the typed name,
                                // and doCreateRequest can dismiss it once the server answers.
                                dialog = new EditTextDialog(getActivity(),"创建班级","请输入班级名称","",new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        //创建班级
                                        doCreateRequest(dialog.editText.getText().toString().trim());
                                    }
                                });
                                dialog.show();

                            }

                        }
                    });
                    return  false;
                }else{
                    tipsView.cancel();
                    return true;
                }
            }
        }else {
            return true;
        }

    }
}
