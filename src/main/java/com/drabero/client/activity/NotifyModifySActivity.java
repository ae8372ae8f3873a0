/*
 * Switches push notifications on or off for the user. The runtime NOTIFY preference (0 on, 1 off)
 * picks the icon when the screen opens. A click on the row or the icon flips offOrOn, swaps the
 * icon, stores the new value and re-registers with JPush. Turning off registers an empty alias and
 * an empty tag set; turning on registers the user id with tags built from the school and class
 * ids.
 */
package com.drabero.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cc.solbevio.client.R;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.drabero.client.GlobalConstants;
import com.drabero.framework.util.SharedPreferencesUtil;

import java.util.HashSet;
import java.util.Set;

public class NotifyModifySActivity extends BaseActivity implements View.OnClickListener{
	AQuery aq;
	ImageView image;
	/**
	 * Mirrors the stored NOTIFY value and must stay in step with it; 0 means notifications are on.
	 */
	int offOrOn = 0;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.nodify_info);
		aq = new AQuery(this);
		initHander(true, "", 0, cancelListener, "通知", 0, null, "", 0, null);
		aq.id(R.id.l1).clicked(this);
		image = aq.id(R.id.myicon).getImageView();
		aq.id(R.id.myicon).clicked(this);
		offOrOn = SharedPreferencesUtil.getInt("runtime", "NOTIFY", 0);
		if(offOrOn==0)image.setImageResource(R.drawable.notify_on);
		else image.setImageResource(R.drawable.notify_off);
	}

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	public void onClick(View v) {
		if (v.getId() == R.id.l1||v.getId() == R.id.myicon) {
			if(offOrOn==0){
				image.setImageResource(R.drawable.notify_off);
				offOrOn = 1;
				SharedPreferencesUtil.setInt("runtime", "NOTIFY", 1);
				Set<String> set = new HashSet<String>();
				JPushInterface.setAliasAndTags(this, "",
						set, null);
			}
			else{
				image.setImageResource(R.drawable.notify_on);
				offOrOn = 0;
				SharedPreferencesUtil.setInt("runtime", "NOTIFY", 0);
				Set<String> set = new HashSet<String>();
				if(!TextUtils.isEmpty(GlobalConstants.uschoolid)){
					set.add(GlobalConstants.uschoolid);
					set.add(GlobalConstants.uschoolid+"_"+GlobalConstants.schooltype);
				}
				if(!TextUtils.isEmpty(GlobalConstants.classid)){
					set.add(GlobalConstants.classid);
					// Adds the same school_type tag as in the school branch; the HashSet keeps a
					// single copy when both ids are set.
					set.add(GlobalConstants.uschoolid+"_"+GlobalConstants.schooltype);
				}
				JPushInterface.setAliasAndTags(this, GlobalConstants.userid,
						set, null);
			}
		}
	}

}
