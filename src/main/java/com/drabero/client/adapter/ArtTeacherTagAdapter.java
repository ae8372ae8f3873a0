/*
 * Backs a tag column: addItems appends Tag objects, clearItems empties the list and refreshes, and
 * getView binds each tag into a recycled art_teacher_cate_item row. The index held in select,
 * which the caller sets and reads, decides which row is drawn as selected. The first row always
 * gets its own marker color, whatever is selected.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.bean.serverRetObj.Tag;

import java.util.ArrayList;
import java.util.List;

public class ArtTeacherTagAdapter extends BaseAdapter {

	private final AQuery aq;
	private final List<Tag> dataList;
	private int total;

	/**
	 * Position of the highlighted row, defaulting to the first; setSelect does not refresh the
	 * list, so the caller must notify after changing it.
	 */
	private int select = 0;

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
	}

	public ArtTeacherTagAdapter(Activity act) {
		aq = new AQuery(act);
		dataList = new ArrayList<Tag>();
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
	public Tag getItem(int position) {
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItems(List<Tag> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = aq.inflate(convertView, R.layout.art_teacher_cate_item, parent);
		aq.recycle(convertView);
		Tag data = dataList.get(position);
		
		// The marker strip uses the highlight color on row 0 and a second color on every other
		// row, independent of the selection below.
		if (position == 0) {
			aq.id(R.id.yanse).getImageView().setBackgroundColor(Color.parseColor("#F95555"));
		}else{
			aq.id(R.id.yanse).getImageView().setBackgroundColor(Color.parseColor("#ffc572"));
		}
		
		if (data != null) {
			aq.id(R.id.name).text(data.name);
		}
		
		// Selected row: highlight-colored name on a white background; others get grey text on a
		// grey background, set on every bind so recycled rows never keep an old selection.
		if (select == position) {
			 aq.id(R.id.name).getTextView().setTextColor(Color.parseColor("#F95555"));
			 aq.id(R.id.item1).getView().setBackgroundColor(Color.parseColor("#ffffff"));
		}else {
			 aq.id(R.id.name).getTextView().setTextColor(Color.parseColor("#707070"));
			 aq.id(R.id.item1).getView().setBackgroundColor(Color.parseColor("#E6E6E6"));
		}
		

		return convertView;
	}

}
