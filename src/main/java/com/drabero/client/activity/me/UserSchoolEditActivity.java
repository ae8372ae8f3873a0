/*
 * Lets the user pick a location level by level (province, then city, then area) by opening
 * AreaSchoolActivity for each level and storing what it returns. The "grade" extra decides which
 * rows are shown. onActivityResult keeps the chosen names and site keys, and clears lower levels
 * when a higher one changes. Back and save both go through finishHander, which joins the non-empty
 * texts and returns them to the caller.
 */
package com.drabero.client.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.Util;

public class UserSchoolEditActivity extends BaseActivity implements View.OnClickListener {

	private int grade;
	private RelativeLayout rl_province, rl_city, rl_area;
	private String location;
	private AQuery aq;

	private TextView tv_province, tv_city, tv_area;
	private boolean isStudio;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.user_school_edit_activity);
		aq = new AQuery(this);
		initHander(true, "", 0, this, "个人信息", 0, null, "保存", 0, this);
		// When the extra is missing this becomes 404, which matches neither branch below, so row
		// visibility stays as the layout sets it.
		grade = getIntent().getIntExtra("grade", 404);
		isStudio = getIntent().getBooleanExtra("isStudio", false);
		rl_province = (RelativeLayout) findViewById(R.id.rl_province);
		rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_area = (TextView) findViewById(R.id.tv_area);

		// Grade 1 shows province, city and area; grade 2 shows only the province row.
		if (grade == 1) {
			rl_province.setVisibility(View.VISIBLE);
			rl_city.setVisibility(View.VISIBLE);
			rl_area.setVisibility(View.VISIBLE);
		} else if (grade == 2) {
			rl_province.setVisibility(View.VISIBLE);
			rl_city.setVisibility(View.GONE);
			rl_area.setVisibility(View.GONE);
		}

		rl_province.setOnClickListener(this);
		rl_city.setOnClickListener(this);
		rl_area.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the slide-right animation for closing, the reverse of the slide-left used when
		// opening the picker.
		overridePendingTransition(R.anim.activity_in_slide_right, R.anim.activity_out_slide_right);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatUtil.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	}

	/**
	 * Joins the non-empty province, city and area texts, each of the first two followed by a
	 * comma. For example "A", "B", "C" gives "A,B,C", and an empty area gives "A,B,". The result
	 * goes back under "location" with result code 5.
	 */
	private void finishHander() {
		if (!"".equals(tv_province.getText().toString().trim())) {
			location = tv_province.getText().toString().trim() + ",";
		}
		if (!"".equals(tv_city.getText().toString().trim())) {
			location += tv_city.getText().toString().trim() + ",";
		}
		if (!"".equals(tv_area.getText().toString().trim())) {
			location += tv_area.getText().toString().trim();
		}
		Intent intent = new Intent();
		intent.putExtra("location", location);
		setResult(5, intent);
		finish();
	}

	/**
	 * Site fields hold the "site" extra each picker returns; they are passed as the parent key
	 * when opening the next level down.
	 */
	private String site_area, site_city, site_province, site_school, site_studio;
	private String result_school, result_area, reuslt_city, result_province, result_studio;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finishHander();
			break;
		case R.id.right_title_txt:
			finishHander();
			break;
		case R.id.rl_province:
			// Type 0 opens the province list, which needs no parent, so the site is empty.
			startAreaSchoolActivity("", 0, grade);
			break;
		case R.id.rl_city:
			// The city list needs a chosen province. The guard reads the shown text, and the
			// province name (not a site key) is passed on.
			if ("".equals(tv_province.getText().toString().trim())) {
				Util.toast("请选择省份");
				return;
			}
			startAreaSchoolActivity(result_province, 1, grade);
			break;
		case R.id.rl_area:
			if ("".equals(tv_city.getText().toString().trim())) {
				Util.toast("请选择城市");
				return;
			}
			// The area list is keyed by the site the city picker returned.
			startAreaSchoolActivity(site_city, 2, grade);
			break;
		case R.id.rl_school:
			// The school picker (type 3) is keyed by area for grade 1 and by province name for
			// grade 2.
			if (grade == 1) {
				if ("".equals(tv_area.getText().toString().trim())) {
					Util.toast("请选择区县");
					return;
				}
				startAreaSchoolActivity(site_area, 3, grade);
			} else if (grade == 2) {
				if ("".equals(tv_province.getText().toString().trim())) {
					Util.toast("请选择省份");
					return;
				}
				startAreaSchoolActivity(result_province, 3, grade);
			} else {
				startAreaSchoolActivity(site_area, 3, grade);
			}
			break;
		}
	}

	/**
	 * Every picker is opened with request code 1. onActivityResult ignores the request code and
	 * dispatches on the result code the picker sets.
	 */
	private void startAreaSchoolActivity(String site, int type, int grade) {
		Intent intent = new Intent();
		intent.setClass(UserSchoolEditActivity.this, AreaSchoolActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("site", site);
		intent.putExtra("grade", grade);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Defaults to empty strings, so a result without data or without a "site" extra stores ""
		// rather than null.
		String result = "", site = "";
		if (null != data) {
			result = data.getStringExtra("name");
			if (data.hasExtra("site")) {
				site = data.getStringExtra("site");
			}
		}

		if (resultCode == 4) {
			// Choosing a different province clears city and area, for example going from "X" to
			// "Y". Picking the same province again keeps them.
			if (result_province == null || !result_province.equals(result)) {
				tv_city.setText("");
				tv_area.setText("");
				site_city = null;
				site_area = null;
			}
			tv_province.setText(result);
			result_province = result;
		} else if (resultCode == 1) {
			// A changed city clears only the area below it.
			if (!tv_city.getText().toString().equals(result)) {
				tv_area.setText("");
				site_area = null;
			}
			tv_city.setText(result);
			site_city = site;
		} else if (resultCode == 2) {
			tv_area.setText(result);
			site_area = site;
		} else if (resultCode == 3) {
			site_school = site;
			result_school = result;
		} else if (resultCode == 5) {// 学校
			site_school = site;
			result_school = result;
		} else if (resultCode == 6) {// 画室
			site_studio = site;
			result_studio = result;
		}

	}

}
