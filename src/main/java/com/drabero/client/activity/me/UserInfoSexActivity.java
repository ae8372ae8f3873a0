/*
 * Lets the user choose a sex, boy or girl, and returns the choice to the calling activity. The
 * initial value comes from "gender" in the "runtime" preferences, defaulting to 1. Tapping a
 * layout shows that option's marker, hides the other and sets currentsex. Save returns the value
 * in the "sex" extra with result code 15; cancel finishes without a result.
 */
package com.drabero.client.activity.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.utils.StatUtil;
import com.drabero.framework.util.SharedPreferencesUtil;

public class UserInfoSexActivity extends BaseActivity {
	private AQuery aq;
	View boylayout;
	View girllayout;
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	ImageView boyImage,girlImage;
	public View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.putExtra("sex",currentsex);
			setResult(15, i);
			finish();
		}
	};
	
	/**
	 * 1 means boy and 2 means girl. Any stored gender other than 1 shows the girl marker but is
	 * returned unchanged unless the user taps a layout.
	 */
	int currentsex = 1;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.my_info_sex);
		aq = new AQuery(this);
		initHander(false, "取消", Color.parseColor("#ff6bb8"), cancelListener, "性别", 0,null, "保存",Color.parseColor("#ff6bb8"), saveListener);
		boyImage = aq.id(R.id.boyImage).getImageView();
        girlImage = aq.id(R.id.girlImage).getImageView();
        boylayout = aq.id(R.id.boy_layout).getView();
        girllayout = aq.id(R.id.girl_layout).getView();
        boylayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boyImage.setVisibility(View.VISIBLE);
				girlImage.setVisibility(View.GONE);
				currentsex = 1;
			}
		});
        girllayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				girlImage.setVisibility(View.VISIBLE);
				boyImage.setVisibility(View.GONE);
				currentsex = 2;
			}
		});
        
        Intent i = getIntent();
        if(i!=null)
        {
        	int gender = SharedPreferencesUtil.getInt("runtime", "gender", 1);
        	currentsex = gender ;
        	if(gender==1)
        	{
        		boyImage.setVisibility(View.VISIBLE);
        		girlImage.setVisibility(View.GONE);
        	}else{
        		girlImage.setVisibility(View.VISIBLE);
        		boyImage.setVisibility(View.GONE);
        	}
        	
        }
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		// Setting the transition in onPause makes the screen slide out to the right when it is
		// left.
		overridePendingTransition(R.anim.activity_in_slide_right,R.anim.activity_out_slide_right);
		StatUtil.onPause(this);
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
		StatUtil.onResume(this);
    }
}
