/*
 * A clickable text span that opens a user screen. onClick parses the stored type string and starts
 * TeacherActivity for type 2, passing cateid as well, or StudentActivity for type 1. Any other
 * type starts nothing. updateDrawState draws the link in linkColor without an underline.
 */
package com.drabero.client.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.drabero.client.activity.main.StudentActivity;
import com.drabero.client.activity.main.TeacherActivity;

public class SupportClickSpan  extends ClickableSpan {
	
	private int linkColor = Color.parseColor("#87CEF0");
	private String id,type,cateid;
	private Context mContext;
	
	public SupportClickSpan(Context context,int linkColor,String id,String type,String cateid) {
		mContext = context;
		this.linkColor = linkColor;
		this.id = id;
		this.type = type;
		this.cateid = cateid;
	}
	/**
	 * Keeps the link color from the field initializer.
	 */
	public SupportClickSpan(Context context,String id,String type,String cateid) {
		mContext = context;
		this.id = id;
		this.type = type;
		this.cateid = cateid;
	}
	@Override
	public void onClick(View widget) {
		Intent intent = new Intent();
		intent.putExtra("other_user_id", id);
		// type, and for type 2 also cateid, must be decimal integer strings, since Integer.valueOf
		// throws NumberFormatException otherwise, null included.
		intent.putExtra("other_user_type", Integer.valueOf(type));
		if(Integer.valueOf(type)==2){
			intent.putExtra("cateid", Integer.valueOf(cateid));
			// All three cateid branches choose TeacherActivity, so any numeric cateid leads to the
			// same screen.
			if(Integer.valueOf(cateid)==11)
				intent.setClass(mContext, TeacherActivity.class);
			else if(Integer.valueOf(cateid)==12)
				intent.setClass(mContext, TeacherActivity.class);
			else 
				intent.setClass(mContext, TeacherActivity.class);
		}
		else if(Integer.valueOf(type)==1){
			intent.setClass(mContext, StudentActivity.class);
		}
		else return;
		mContext.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds)  {
		super.updateDrawState(ds);
		ds.setColor(linkColor);
		ds.setUnderlineText(false); //去掉下划线显示
	}

}
