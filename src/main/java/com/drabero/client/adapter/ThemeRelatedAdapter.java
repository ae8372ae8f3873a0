/*
 * Feeds a list that mixes String entries, shown as text-only rows, with Theme entries, shown as
 * rows with icon, name and participant count that open the theme detail screen when tapped.
 */
package com.drabero.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.activity.found.ThemeDetailListActivity;
import com.drabero.client.bean.serverRetObj.Theme;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.List;

public class ThemeRelatedAdapter extends ArrayAdapter<Object> {
	private AQuery aq;

	public ThemeRelatedAdapter(Context context, int resource, List<Object> objects) {
		super(context, resource, objects);
		aq = new AQuery(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		// A null entry returns null, and an entry of any other type hands back convertView
		// unchanged, which may itself be null.
		Object item = getItem(position);

		if (item != null) {
			if (item instanceof String) {
				ret = aq.inflate(convertView, R.layout.item_only_text, parent);
				aq.recycle(ret);
				aq.id(R.id.onlytext).text((String) item);
			} else if (item instanceof Theme) {
				final Theme themeItem = (Theme) item;

				ret = aq.inflate(convertView, R.layout.item_theme_related, parent);
				aq.recycle(ret);

				// The icon load is given img_bg as its fallback drawable.
				ImageLoaderMsb.getInstance().loadImage(themeItem.icon, aq.id(R.id.theme_icon)
						.getImageView(), R.drawable.img_bg);
				aq.id(R.id.theme_name).text(themeItem.theme);
				aq.id(R.id.theme_desc).text("话题数  " + themeItem.takepartcount);

				// The listener captures themeItem, so the row opens the theme it was last bound
				// to, passing its name as "themename".
				ret.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getContext(), ThemeDetailListActivity.class);
						intent.putExtra("themename", themeItem.theme);
						getContext().startActivity(intent);
					}
				});
			} else {
				ret = convertView;
			}
		}
		return ret;
	}
}
