/*
 * Lists image albums. Each row shows a title, an update-time label, a picture count and a cover
 * loaded through the shared image loader. Rows are appended with addItems and cleared with
 * clearItems, and the adapter can also put up one loading dialog on demand, reusing it across
 * calls.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.bean.serverRetObj.ImageInfoResult;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片适配器
 * 
 */
public class ImageAdapter extends BaseAdapter {
	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public ImageInfoResult getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends without notifying, so the list redraws only after a later notifyDataSetChanged.
	 */
	public void addItems(List<ImageInfoResult> list) {
		dataList.addAll(list);
	}
	public void clearItems() {
		dataList.clear();
		notifyDataSetChanged();
	}

	private final AQuery aq;
	private final Activity act;
	private final List<ImageInfoResult> dataList;
	private int total;
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public ImageAdapter(Activity act) {
		this.act = act;
		this.aq = new AQuery(act);
		this.dataList = new ArrayList<ImageInfoResult>();
	}
	private WeiXinLoadingDialog weixinDialog;
	/**
	 * The dialog is built once, on the Activity passed here rather than the constructor's, and
	 * later calls only show it again. So the first message is kept: calling with "A" and then "B"
	 * still shows "A". Outside touches do not close it, but it stays cancelable.
	 */
	public void weixinDialogInit(String message, Activity activity) {
		if(weixinDialog == null){
			weixinDialog = new WeiXinLoadingDialog(activity);
			weixinDialog.setShowMsg(message);
			weixinDialog.setCanceledOnTouchOutside(false);
			weixinDialog.setCancelable(true);
		}
		weixinDialog.show();

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View res = aq.inflate(convertView, R.layout.imagelist_item, parent);
		aq.recycle(res);
		ImageInfoResult data = dataList.get(position);
		if (data != null) {
			aq.id(R.id.name).text(data.title);
			aq.id(R.id.level_).text(data.last_time + "更新");
			// The count is joined into the label, so a count of 12 shows "共12张".
			aq.id(R.id.num_).text("共" + data.count + "张");
			if(TextUtils.isEmpty(data.icon)){
				aq.id(R.id.user_icon).image(R.drawable.default_student_icon);
			}else{
				// Unlike the empty-icon branch, no placeholder drawable is passed to the loader
				// here.
				ImageLoaderMsb.getInstance().loadImage(
						XxmdClientImageApi.getHxImageUrlForHW(data.icon),aq.id(R.id.user_icon).getImageView());
			}

		}
		return res;
	}
}
