/*
 * Lets the user reorder channel names in a draggable grid and stores the order as one comma-joined
 * string under "channels". initData fills channelList from that string, or from the defaults in
 * createData, before the adapter is built around the list. Back press and both header buttons call
 * saveData, which reads the adapter's current order. Users of type 2 never see 年级圈 in the grid,
 * but saveData appends it when missing, so the stored string always keeps it.
 */
package com.drabero.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.adapter.DragAdapter;
import com.drabero.client.bean.ChannelItem;
import com.drabero.client.utils.Sp;
import com.drabero.client.view.DragGrid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectActivity extends BaseActivity {

	private DragGrid dragGrid;
	private DragAdapter adapter;
	private List<ChannelItem> channelList;

	/**
	 * Serves as the listener for both header buttons, so cancel and confirm alike save the current
	 * order before closing with a slide-right animation.
	 */
	private View.OnClickListener leftClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			saveData();
			setResult(0);
			finish();
			overridePendingTransition(R.anim.activity_in_slide_right, R.anim.activity_out_slide_right);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectactivity);
		dragGrid = (DragGrid) findViewById(R.id.userGridView);
		channelList = new ArrayList<ChannelItem>();
		initData();
		adapter = new DragAdapter(this, channelList);
		dragGrid.setAdapter(adapter);
		initHander(true, "", 0, leftClickListener, "排序", 0, null, "确认",
				getResources().getColor(R.color.titlecolor),leftClickListener);
	}

	/**
	 * onCreate runs this before building the adapter, because the adapter is handed channelList as
	 * filled here.
	 */
	protected void initData() {
		String channel = Sp.getString("channels", "");
		if (TextUtils.isEmpty(channel)) {
			createData();
		} else {
			String[] channels = channel.split(",");
			List<String> channelStrList = Arrays.asList(channels);
			for (int i = 0; i < channelStrList.size(); i++) {
				ChannelItem item = new ChannelItem(i, channelStrList.get(i),
						i, 0);
				// Users of type 2 skip 年级圈, but its index is still consumed, so the ids of the
				// remaining items can skip a number.
				if(GlobalConstants.usertype != 2||!channelStrList.get(i).equals("年级圈"))
					channelList.add(item);
			}
		}
	}
	@Override
	public void onBackPressed() {
		saveData();
		setResult(0);
		finish();
		super.onBackPressed();
	}
	protected void saveData() {
		List<ChannelItem> channleLst = adapter.getChannnelLst();
		StringBuilder sb = new StringBuilder();
		for (ChannelItem item : channleLst) {
			sb.append(item.getName()).append(",");
		}
		// Drops the trailing comma, so names A and B give "A,B".
		sb.deleteCharAt(sb.length()-1);
		// Restores 年级圈 when a type-2 user saved without it, e.g. "学习圈,老师圈" becomes "学习圈,老师圈,年级圈".
		if(!sb.toString().contains("年级圈"))
			sb.append(",年级圈");
		
		Sp.putString("channels", sb.toString());
	}
	
	/**
	 * Default channel order used when nothing is stored; every item gets id 0.
	 */
	private void createData() {
		channelList.add(new ChannelItem(0, "学习圈", 0, 0));
		channelList.add(new ChannelItem(0, "老师圈", 0, 0));
		channelList.add(new ChannelItem(0, "动漫圈", 0, 0));
		channelList.add(new ChannelItem(0, "娱乐圈", 0, 0));
		channelList.add(new ChannelItem(0, "精华圈", 0, 0));
		channelList.add(new ChannelItem(0, "朋友圈", 0, 0));
		channelList.add(new ChannelItem(0, "省份圈", 0, 0));
		if(GlobalConstants.usertype != 2)
			channelList.add(new ChannelItem(0, "年级圈", 0, 0));
	}
}
