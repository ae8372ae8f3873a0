/*
 * Lists users in fans_item rows, each showing a nickname and an avatar with an optional cancel
 * control. The type given to the constructor, together with each user's rltype, decides whether
 * that control is shown. Rows are added through addItems and cleared through clearItems, and total
 * is only stored for callers. The cancel click handler checks connectivity and shows a toast when
 * offline.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

public class Fans2Adapter extends BaseAdapter {
    private final AQuery aq;
    private final ImageOptions teacherIconOptions;
    private List<UserMsb>dataList;
    private Activity act;
    /**
     * Fixed at construction. A value of 1 hides the cancel control on every row.
     */
    private int type;
    private int total;
    
    private BaseProtocol<BaseResult> baseRequest;
    public Fans2Adapter(Activity act,int type) {
        aq = new AQuery(act);
        this.act = act;
        this.type = type;
        dataList = new ArrayList<UserMsb>();
        teacherIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
        // Images loaded with these options use the activity-in animation.
        teacherIconOptions.animation = R.anim.activity_in_default;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public UserMsb getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not notify, so the caller must call notifyDataSetChanged for new rows to appear.
     */
    public void addItems(List<UserMsb> list) {
        dataList.addAll(list);
    }
    
    public void clearItems() {
        dataList.clear();
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        v = aq.inflate(v, R.layout.fans_item, parent);
        aq.recycle(v);
        final UserMsb data = dataList.get(position);
        if (data != null) {
             // A null nickname is replaced by an empty string.
             aq.id(R.id.tv_name).text(data.nickname==null?"":data.nickname);
        }
        // With type 1 the control is always hidden. With any other type it is hidden only when
        // rltype is 0. For example, type 2 with rltype 0 hides it, and type 2 with rltype 1 shows
        // it.
        if (type == 1 || data.rltype == 0) {
            aq.id(R.id.tv_cancel).gone();
        } else {
            aq.id(R.id.tv_cancel).visible();
        }
        // A new listener is attached on every bind. When there is no network it shows a toast and
        // returns.
        aq.id(R.id.tv_cancel).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SystemInfoUtil.isNetworkAvailable()) {
                    CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                    return;
                }
            }
        });
        // Empty icons show the default drawable. Otherwise the avatar is loaded by URL with that
        // drawable as placeholder.
        if(TextUtils.isEmpty(data.icon)){
        	aq.id(R.id.iv_icon).image(R.drawable.default_student_icon);
        }else{
        	 ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.icon), aq.id(R.id.iv_icon)
                     .getImageView(), R.drawable.default_student_icon);
        }
        return v;
    }
}
