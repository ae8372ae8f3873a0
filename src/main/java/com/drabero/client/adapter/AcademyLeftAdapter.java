/*
 * Renders the left category list. Each row shows an Academy title, a color strip chosen by the
 * row's position, and highlight styling for the row whose index equals select. setSelect does not
 * notify the list, so a new highlight appears only when the rows are bound again.
 */
package com.drabero.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.bean.serverRetObj.Academy;

import java.util.List;

/**
 * 分类左侧分类
 */
public class AcademyLeftAdapter extends ArrayAdapter<Academy> {

	private AQuery aq;
	/**
	 * Defaults to 0, so the first row starts highlighted.
	 */
	private int select = 0;

	public AcademyLeftAdapter(Context context, int textViewResourceId,
			List<Academy> objects) {
		super(context, textViewResourceId, objects);
		aq = new AQuery(context);
	}

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = aq.inflate(convertView, R.layout.courseleft_item, parent);
		aq.recycle(view);
		Academy data = getItem(position);

		// Positions 0 and 1 get the first color, 2 and 3 the second, and 4 onward the third.
		if (position == 0  || position == 1) {
			aq.id(R.id.yanse).getImageView()
					.setBackgroundColor(Color.parseColor("#F70195"));
		} else if (position < 4) {
			aq.id(R.id.yanse).getImageView()
					.setBackgroundColor(Color.parseColor("#1882FC"));

		} else {
			aq.id(R.id.yanse).getImageView()
					.setBackgroundColor(Color.parseColor("#3AAC81"));
		}

		if (data != null) {
			aq.id(R.id.name).text(data.title);
		}

		// Both branches set the text color and the background, so a reused row never keeps the
		// previous row's highlight.
		if (select == position) {
			aq.id(R.id.name).getTextView().setTextColor(Color.parseColor("#f95555"));
			aq.id(R.id.name).backgroundColor(Color.WHITE);
		} else {
			aq.id(R.id.name).getTextView().setTextColor(Color.parseColor("#707070"));
			aq.id(R.id.name).backgroundColor(Color.parseColor("#E6E6E6"));
		}
		return view;
	}
}
