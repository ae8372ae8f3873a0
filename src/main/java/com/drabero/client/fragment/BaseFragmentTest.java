/*
 * A placeholder fragment that builds its view in code: a full-size FrameLayout containing a
 * centered prompt. Tapping anywhere opens AreaSchoolActivity for result through the host activity,
 * so request code 10 reaches the activity's onActivityResult rather than this fragment's.
 * Instances are ordered by index, and content appears only in the onCreate log line.
 */
package com.drabero.client.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabero.client.activity.me.AreaSchoolActivity;

/**
 * The lint check is suppressed because of the two-argument constructor. When the framework
 * recreates the fragment, it uses the no-argument constructor, so content goes back to "" and
 * index to 0.
 */
@SuppressLint("ValidFragment")
public class BaseFragmentTest extends Fragment implements
		Comparable<BaseFragmentTest> {
	protected String content = "";
	private int index = 0;
	public BaseFragmentTest(){
		
	}
	
	public BaseFragmentTest(String content,int index){
		this.content = content;
		setIndex(index);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("lz", "onCreate:"+content);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
		  
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 8dp to pixels with the screen density; for example, a density of 2.0 gives 16.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
		
		TextView v = new TextView(getActivity());
		params.setMargins(margin, margin, margin, margin);
		v.setLayoutParams(params);
		v.setLayoutParams(params);
		v.setGravity(Gravity.CENTER);
		v.setText("点击屏幕 选择省份");
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		fl.addView(v);
		
		fl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),AreaSchoolActivity.class);
				getActivity().startActivityForResult(intent, 10);
			}
		});
		return fl;
	}

	@Override
	public int compareTo(BaseFragmentTest another) {
		// Sorts ascending by index; for example, index 3 against index 5 returns -2.
		return this.getIndex()-another.getIndex();
	}
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
