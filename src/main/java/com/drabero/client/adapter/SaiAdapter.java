/*
 * Shows ProblemTag entries as a grid of equal-width labels, of which at most one is selected at a
 * time. The selected row index lives in currentpos, where -1 means none, and getView draws the
 * check mark only on that row. Tapping a label moves currentpos and redraws the grid. A tag id
 * given through setId preselects the matching row the first time getView reaches it, and the flag
 * array holds 1 in the slot of a chosen tag.
 */
package com.drabero.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.utils.Commons;

import java.util.ArrayList;
import java.util.List;

public class SaiAdapter extends ArrayAdapter<ProblemTag> {

	private final List<ProblemTag> tag;
	private final Context context;
	AQuery aq;
	int currentpos = -1;
	/**
	 * Set once the default id has matched, so later redraws never move the selection back to it.
	 */
	boolean init = false;
	private int copt = -1;
	/**
	 * One slot per tag, sized from the initial list. Slots start null and get 1 on selection or 0
	 * on deselection.
	 */
	Integer[] flag;
	private LruCache<String, Bitmap> mMemoryCache;

	private final boolean isFirstEnter = true;

	private final List<String> types;
	private boolean isShowToggle;
	private int total;

	private int currentid;
	/**
	 * Six columns are used from a screen width of 1280 upward, as the constructor sets.
	 */
	int count = 5;//每行的栏数
	String id = null;

	public SaiAdapter(Context context, int textViewResourceId,
			List<ProblemTag> objects,int copt) {
		super(context, textViewResourceId, objects);

		this.copt = copt;
		this.id = id;
		aq = new AQuery(context);
		tag = objects;
		if (objects != null) {
			flag = new Integer[objects.size()];
		}

		this.context = context;
		if (GlobalConstants.screenWidth >= 1280) {
			count = 6;
		} 

		types = new ArrayList<String>();

	}

	/**
	 * 切换按钮是否显示
	 * 
	 * @param bool
	 */
	public void setShowToggle(boolean bool) {
		this.isShowToggle = bool;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		private int postion;

		public int getPostion() {
			return postion;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			if (isChecked) {
				flag[postion] = 1;
			} else {
				flag[postion] = 0;
			}

			
		}
	};

	/**
	 * Drops the selection and redraws; the flag values are left as they are.
	 */
	public void clearOpt() {
		if(currentpos>=0){
			currentpos = -1;
		}
		

		notifyDataSetChanged();
	}

	public int getCurrentpos() {
		return currentpos;
	}

	public void setCurrentpos(int currentpos) {
		this.currentpos = currentpos;
	}

	public int getCopt() {
		return copt;
	}

	public void setCopt(int copt) {
		this.copt = copt;
	}

	View.OnClickListener toggleClickListener = new View.OnClickListener() {

		private int postion;
		private ImageView ck_toggle;

		public void setPostion(int postion) {
			this.postion = postion;
		}

		public ImageView getCk_toggle() {
			return ck_toggle;
		}

		public void setCk_toggle(ImageView ck_toggle) {
			this.ck_toggle = ck_toggle;
		}

		@Override
		public void onClick(View v) {
			// 设置单选
			if (postion != currentpos) {
				if (currentpos >= 0)
			{
				ImageView myImage = (ImageView)getView(currentpos, null, null).findViewById(R.id.ck_toggle);
			    myImage.setVisibility(View.GONE);
				flag[currentpos] = 0;
			}

				currentpos = postion;
				ck_toggle.setVisibility(View.VISIBLE);
				flag[postion] = 1;

			}
		}
	};

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ProblemTag id = getItem(position);
		View view = aq.inflate(contentView, R.layout.grid_sai_item, parent);

		aq.recycle(view);
        TextView textview = (TextView) view.findViewById(R.id.item);
		textview.setText(id.name);
		
		
		textview.setPadding(0, Commons.dip2px(context, 5), 0, Commons.dip2px(context, 5));
		
		// Splits the width left after a 50 dp side allowance and (count-1) 5 dp gaps. If 50 dp is
		// 100 px and 5 dp is 10 px, then 1080 px with 5 columns gives (1080-100-40)/5 = 188 px.
		int w = (GlobalConstants.screenWidth-Commons.dip2px(context, 50)-(count-1)*Commons.dip2px(context, 5))/count;
		FrameLayout.LayoutParams layout=new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.WRAP_CONTENT);
		// These 5 dp right and bottom margins form the gaps between labels.
		layout.rightMargin = Commons.dip2px(context, 5);
		layout.bottomMargin = Commons.dip2px(context, 5);
		textview.setLayoutParams(layout);
		ImageView ck_toggle = (ImageView) view.findViewById(R.id.ck_toggle);

		if (currentpos == position) {
			ck_toggle.setVisibility(View.VISIBLE);
		} else {
			ck_toggle.setVisibility(View.GONE);
			// 如果有默认选择，遍历比对
			if (!init && this.id!=null) {
				
				if (this.id.equals(id._id+"")) {
					currentpos = position;
					ck_toggle.setVisibility(View.VISIBLE);
					init = true;
				}
			}
		}
		ck_toggle.setClickable(true);

		textview.setClickable(true);

		textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the already selected label does nothing, so a selection cannot be
				// cleared by tapping; clearOpt does that.
				if (position != currentpos) {
					currentpos = position;
					flag[position] = 1;
					notifyDataSetChanged();
				}
			}
		});

		return view;
	}
}
