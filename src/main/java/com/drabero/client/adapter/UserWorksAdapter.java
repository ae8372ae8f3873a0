/*
 * Lists a user's posted works, one FirstPageMsb per row: optional text, an image sized from the
 * stored width and height, and an answer label with the replying author's name. Every entry must
 * carry a non-null paint, since getView reads it without a check. addItems and clearItems only
 * change dataList, so the caller must call notifyDataSetChanged afterwards.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.ImageUtils;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;
import com.norvelin.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserWorksAdapter extends BaseAdapter{

	private final AQuery aq;

	private final List<FirstPageMsb> dataList;

	private int total;

	private final ImageOptions paintIconOptions;

	private Activity activity = null;

	public UserWorksAdapter(Activity act) {
		activity = act;
		aq = new AQuery(act);
		dataList = new ArrayList<FirstPageMsb>(); 
		paintIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.img_bg, false);
		paintIconOptions.animation = R.anim.activity_in_default;
	}
	
	public void setTotal(int total){
		this.total = total;
	}
	
	public int getTotal(){
		return total;
	}

	@Override
	public int getCount() {
		return dataList !=null ? dataList.size() : 0 ;
	}

	@Override
	public FirstPageMsb getItem(int position) {
		return dataList!=null?dataList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItems(List<FirstPageMsb> list){
		dataList.addAll(list);
	}

	public void clearItems(){
		dataList.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View rowView = aq.inflate(convertView, R.layout.user_works_list_item, parent);
		aq.recycle(rowView);
		final FirstPageMsb data = dataList.get(position);
		if (data != null) {
			// Blank text removes the text view with gone so it takes no space; otherwise it is
			// shown again, since a recycled row may have hidden it.
			if (StringUtils.isBlank(data.paint.text)) {
				aq.id(R.id.questtext).gone();
			} else {
				aq.id(R.id.questtext).visible();
				aq.id(R.id.questtext).text(data.paint.text);
			}

			// The image view is sized from imgwidth and imgheight before the visibility check, so
			// even an entry without imgurl resizes it.
			ImageUtils.handlerImg(aq.id(R.id.paint_gridview).getImageView(), data.paint.imgwidth, data.paint.imgheight);
			if (TextUtils.isEmpty(data.paint.imgurl)) {
				aq.id(R.id.paint_gridview).getImageView().setVisibility(View.GONE);
			} else {
				aq.id(R.id.paint_gridview).getImageView().setVisibility(View.VISIBLE);
				ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(data.paint.imgurl),aq.id(R.id.paint_gridview).getImageView());
			}
			LinearLayout replyAuthorLayout = (LinearLayout) aq.id(R.id.replyAuthor_layout).getView();
			// replytype 2 shows "已回答" (answered) in gray with the author name hidden, 3 shows
			// "已采纳" (accepted) in #ff6bb8 with the name shown, and any other value hides the whole
			// author layout with INVISIBLE, keeping its space. Both visible branches set the text
			// color, so a recycled row never keeps the other branch's color.
			if (data.paint.replytype == 2) {
				aq.id(R.id.answer_type).text("已回答").getTextView().setTextColor(Color.GRAY);
				replyAuthorLayout.setVisibility(View.VISIBLE);
				aq.id(R.id.teacher_name).gone();
			} else if (data.paint.replytype == 3) {
				aq.id(R.id.answer_type).text("已采纳");
				aq.id(R.id.answer_type).textColor(Color.parseColor("#ff6bb8"));
				replyAuthorLayout.setVisibility(View.VISIBLE);
				aq.id(R.id.teacher_name).visible();
			} else {
			    replyAuthorLayout.setVisibility(View.INVISIBLE);
			}
			// The name is rewritten on every bind, blank when replyAuthor is null, so a recycled
			// row never shows the previous author.
			if (data.replyAuthor != null) {
			    aq.id(R.id.teacher_name).text(data.replyAuthor.nickname);
            } else {
			    aq.id(R.id.teacher_name).text("");
            }

		}

		return rowView;
	}
}
