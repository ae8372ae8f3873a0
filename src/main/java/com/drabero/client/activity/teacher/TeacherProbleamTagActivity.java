/*
 * Runs a two-pane tag picker: the left list shows top-level tag classes and the right expandable
 * list shows the entries of the chosen class. Data comes from DrabeRoVison2Api.tagclass, which
 * runs on create, on retry from NetNotView and on refresh. The showData overloads rebuild either
 * both panes or only the right one. Tapping a right-pane group that has no children, or any child,
 * starts TeacherProblemTagSelectActivity. When jump_type is 1 it forwards work_id; otherwise it
 * forwards the content and image extras this screen received.
 */
package com.drabero.client.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.SubscribelistResult;
import com.drabero.client.bean.serverRetObj.TagClassMsb;
import com.drabero.client.bean.serverRetObj.TagClassResult;
import com.drabero.client.bean.serverRetObj.UpLoadPhotoResult;
import com.drabero.client.bean.serverRetObj.v2.UploadSelectResult;
import com.drabero.client.interfaces.MainRefresh;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import android.widget.Toast;

public class TeacherProbleamTagActivity extends BaseActivity implements
		NetNotView.GetDataListener, MainRefresh {
	AQuery aq;
	ListView lv1;
	ExpandableListView lv2;
	TeacherLeftAdapter la;
	IdeasExpandableListAdapter ra;
	LoadingDialog loadingDialog;
	NetNotView netNotView;
	String teacherid;
	String content;
	String imagepath;
	int imgw;
	int imgh;
	private int jump_type;
	boolean isCancelRequest;
	private BaseProtocol<TagClassResult> tagClassResult;

	private BaseProtocol<UpLoadPhotoResult> uploadImageRequest;
	private BaseProtocol<SubscribelistResult> subscribelistRequest;
	/**
	 * Holds the top-level classes in the same order as the left list rows, so a row position
	 * indexes straight into it.
	 */
	private final ArrayList<TagClassMsb> resultl = new ArrayList<TagClassMsb>();
	private final ArrayList<TagClassMsb> resultr = new ArrayList<TagClassMsb>();

	/**
	 * Tag ids exposed through getTags and setTags; getTagids joins them into one string.
	 */
	private HashSet<String> tags = new HashSet<String>();
	private BaseProtocol<UploadSelectResult> uploadSelectRequest;
	private int currentpos = 0;
	private String work_id;// <=jump_type==1

	public int getCurrentpos() {
		return currentpos;
	}
	public void setCurrentpos(int currentpos) {
		this.currentpos = currentpos;
	}
	public HashSet<String> getTags() {
		return tags;
	}

	public void setTags(HashSet<String> tags) {
		this.tags = tags;
	}

	private final String tagids = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setContentView(R.layout.teachertag_main);
		aq = new AQuery(this);

		// Read first because jump_type decides which extras are read below and what the click
		// handlers forward. Any value other than 1 is treated as content mode.
		jump_type = getIntent().getIntExtra("jump_type", 0);

		lv1 = aq.id(R.id.lv1).getListView();
		lv2 = (ExpandableListView) aq.id(R.id.lv2).getListView();

		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);

		la = new TeacherLeftAdapter(this);
		lv1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		ra = new IdeasExpandableListAdapter(this);

		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View convertView,
					final int position, long arg0) {
				currentpos = position;
				if (la != null) {
					la.setSelect(position);
					la.notifyDataSetChanged();
				}

				// The size check skips clicks whose position is past the loaded classes, for
				// example while showData has cleared resultl.
				if (resultl != null && resultl.size() > 0
						&& resultl.size() > position) {
					showData(resultl.get(position).list);
				}
			}

		});

		lv2.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Only groups without children open the selection screen. Groups with children
				// fall through to return false, so the list still expands and collapses them
				// normally.
				if (ra.getChildrenCount(groupPosition) == 0) {
					Log.i("jindan111", groupPosition + "==" + ra.getGroup(groupPosition));
					TagClassMsb m = (TagClassMsb) ra.getGroup(groupPosition);
					Intent intent = new Intent(TeacherProbleamTagActivity.this,
							TeacherProblemTagSelectActivity.class);
					// Both branches then add type 1 and, when the group exists, pid set to its
					// _id. In work mode the same id is also sent as classid.
					if (jump_type == 1) {
						intent.putExtra("jump_type", 1);
						intent.putExtra("work_id", work_id);
						if (m != null)
							intent.putExtra("classid", m._id);
					} else {
						intent.putExtra("content", content);
						intent.putExtra("imgpath", imagepath);
						intent.putExtra("imgw", imgw);
						intent.putExtra("imgh", imgh);
						intent.putExtra("other_user_id", teacherid);
					}
					intent.putExtra("type", 1);
					if (m != null)
						intent.putExtra("pid", m._id);
					startActivity(intent);
				}
				return false;
			}
		});

		// A child tap always opens the selection screen and passes the child's _id as pid, in the
		// same way as a leaf group tap.
		lv2.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Log.i("jindan111", groupPosition + "==" + childPosition);
				TagClassMsb m = (TagClassMsb) ra.getChild(groupPosition,
						childPosition);
				Intent intent = new Intent(TeacherProbleamTagActivity.this,
						TeacherProblemTagSelectActivity.class);
				if (jump_type == 1) {
					intent.putExtra("jump_type", 1);
					intent.putExtra("work_id", work_id);
					if (m != null)
						intent.putExtra("classid", m._id);
				} else {
					intent.putExtra("content", content);
					intent.putExtra("imgpath", imagepath);
					intent.putExtra("imgw", imgw);
					intent.putExtra("imgh", imgh);
					intent.putExtra("other_user_id", teacherid);
				}
				if (m != null)
					intent.putExtra("pid", m._id);
				intent.putExtra("type", 1);
				startActivity(intent);
				return false;
			}
		});

		initHander(true, "", 0, cancelListener, "标签选择", 0, null, "", 0,
				null);

		lv1.setAdapter(la);
		lv2.setAdapter(ra);

		// The listeners read these fields only when a tap happens, so filling them after the
		// listeners are set is enough.
		if (jump_type != 1) {
			teacherid = getIntent().getStringExtra("other_user_id");
			content = getIntent().getStringExtra("content");
			imagepath = getIntent().getStringExtra("imgpath");
			imgw = getIntent().getIntExtra("imgw", 0);
			imgh = getIntent().getIntExtra("imgh", 0);
		} else {
			work_id = getIntent().getStringExtra("work_id");
		}

		initData(false, false);
	}

	/**
	 * Joins the ids with commas and deletes the trailing comma, so {"a","b"} gives "a,b" or "b,a",
	 * following HashSet iteration order. A null or empty set gives "".
	 */
	private String getTagids() {
		StringBuffer tagids = new StringBuffer("");
		if (tags != null && tags.size() > 0) {
			Iterator<String> it = tags.iterator();
			while (it.hasNext()) {
				tagids.append(it.next()).append(",");
			}
			tagids.deleteCharAt(tagids.length() - 1);
		}
		return tagids.toString();
	}

	/**
	 * Shows the loading dialog, then requests the tag classes. When useCache is true, a non-empty
	 * cached result is drawn at once, before execute starts the network request.
	 */
	private void initData(boolean useCache, boolean isRefresh) {
		{
			loadingDialog.show();
			tagClassResult = DrabeRoVison2Api.tagclass("", "1", 1);
			tagClassResult.callback(new AjaxCallback<TagClassResult>() {
				@Override
				public void callback(String url, TagClassResult object,
						AjaxStatus status) {
					loadingDialog.cancel();
					if (this != null && object != null) {

					} else {
						// A null result shows the no-network view and a toast when the device is
						// offline. When it is online, the same view is shown unless the status is
						// 304.
						if (!SystemInfoUtil.isNetworkAvailable()) {
							netNotView.show();
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						} else {
							// An HTTP 304 status does not show the error view.
							if (status != null
									&& status.getCode() != 304) {
								netNotView.show();
								CommonUtil.toast(Toast.LENGTH_SHORT, "网络环境不稳定，请重试！");
							}
						}
					}
					if (object != null)
						showData(object);
				}
			});
			if (useCache) {
				TagClassResult data = tagClassResult
						.getCacheResult(0L);
				if (data != null && data.list != null && data.list.size() > 0)
					showData(data);
			}
			tagClassResult.execute(aq, -1L);
		}
	}

	/**
	 * Keeps the adapter's group list and item list parallel: every group adds exactly one entry,
	 * an empty list when it has no children. getChildrenCount therefore returns 0 for leaf groups,
	 * which is what the group click handler tests.
	 */
	private void initRaData(ArrayList<TagClassMsb> msb) {
		if (msb == null)
			return;
		for (TagClassMsb m : msb) {
			ra.getGroupList().add(m);
			ArrayList<TagClassMsb> l = m.list;
			if (l != null && l.size() > 0) {
				ra.getItemList().add(l);
			} else {
				ra.getItemList().add(new ArrayList<TagClassMsb>());
			}
		}
	}

	/**
	 * Rebuilds both panes. The left list receives every top-level class, and the right list shows
	 * the children of the first class.
	 */
	private void showData(TagClassResult result) {
		if (result != null) {

			resultr.clear();
			resultl.clear();
			la.clearItems();
			ra.getGroupList().clear();
			ra.getItemList().clear();
			// The adapter is notified right after clearing, so it never draws stale rows while the
			// lists are rebuilt below.
			ra.notifyDataSetChanged();
			if (result != null && result.list != null && result.list.size() > 0) {
				resultl.addAll(result.list);
				// 根据第一个条目菜单，加载相关内容
				la.addItems(resultl);
				initRaData(result.list.get(0).list);

			}

			la.notifyDataSetChanged();
			ra.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces only the right pane with the given class's children and leaves the left list and
	 * resultl untouched.
	 */
	private void showData(ArrayList<TagClassMsb> list) {
		if (list != null) {

			resultr.clear();
			ra.getGroupList().clear();
			ra.getItemList().clear();

			initRaData(list);

			ra.notifyDataSetChanged();
		}
	}

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TeacherProbleamTagActivity.this.finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("-------onResume---------");
		if (ra != null) {
			ra.notifyDataSetChanged();
		}

	}

	@Override
	public void onGetData() {
		initData(false, false);
	}

	@Override
	public void refresh(boolean isLoading) {
		System.out
				.println("========CollegesNewActivity=====refresh======");
		if (isLoading) {
			initData(false, false);
		}
	}
}
