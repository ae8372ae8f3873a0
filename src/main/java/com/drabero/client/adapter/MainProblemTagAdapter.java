/*
 * Renders problem tags as text labels and highlights the one at selectPosition with a red text
 * color and its own background. The list given to the constructor is held by reference, so the
 * caller's later changes show on the next redraw.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.framework.util.BitmapUtil;

import java.util.List;

/**
 * 问题标签适配器
 * 
 */
public class MainProblemTagAdapter extends BaseAdapter {

	private List<ProblemTag> tags;
	private AQuery aq;
	private Activity mActivity;
	private final ImageOptions paintIconOptions;
	/**
	 * -1 matches no position, so no tag is highlighted. Setting it does not redraw, so the new
	 * highlight appears only after notifyDataSetChanged.
	 */
	private int selectPosition = -1;

	public int getSelectPosition() {
		return selectPosition;
	}
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public MainProblemTagAdapter(Activity mActivity,List<ProblemTag> tags) {
		super();
		aq = new AQuery(mActivity);
		this.mActivity = mActivity;
		this.tags = tags;

		paintIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.img_bg, false);
		paintIconOptions.animation = R.anim.activity_in_default;
	}

	@Override
	public int getCount() {
		return tags == null ? 0 : tags.size();
	}

	@Override
	public ProblemTag getItem(int position) {
		return tags == null ? null : tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProblemTag data = tags.get(position);
		View res = aq.inflate(convertView, R.layout.main_problm_tag_item, parent);
		aq.recycle(res);
		if (data != null) {
			aq.id(R.id.tv_tag).text(data.name);
			// Both branches set color and background, because a recycled row would otherwise keep
			// the previous row's styling.
			if( position == selectPosition){
				aq.id(R.id.tv_tag).textColor(Color.parseColor("#F95555")).background(R.drawable.quick_reply_bg);
			} else {
				aq.id(R.id.tv_tag).textColor(Color.parseColor("#707070")).background(R.drawable.list_item_button_bg);
			}
		}
		return res;
	}
}
