/*
 * Lists the schools the user subscribes to. Each row shows the school's name, icon, description
 * and a cancel button. Callers fill the list with addItems and empty it with clearItems, and
 * neither method redraws. Cancelling removes the row at once and redraws, then queues the
 * unsubscribe request and sets MainApplication's isRefreshColleges flag, so the list changes
 * before any server reply.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.drabero.client.MainApplication;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.SubscribeMsb;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

public class SubscribeAdapter extends BaseAdapter{
	/**
	 * Kept for callers through the getter and setter; getView does not read it.
	 */
	private int selectPosition = -1;
	private Activity activity;
	private AQuery aq;
	private List<SubscribeMsb> dataList;
	private ImageOptions userIconOptions;
	private int total;
	/**
	 * Holds the most recent unsubscribe request created by a cancel tap.
	 */
	private BaseProtocol<BaseResult> baseRequest;


	public SubscribeAdapter(Activity act) {
		this.activity = act;
		aq = new AQuery(act);
		dataList = new ArrayList<SubscribeMsb>();
		userIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
		userIconOptions.animation = R.anim.activity_in_default;
	}
	
	public int getSelectPosition() {
		return selectPosition;
	}

	public void setTotal(int total) {
		this.total = total;
		
	}

	public int getTotal() {
		return total;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}
	
	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}
	
	public Object getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public void addItems(List<SubscribeMsb> list) {
		dataList.addAll(list);
	}
	
	public void clearItems() {
		dataList.clear();
	}
	
	public View getView(int position, View contentView, ViewGroup parent) {
		// The inflated row is reused when it already holds this layout, and recycle makes the
		// aq.id lookups below search only this row.
		View view = aq.inflate(contentView, R.layout.my_fans_item, parent);
		aq.recycle(view);
		SubscribeMsb data = dataList.get(position);
		if (data != null) {
			aq.id(R.id.name).text(data.schoolname);
			aq.id(R.id.cannel).text("取消订阅");
				if (TextUtils.isEmpty(data.schoolicon)) {
					aq.id(R.id.user_icon).image(
							R.drawable.default_student_icon);
				} else {
					ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrl(data.schoolicon),
							aq.id(R.id.user_icon).getImageView(),
							R.drawable.default_student_icon);
				}

				aq.id(R.id.level).text(data.schooldesc);
				// The tag is refreshed on every bind, so after a removal and redraw each button
				// carries its row's new index.
				aq.id(R.id.cannel).getView().setTag(position);
				aq.id(R.id.cannel).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	int temp = (Integer) v.getTag();
                	System.out.println("onclick  position="+temp);
                    final SubscribeMsb data =  dataList.get(temp);
                    // The school id is captured before the removal, because the item leaves the
                    // list on the next line.
                    final String schoolid = data.schoolid;
                    dataList.remove(temp);
                    SubscribeAdapter.this.notifyDataSetChanged();
                    
                    // Posting the request sends it after the click handler has returned, rather
                    // than inside it.
                    AQUtility.post(new Runnable() {

						@Override
						public void run() {
							baseRequest = DrabeRoApi.unsubscribe(schoolid);
                            MainApplication.getInstance().isRefreshColleges =true;
							baseRequest.execute(aq, -1L);
						}
                    	
                    });
                }
            });
		}
		return view;
	}
}
