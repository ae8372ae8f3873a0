/*
 * Turns an @-mention in a comment into a tap target that opens the mentioned user's page. onClick
 * passes the id and the numeric type as extras. Type 2 also passes cateid and opens
 * TeacherActivity, and type 1 opens StudentActivity. Any other type starts nothing. The span is
 * drawn in a fixed colour without an underline.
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

/**
 * 处理评论@点击跳转
 * 
 */
public class MyClickSpan extends ClickableSpan {

	private Context mContext;

	private String id;

	private String type;

	private String cateid;

	public MyClickSpan(Context mContext, String id, String type, String cateid) {
		this.mContext = mContext;
		this.id = id;
		this.type = type;
		this.cateid = cateid;
	}

	@Override
	public void onClick(View widget) {
		Intent i = new Intent();
		i.putExtra("other_user_id", id);
		// type must be a decimal integer string, and for type 2 so must cateid. Integer.valueOf
		// throws NumberFormatException on values such as null or "abc".
		i.putExtra("other_user_type", Integer.valueOf(type));
		if (Integer.valueOf(type) == 2) {
			i.putExtra("cateid", Integer.valueOf(cateid));
			// All three cateid branches pick TeacherActivity, so cateid affects only the extra
			// that is passed.
			if (Integer.valueOf(cateid) == 11) {
				i.setClass(mContext, TeacherActivity.class);
			} else if(Integer.valueOf(cateid) == 12) {
				i.setClass(mContext, TeacherActivity.class);
			} else {
				i.setClass(mContext, TeacherActivity.class);
			}
		} else if (Integer.valueOf(type) == 1) {
			i.setClass(mContext, StudentActivity.class);
		} else {
			// Unknown types return before startActivity, so the tap does nothing.
			return;
		}
		mContext.startActivity(i);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setColor(Color.parseColor("#6689c1"));
		ds.setUnderlineText(false);
	}

}
