/*
 * Lets the user pick one entry from a list and returns it to the caller. The intent's type selects
 * the list: 0 uses a fixed array, identities when isRole is set and provinces otherwise. Types 1
 * to 4 load cities, districts, schools or painting rooms from DrabeRoApi.getcollege under the
 * given site id. Tapping a row records cur_pos, the save action puts the choice into an intent
 * with a per-type result code and finishes, and NetNotView calls onGetData to retry a failed load.
 */
package com.drabero.client.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.GetCollegeResult;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.framework.util.Logger;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import android.widget.Toast;

/**
 * 选择身份、省份、城市、地区、学校或画室
 */
public class AreaSchoolActivity extends BaseActivity implements
		NetNotView.GetDataListener {
	private ListView mListView;
	/**
	 * -1 means no row is chosen; savelListener does nothing until a tap sets it.
	 */
	private int cur_pos = -1;
	private MyAdapter adapter;
	private ArrayList<Object> contents = new ArrayList<Object>();
	private int lastVisibleIndex = 0;
	private int pageno = 1;
	private LoadingDialog loadingDialog;
	private boolean firstload = true;
	private AQuery aq;
	private int type;// 用于标识 年级，城市，地区，学校,画室

	private int grade; // 从年级传来的年级标识
	private boolean isRole;// 用于标识是否选择是否老师

	private String title; // 设置box里的标题

	private String site;// 用于接受 城市，地区 的id
	private String[] items;// 用于省份

	private BaseProtocol<GetCollegeResult> request;
	private int jump_source;
	public Map<String, Boolean> followMap = new HashMap<String, Boolean>();
	private NetNotView netNotView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_activity_no_pull);
		aq = new AQuery(this);
		type = getIntent().getIntExtra("type", 0);
		// Defaults to 404 when absent, which matches neither 1 nor 2, so the request is sent
		// without a grade.
		grade = getIntent().getIntExtra("grade", 404);
		isRole = getIntent().getBooleanExtra("isRole", false);
		if (getIntent().hasExtra("site")) {
			site = getIntent().getStringExtra("site");
		}
		// Only type 0 fills items; for types 1 to 4 the list comes from the server, and a type
		// outside 0 to 4 leaves the title null.
		if (type == 0) {
			if (isRole) {
				title = "身份";
				items = new String[] { "高三", "高二", "高一", "初中", "大学", "业余" };
			} else {
				title = "省份";
				items = new String[] { "山东", "河南", "山西", "河北", "辽宁", "黑龙江", "广东",
						"四川", "江苏", "浙江", "陕西", "内蒙古", "吉林", "安徽", "福建", "江西", "湖北",
						"湖南", "甘肃", "广西", "重庆", "贵州", "云南", "北京", "天津", "上海", "宁夏",
						"新疆", "海南", "西藏", "青海", "其他国家或地区" };
			}
		} else if (type == 1) {
			title = "城市";
		} else if (type == 2) {
			title = "地区";

		} else if (type == 3) {
			title = "学校";
		} else if (type == 4) {
			title = "画室";
		}

		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		mListView = aq.id(R.id.mListView).getListView();
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				// Only the index is stored; the mark itself is drawn by getView, which compares
				// each position to cur_pos, so the whole list is redrawn to move it.
				cur_pos = position;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		initHander(true, "", 0, cancelListener, title, 0, null, "保存", 0,
				savelListener);
		initData(false, false);
	}

	/**
	 * 初始化数据
	 */
	private void initData(boolean useCache, final boolean isRefresh) {
		// Type 0 needs no request: the adapter reads the fixed items array directly.
		if (type == 0) {
			adapter = new MyAdapter(getApplicationContext());
			mListView.setAdapter(adapter);
		} else {

			// Grade 1 or 2 is sent as an extra argument; any other grade, including the default
			// 404, uses the two-argument call.
			if (grade == 1) {
				request = DrabeRoApi.getcollege(site, String.valueOf(type),
						String.valueOf(grade));
			} else if (grade == 2) {
				request = DrabeRoApi.getcollege(site, String.valueOf(type),
						String.valueOf(grade));
			} else {
				request = DrabeRoApi.getcollege(site, String.valueOf(type));
			}
			request.callback(new AjaxCallback<GetCollegeResult>() {
				@Override
				public void callback(String url, GetCollegeResult object,
						AjaxStatus status) {
					loadingDialog.cancel();
					// Only a non-null result with status 0 counts as success; anything else shows
					// the retry view, plus a toast when the device has no network.
					if (this == null || object == null
							|| object.status != 0) {
						netNotView.show();
						if (!SystemInfoUtil.isNetworkAvailable()) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						}
						loadingDialog.cancel();
					} else {
						showData(object);
					}
				};
			});
			// A refresh skips the loading dialog, but the callback cancels it either way.
			if (!isRefresh) {
				loadingDialog.show();
			}
			request.execute(aq, -1L);
		}
	}

	private ArrayList<GetCollegeResult.AreaSchool> areaSchools = new ArrayList<GetCollegeResult.AreaSchool>();

	/**
	 * 展示内容
	 * 
	 * @param result
	 */
	private void showData(GetCollegeResult result) {
		// On an empty or missing list the previous areaSchools and adapter stay in place and only
		// the no-data view is shown.
		if (result == null) {
			aq.id(R.id.nodata).visibility(View.VISIBLE);
		} else if (result.list == null || result.list.size() <= 0) {
			aq.id(R.id.nodata).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.nodata).visibility(View.GONE);
			areaSchools = result.list;
			// A new adapter is set rather than notifying the old one; cur_pos is kept, so a row
			// index chosen earlier stays marked in the new list.
			adapter = new MyAdapter(getApplicationContext());
			mListView.setAdapter(adapter);
		}

	}

	@Override
	public void onGetData() {
		initData(false, false);
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return type == 0 ? items.length : areaSchools == null ? 0
					: areaSchools.size();
		}

		@Override
		public Object getItem(int position) {
			return type == 0 ? items[position] : areaSchools == null ? null : areaSchools
							.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated each time and convertView is ignored, so an unselected row
			// never inherits the selected background; reusing views would need the tag background
			// reset.
			View view = inflater.inflate(R.layout.list_single_item, null,
					false);
			ViewHold viewHold = new ViewHold();
			viewHold.iv_tag = (ImageView) view.findViewById(R.id.iv_tag);
			viewHold.tv_name = (TextView) view.findViewById(R.id.tv_name);
			if (type == 0) {
				viewHold.tv_name.setText(items[position]);
			} else {
				// Painting-room entries (type 4) show title and all others show name, matching the
				// fields savelListener returns.
				if (type == 4) {// 画室
					viewHold.tv_name.setText(areaSchools == null ? "" : areaSchools.get(position).title);
				} else {
					viewHold.tv_name.setText(areaSchools == null ? "" : areaSchools.get(position).name);
				}
			}
			if (position == cur_pos) {
				viewHold.iv_tag.setBackgroundResource(R.drawable.problem_tag_select);
			}
			return view;
		}

		class ViewHold {
			private ImageView iv_tag;
			private TextView tv_name;
		}
	}

	/**
	 * 保存监听器
	 */
	public View.OnClickListener savelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (cur_pos != -1) {
				Intent intent = new Intent();
				// The result code tells the caller what was picked: type 0 gives 4, type 1 gives
				// 1, type 2 gives 2, type 3 gives 5 when grade is 1 or 2 and 3 otherwise, and type
				// 4 gives 6.
				if (type == 0) {
					Logger.i("items[cur_pos]:" + items[cur_pos]);
					intent.putExtra("name", items[cur_pos]);
					setResult(4, intent);
				} else if (type == 1) {
					intent.putExtra("name",
							String.valueOf(areaSchools.get(cur_pos).name));
					intent.putExtra("site",
							String.valueOf(areaSchools.get(cur_pos).id));
					setResult(1, intent);
				} else if (type == 2) {
					intent.putExtra("name",
							String.valueOf(areaSchools.get(cur_pos).name));
					intent.putExtra("site",
							String.valueOf(areaSchools.get(cur_pos).id));
					setResult(2, intent);
				} else if (type == 3) {

					if (grade == 1 || grade == 2) {
						intent.putExtra("name",
								String.valueOf(areaSchools.get(cur_pos).name));
						intent.putExtra("site",
								String.valueOf(areaSchools.get(cur_pos).id));
						setResult(5, intent);
					} else {
						intent.putExtra("name",
								String.valueOf(areaSchools.get(cur_pos).name));
						intent.putExtra("site",
								String.valueOf(areaSchools.get(cur_pos).id));
						setResult(3, intent);
					}
				} else if (type == 4) {// 画室
					intent.putExtra("name",
							String.valueOf(areaSchools.get(cur_pos).title));
					// Type 4 entries return _id rather than id as the site value.
					intent.putExtra("site",
							String.valueOf(areaSchools.get(cur_pos)._id));
					setResult(6, intent);
				}
				finish();
			}
		}
	};
	public View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finishes without calling setResult, so the caller sees the default canceled result.
			finish();

		}

	};

}
