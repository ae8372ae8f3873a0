/*
 * Shows a fixed single-choice list, either art colleges (type 0, or no extra) or provinces (type
 * 1), and returns the tapped entry to the calling activity. onCreate picks the title and string
 * array from the "type" extra, wires the views and the header, and binds MyAdapter, which draws
 * each string and marks the row at cur_pos. A tap moves cur_pos, redraws the rows, sets the result
 * and finishes, while the header's back action finishes with no result. initData and showData
 * rebind the adapter and toggle the no-data view, and initData runs only from the NetNotView retry
 * callback.
 */
package com.drabero.client.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.GetCollegeResult;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @description:省份 院校
 */
public class ProvinceCollegeActivity extends BaseActivity implements NetNotView.GetDataListener {
    /**
     * Row index drawn as selected; it starts at 0, so the first entry, "不限", is marked when the
     * list opens.
     */
    private int cur_pos = 0;
    private ListView mListView;
    /**
     * Both arrays hold "不限" at index 0, and the adapter and the click handler index this array
     * directly, so list position equals array index.
     */
    private String[] items;
    // 类型（0=院校 1=省份）
    private int type;
    private String title;
    private MyAdapter adapter;
    private AQuery aq;
    private LoadingDialog loadingDialog;
    private int lastVisibleIndex = 0;
    private int pageno = 1;
    private boolean firstload = true;
    private NetNotView netNotView;
    public Map<String, Boolean> followMap = new HashMap<String, Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_activity_no_pull);
        aq = new AQuery(this);
        // A missing extra reads as 0 and gives the college list; 1 gives provinces.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            title = "毕业院校";
            items = new String[] { "不限", "中央美术学院", "中国美术学院", "清华大学美术学院", "西安美术学院", "鲁迅美术学院", "湖北美术学院",
                    "天津美术学", "广州美术学院", "四川美术学院" };
        } else if (type == 1) {
            title = "省份";
            items = new String[] { "不限", "山东", "河南", "山西", "河北", "辽宁", "黑龙江", "广东", "四川", "江苏", "浙江", "陕西", "内蒙古", "吉林", "安徽",
                    "福建", "江西", "湖北", "湖南", "甘肃", "广西", "重庆", "贵州", "云南", "北京", "天津", "上海", "宁夏", "新疆", "海南", "西藏", "青海" };
        }
        loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
        mListView = aq.id(R.id.mListView).getListView();
        netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
        // The retry view calls back into onGetData, which runs initData.
        netNotView.setGetDataListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long arg) {
                // cur_pos is updated and the rows redrawn before finishing, so the tapped row
                // shows as marked while the screen closes.
                cur_pos = position;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                Intent intent = new Intent();
                // The caller gets the row text under "result". The result code tells the two lists
                // apart: 1 for provinces, RESULT_OK for colleges (0 would be RESULT_CANCELED).
                intent.putExtra("result", items[position]);
                setResult(type == 0 ? RESULT_OK : type, intent);
                finish();
            }
        });
        // Sets up the shared header with the title chosen above; its back action is
        // cancelListener.
        initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);
        adapter = new MyAdapter(getApplicationContext());
        mListView.setAdapter(adapter);
    }

    /**
     * For colleges this only binds a fresh adapter over items. Other types go through the request:
     * the loading dialog shows unless this is a refresh, a reply with status 0 goes to showData,
     * and anything else shows the retry view, with a toast when offline.
     */
    private void initData(boolean readcache, boolean isRefresh) {
        if (type == 0) {
            adapter = new MyAdapter(getApplicationContext());
            mListView.setAdapter(adapter);
        } else {
            request.callback(new AjaxCallback<GetCollegeResult>() {

                @Override
                public void callback(String url, GetCollegeResult object, AjaxStatus status) {
                    loadingDialog.cancel();
                    if (this != null && object != null && object.status == 0) {
                        showData(object);
                    } else {
                        netNotView.show();
                        if (SystemInfoUtil.isNetworkAvailable() == false) {
                            CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                        }
                        loadingDialog.cancel();
                    }
                }
            });
            if (!isRefresh) {
                loadingDialog.show();
            }
            request.execute(aq, -1);
        }
    }

    /**
     * A null result or an empty list shows the no-data view; a non-empty list hides it, keeps the
     * rows in areaSchools and binds a new adapter.
     */
    private void showData(GetCollegeResult result) {
        if (result == null) {
            aq.id(R.id.nodata).visibility(View.VISIBLE);
        } else {
            if (result.list != null && result.list.size() > 0) {
                aq.id(R.id.nodata).visibility(View.GONE);
                areaSchools = result.list;
                adapter = new MyAdapter(getApplicationContext());
                mListView.setAdapter(adapter);
            } else {
                aq.id(R.id.nodata).visibility(View.VISIBLE);
            }
        }
    }

    private BaseProtocol<GetCollegeResult> request;
    private ArrayList<GetCollegeResult.AreaSchool> areaSchools = new ArrayList<GetCollegeResult.AreaSchool>();

    /**
     * Finishing here sets no result, so the caller receives RESULT_CANCELED.
     */
    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Adapter for the local listview
     * 
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        /**
         * Takes the application context only to obtain a LayoutInflater.
         */
        public MyAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Row count is the array length: 10 for colleges, 32 for provinces.
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, matching the index into items.
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not used, so each holder
            // lives only for this call.
            View view = inflater.inflate(R.layout.province_college_item, null, false);
            ViewHold viewHold = new ViewHold();
            viewHold.iv_tag = (ImageView) view.findViewById(R.id.iv_tag);
            viewHold.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHold.tv_name.setText(items[pos]);
            // Example: with cur_pos 0, row 0 gets red text #F95555 and a visible tag icon; every
            // other row gets grey #666666 and its tag is removed from layout.
            if (pos == cur_pos) {
                viewHold.tv_name.setTextColor(Color.parseColor("#F95555"));
                viewHold.iv_tag.setVisibility(View.VISIBLE);
            } else {
                viewHold.tv_name.setTextColor(Color.parseColor("#666666"));
                viewHold.iv_tag.setVisibility(View.GONE);
            }
            return view;
        }

        class ViewHold {
            private ImageView iv_tag;
            private TextView tv_name;
        }
    }

    @Override
    public void onGetData() {
        // A retry passes no refresh flag, so the loading dialog shows when the request path runs.
        initData(false, false);
    }
}
