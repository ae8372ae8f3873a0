/*
 * Searches users and posts as the user types and shows the results grouped in one list. Each
 * non-blank text change resets paging, clears the list and calls initData. initData builds a
 * searchinfo request whose scope depends on jump_source, and its callback hands the result to
 * showData. showData flattens the result into contents as section header strings, at most three
 * entries per section and a MoreType row, then appends them to the adapter. getData re-runs the
 * last request with the next page number, while followListApi and followApi fill followMap with
 * follow states and redraw the list.
 */
package cc.solbevio.client.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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
import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.adapter.ContentSearchAdapter;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.MsbFollowlistResult;
import com.drabero.client.bean.serverRetObj.SearchInfoResult;
import com.drabero.client.bean.serverRetObj.TeacherMsb;
import com.drabero.client.bean.serverRetObj.TeachersResult;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.TestProtocol;
import com.drabero.client.utils.WangLog;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.PageProgressBar;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import android.widget.Toast;

/**
 * Implements NetNotView.GetDataListener so the no-network view can retry the search through
 * onGetData.
 */
public class ContactsSearchActivity extends BaseActivity implements NetNotView.GetDataListener
{
    
    private ContentSearchAdapter mAdapter;
    private EditText mSearchView;
    private int jump_source = 1;
    /**
     * Flattened rows for one response: header strings, result objects and MoreType entries. It is
     * cleared before each successful response is processed, so it only holds the batch just handed
     * to the adapter.
     */
    private ArrayList<Object> contents = new ArrayList<Object>();
    private String title = "搜索";
    /**
     * Current text of the search box, updated on every change; responses are used only while it
     * still equals the text they were requested with.
     */
    private String words = "";
    private AQuery aq;
    private ListView mListView;
    private LoadingDialog loadingDialog;
    private NetNotView netNotView;
    private String type;
    private int lastVisibleIndex = 0;
    /**
     * Latest search request; initData replaces it and getData re-executes it for further pages.
     */
    private BaseProtocol<SearchInfoResult> request;
    /**
     * Page number sent with the search; reset to 1 when the text changes and incremented by
     * getData.
     */
    private int pageno = 1;
    private boolean firstload = true;
    private View footView;
    private BaseProtocol<MsbFollowlistResult> followListRequest;
    /**
     * Follow state per user id: false for every queried teacher, true for followed ones.
     */
    public Map<String, Boolean> followMap = new HashMap<String, Boolean>();
    private BaseProtocol<BaseResult> followRequest;
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_search_activity);
        type = "12";
        aq = new AQuery(this);
        // Only the values 0 and 1 pick an adapter and request scope below; 1 is used when the
        // extra is absent.
        jump_source = getIntent().getIntExtra("jump_source", 1);
        footView = PageProgressBar.getPageProgressBar(this, null);
        loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
        mListView = aq.id(R.id.mListView).getListView();
        // Adding the footer before setAdapter lets ListView wrap the adapter, so the footer can be
        // removed now and added again while paging.
        mListView.addFooterView(footView);
        netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
        netNotView.setGetDataListener(this);
        if (jump_source == 1) {
            mAdapter = new ContentSearchAdapter(this, "");
        } else if (jump_source == 0) {
            aq.id(R.id.tv_post).visibility(View.GONE);
            mAdapter = new ContentSearchAdapter(this, GlobalConstants.userid);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView,

            int position, long id)
            {
                if (contents != null) {
                    contents.size();
                }
            }
            
        });
        // 头部搜索界面
        initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);
        mListView.setAdapter(mAdapter);
        mListView.removeFooterView(footView);
        mSearchView = aq.id(R.id.searchname).getEditText();
        mSearchView.setHint("搜索");
        // Searching is driven by text changes, not by the keyboard's search key.
        mSearchView.addTextChangedListener(tbxSearch_TextChanged);
        mSearchView.setOnTouchListener(txtSearch_OnTouch);
        // 搜索按钮
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId,

            KeyEvent event)
            {
                // Both the search and the unspecified IME actions only hide the keyboard and
                // consume the event, because the search already ran as the text changed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideInputMode();
                    return true;
                } else if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    hideInputMode();
                    return true;
                }
                
                return false;
            }
            
        });
        // Shows the initial empty-query placeholder until text is typed.
        aq.id(R.id.nodata_normal).visibility(View.VISIBLE);
    }
    
    public View.OnClickListener cancelListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            hideInputMode();
 
            // Finishing after 333 ms lets the keyboard hide before the activity closes.
            AQUtility.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ContactsSearchActivity.this.finish();
                }
            }, 333);
        }
    };
    
    // 输入后动态搜索
    private TextWatcher tbxSearch_TextChanged = new TextWatcher()
    {
        private boolean isnull = true;
        
        @Override
        public void afterTextChanged(Editable s)
        {
            if (TextUtils.isEmpty(s)) {
                if (!isnull) {
                    isnull = true;
                }
            } else {
                if (isnull) {
                    isnull = false;
                }
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,

        int after)
        {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before,

        int count)
        {
            // Text made only of spaces counts as empty: the list is cleared and the initial
            // placeholder shown instead of querying.
            words = s.toString();
            if (TextUtils.isEmpty(words.trim())) {
                contents.clear();
                mAdapter.clearItems();
                aq.id(R.id.nodata_normal).visibility(View.VISIBLE);
                aq.id(R.id.nodata).visibility(View.GONE);
            } else {
                if (mAdapter != null) {
                    // Any non-blank change starts over at page 1 with an empty list, so results of
                    // two queries are not mixed.
                    pageno = 1;
                    contents.clear();
                    mAdapter.clearItems();
                }
                initData(false, false);
            }
        }
    };
    
    // x按钮清空
    private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener()
    {
        
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // A release within 38 pixels of the right edge is treated as a tap on the clear
                // icon, and only when the box has text.
                int curX = (int) event.getX();
                if (curX > v.getWidth() - 38) {
                    if (!TextUtils.isEmpty(mSearchView.getText())) {
                        // 取出文本后，清空
                        mSearchView.setText("");
                        // 隐藏键盘
                        int cacheInputType = mSearchView.getInputType();
                        // Forwarding the event while the input type is TYPE_NULL keeps this touch
                        // from bringing up the keyboard. The original type is restored right
                        // after, and returning true consumes the touch.
                        mSearchView.setInputType(InputType.TYPE_NULL);
                        mSearchView.onTouchEvent(event);
                        mSearchView.setInputType(cacheInputType);
                        return true;
                    }
                }
                break;
            }
            return false;
        }
        
    };
    
    @Override
    public void onGetData() {
        // A retry from the no-network view reruns the search for the current words and page.
        initData(false, false);
    }
    
    private void initData(boolean be_in_cache, boolean refresh) {
        StatUtil.onEvent(this, "2_0_home_start_search");
        // The words are captured so that a response for older text is dropped once the user has
        // typed more.
        final String requestWords = words;
        mAdapter.setWords(words);
        // jump_source 0 limits the search to persons and topics and sends the user id; 1 sends an
        // empty scope and no user id.
        if (jump_source == 0) {
            request = IwaaApi.searchinfo(words, "person,topic",
                    GlobalConstants.userid, "", pageno + "");
        } else if (jump_source == 1) {
            request = IwaaApi.searchinfo(words, "", "", "", pageno + "");
        }
        request.callback(new AjaxCallback<SearchInfoResult>()
        {
            
            @Override
            public void callback(String url, SearchInfoResult object,
                    AjaxStatus status)
            {
                // The dialog is closed for every response, before the stale-text check.
                loadingDialog.cancel();
                if (!requestWords.equals(words)) {
                    return;
                }
                if (object != null
                        && object.status == 0)
                {
                    // A footer is attached only while getData loads another page; it is removed
                    // once that page arrives.
                    if (mListView.getFooterViewsCount() != 0) {
                        System.out
                                .println("======removeFooterView============");
                        mListView.removeFooterView(footView);
                    }
                    contents.clear();
                    // Only the first page clears the adapter; later pages are appended to what is
                    // already shown.
                    if (pageno == 1) {
                        mAdapter.clearItems();
                    }
                    showData(object);
                } else {
                    // Any null response or non-zero status shows the retry view, with a toast when
                    // the device has no network.
                    netNotView.show();
                    if (!SystemInfoUtil.isNetworkAvailable()) {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                    }
                    loadingDialog.cancel();
                }
            }
        });
        
        if (!refresh) {
            // A refresh call skips the blocking loading dialog.
            loadingDialog.show();
        }
        request.execute(aq, -1L);
    }
    
    private void showData(SearchInfoResult object) {
        if (object == null) {
            aq.id(R.id.nodata).visibility(View.VISIBLE);
            aq.id(R.id.nodata_normal).visibility(View.GONE);
            return;
        }
        // The no-results view needs both lists to be present and empty; otherwise both
        // placeholders are hidden and the non-empty sections are built.
        if ((object.person != null && object.person.size()==0)
                && (object.topic != null && object.topic.size()==0)
                ) {
            aq.id(R.id.nodata).visibility(View.VISIBLE);
            aq.id(R.id.nodata_normal).visibility(View.GONE);
        } else {
            aq.id(R.id.nodata).visibility(View.GONE);
            aq.id(R.id.nodata_normal).visibility(View.GONE);
            System.out.println("==teachers======" + (object.person != null ? object.person.size() : 0));
            // Each section adds a header string, at most its first three entries, and a MoreType
            // row carrying the server total. For example, five persons with personcount 12 add
            // five rows: the header, three persons and a MoreType with count 12.
            if (object.person != null && object.person.size() > 0) {
                contents.add("用户");
                int size2 = object.person.size();
                for (int i = 0; i < size2; i++) {
                    if (i < 3) {
                        contents.add(object.person.get(i));
                    }
                }
                if (size2 > 0) {
                    MoreType moreType = new MoreType();
                    moreType.type = 0;
                    moreType.showText = "查看更多用户";
                    moreType.count=object.personcount;
                    contents.add(moreType);
                }
            }
            if (object.topic != null && object.topic.size() > 0) {
                contents.add("帖子");
                int size2 = object.topic.size();
                for (int i = 0; i < size2; i++) {
                    if (i < 3) {
                        contents.add(object.topic.get(i));
                    }
                }
                if (size2 > 0) {
                    MoreType moreType = new MoreType();
                    moreType.type = 1;
                    moreType.showText = "查看更多帖子";
                    moreType.count=object.topiccount;
                    contents.add(moreType);
                }
                
            }
            
            // Items are appended, so earlier pages stay in the adapter.
            mAdapter.addItems(contents);
            mAdapter.notifyDataSetChanged();
            
        }
        
    }
    
    
    
    public void getData() {
        // Nothing is sent while the previous request is still running, so repeated calls load one
        // page at a time.
        if (request.getFinished()) {
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(footView);
            }
            // The page number is advanced on the same request object, so its existing callback,
            // including the stale-words check, handles the new page.
            request.params("pageno", ++pageno);
            request.execute(aq, -1L);
        }
    }
    
    /**
     * Row shown after each section's entries; type tells which section, and count holds the
     * server's total for it.
     */
    public class MoreType
    {
        public int type;// 0表示用户，1表示帖子
        public String showText;
        public int count;
    }

    /**
     * Builds a comma-separated id list and asks which of these teachers are followed. Each id is
     * written once, so ids a and b give "a,b".
     */
    public void followListApi(final TeachersResult resultTeacher) {
        StringBuffer followsIds = new StringBuffer("");
        if (resultTeacher == null || resultTeacher.teachers == null
                || resultTeacher.teachers.size() == 0)
            return;
        for (TeacherMsb teacherMsb : resultTeacher.teachers) {
            // Null teachers and null or empty ids are skipped and never reach the request.
            if (teacherMsb == null || teacherMsb._id == null
                    || "".equals(teacherMsb._id))
                continue;
            if (followsIds.length() > 0) {
                followsIds.append(",");
            }
            followsIds.append(teacherMsb._id);
        }
        followListRequest = IwaaApi.getFollowlistTest("10", "1", "", "",
                followsIds.toString());
        followListRequest.callback(new AjaxCallback<MsbFollowlistResult>()
        {
            
            @Override
            public void callback(String url, MsbFollowlistResult object,
                    AjaxStatus status)
            {
                // Every queried teacher is first marked not followed, so ids missing from the
                // response stay false; ids listed in follows are then set true.
                for (TeacherMsb tea : resultTeacher.teachers) {
                    followMap.put(tea._id, false);
                }
                if (object != null && object.follows != null && object.follows.size() > 0) {
                    for (UserMsb item : object.follows) {
                        followMap.put(item.userid, true);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        followListRequest.execute(aq, -1L);
        
    }
    
    /**
     * Sends a follow request for one user, with a progress dialog shown until the response
     * arrives.
     */
    public void followApi(final String useridOther) {
        weixinDialogInit("正在处理中...");
        followRequest = IwaaApi.getFollowTest(useridOther);
        followRequest.callback(new AjaxCallback<BaseResult>()
        {
            
            @Override
            public void callback(String url, BaseResult object, AjaxStatus status)
            {
                WangLog.log(TestProtocol.class, String.valueOf(object));
                weixinDialog.cancel();
                // A null response only closes the dialog. A non-zero status shows the server
                // message, and zero marks the user followed, flags the profile for refresh and
                // redraws the list.
                if (object != null) {
                    if (object.status != 0) {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "关注失败 " + object.msg);
                    } else {
                        MainApplication.getInstance().isRefreshMe = true;
                        followMap.put(useridOther, true);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        followRequest.execute(aq, -1L);
        
    }
}
