/*
 * Backs a list of saved favourites. Each row shows a type label and an author or category chosen
 * from data.type, an optional linkified title, a date and an optional thumbnail. When
 * setShowToggle(true) is set, taps on the check box or on the item layout add the favourite to, or
 * remove it from, two parallel lists, pic_ids for ids and collects for objects, with a cap of
 * nine; callers read these lists through the getters. A tap on the row or the title opens a screen
 * chosen by type. A long press offers delete, which sends a request and, on status 0, drops the
 * item from all three lists and redraws.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.activity.main.ViewBigImageActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.Collect;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.utils.Util;
import com.drabero.client.widget.MultipleItemPopupWindow;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.imageutils.ImageLoaderMsb;
import com.norvelin.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import android.widget.Toast;

public class FavAdapter extends BaseAdapter {
	private final AQuery aq;
	/**
	 * The list given to the constructor is kept as the same object, so the caller and the adapter
	 * share its contents.
	 */
	private final List<Collect> dataList;
	private int total;
	private final Activity act;
	private final ImageOptions teacherIconOptions;
	private boolean isShowToggle;
	/**
	 * collects and pic_ids are kept in step: every add or remove touches both, one with the
	 * Collect and the other with its _id.
	 */
	private ArrayList<Collect> collects;
	private ArrayList<String> pic_ids;
	private MultipleItemPopupWindow morePopupWindow;

	public ArrayList<Collect> getCollects() {
		return collects;
	}

	public void setShowToggle(boolean isShowToggle) {
		this.isShowToggle = isShowToggle;
	}

	public void clearPicIds() {
		this.pic_ids.clear();
	}

	public void clearCollects() {
		this.collects.clear();
	}

	public ArrayList<String> getPic_ids() {
		return pic_ids;
	}

	public FavAdapter(Activity act, List<Collect> datalist) {
		this.act = act;
		aq = new AQuery(act);
		this.collects = new ArrayList<Collect>();
		this.pic_ids = new ArrayList<String>();
		// A null input becomes an empty list, so the later size, add and clear calls always have a
		// list to work on.
		if (datalist == null) {
			dataList = new ArrayList<Collect>();
		} else {
			dataList = datalist;
		}
		teacherIconOptions = BitmapUtil.getLoadImageOptions(
				R.drawable.default_student_icon, true);
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public int getCount() {

		return (dataList != null) ? dataList.size() : 0;
	}

	@Override
	public Collect getItem(int position) {
		return (dataList != null) ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Unlike clearItems, this does not call notifyDataSetChanged, so the caller must do it.
	 */
	public void addItems(List<Collect> list) {
		dataList.addAll(list);
	}

	public void clearItems() {
		dataList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = aq.inflate(convertView, R.layout.fav_image_item, parent);
		aq.recycle(view);
		final Collect data = dataList.get(position);
		if (data != null) {
			// Types 1 and 2 show the category and hide the title. Type 4 shows the category and a
			// linkified title. Types 3, 5 and 6 show the author and a linkified title. Any other
			// type sets none of these views.
			if (data.type == 2
					|| data.type == 1) {
				aq.id(R.id.tv_type).text("范画");
				aq.id(R.id.tv_author).text(
						data.category == null ? "" : data.category);
				aq.id(R.id.tv_title).text(data.title == null ? "" : data.title)
						.visibility(View.GONE);
			} else if (data.type == 4) {
				aq.id(R.id.tv_type).text("正文");
				aq.id(R.id.tv_author).text(
						data.category == null ? "" : data.category);
				if (StringUtils.isBlank(data.title)) {
					aq.id(R.id.tv_title).gone();
				} else {
					aq.id(R.id.tv_title).visible();
					// act must be a BaseActivity for this cast. The title passes through its
					// getSpannableString, and LinkMovementMethod lets links in the resulting text
					// respond to taps.
					SpannableString checkInSpanStr = ((BaseActivity) act)
							.getSpannableString(data.title);
					aq.id(R.id.tv_title).getTextView()
							.setText(checkInSpanStr);
					aq.id(R.id.tv_title).getTextView()
							.setMovementMethod(LinkMovementMethod.getInstance());
				}

			} else if (data.type == 6
					|| data.type == 5
					|| data.type == 3) {
				aq.id(R.id.tv_type).text("帖子");
				aq.id(R.id.tv_author).text(
						data.author == null ? "" : data.author);
				if (StringUtils.isBlank(data.title)) {
					aq.id(R.id.tv_title).gone();
				} else {
					aq.id(R.id.tv_title).visible();
					SpannableString checkInSpanStr = ((BaseActivity) act)
							.getSpannableString(data.title);
					aq.id(R.id.tv_title).getTextView()
							.setText(checkInSpanStr);
					aq.id(R.id.tv_title).getTextView()
							.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
			aq.id(R.id.tv_date).text(data.createtime == null ? "" : data.createtime);
			final CheckBox ck_toggle = aq.id(R.id.ck_toggle).getCheckBox();
			final LinearLayout ll_item = (LinearLayout) aq.id(R.id.ll_item)
					.getView();
			// data._item is read without a null check. An empty small URL hides the thumbnail, and
			// a non-empty one makes it visible again in a reused row.
			if (TextUtils.isEmpty(data._item.small)) {
				aq.id(R.id.iv_pic).visibility(View.GONE);
			} else {
				aq.id(R.id.iv_pic).visibility(View.VISIBLE);
				ImageLoaderMsb.getInstance().loadImage(data._item.small,
						aq.id(R.id.iv_pic).getImageView(),
						R.drawable.default_student_icon);
			}
			if (isShowToggle) {
				ck_toggle.setVisibility(View.VISIBLE);
				ck_toggle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewGroup vg = (ViewGroup) v.getParent();
						// Selection is looked up by _id, so a Collect is treated as selected
						// whenever its id is in pic_ids.
						if (isInSelectedDataList(data._id)) {
							collects.remove(data);
							pic_ids.remove(data._id);
							System.out.println("dev--remove---"
									+ data.typeid);
							((CheckBox) vg.findViewById(R.id.ck_toggle))
									.setChecked(false);
						} else {
							// Example: with nine ids already chosen, tapping a tenth item shows
							// the limit toast and leaves its box unchecked, so pic_ids stays at
							// nine.
							if (pic_ids.size() >= 9) {
								Util.toast("您最多只能选择9个收藏");
								((CheckBox) vg.findViewById(R.id.ck_toggle))
										.setChecked(false);
							} else {
								pic_ids.add(data._id);
								collects.add(data);
								System.out.println("dev--add---"
										+ data._id);
								((CheckBox) vg.findViewById(R.id.ck_toggle))
										.setChecked(true);
							}
						}
					}
				});
				// Repeats the check-box toggle for taps on the item layout. Here v is ll_item, so
				// findViewById searches inside the row rather than in the box's parent.
				ll_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isInSelectedDataList(data._id)) {
							pic_ids.remove(data._id);
							collects.remove(data);
							System.out.println("dev--remove---"
									+ data.typeid);
							((CheckBox) v.findViewById(R.id.ck_toggle))
									.setChecked(false);
						} else {
							if (pic_ids.size() >= 9) {
								Util.toast("您最多只能选择9个收藏");
								((CheckBox) v.findViewById(R.id.ck_toggle))
										.setChecked(false);
							} else {
								pic_ids.add(data._id);
								collects.add(data);
								System.out.println("dev--add---"
										+ data._id);
								((CheckBox) v.findViewById(R.id.ck_toggle))
										.setChecked(true);
							}
						}
					}
				});
			} else {
				ck_toggle.setVisibility(View.GONE);
			}

			// The checked state is set again from pic_ids on every bind, because a reused row view
			// would otherwise keep the previous row's check mark.
			if (isInSelectedDataList(data._id)) {
				ck_toggle.setChecked(true);
			} else {
				ck_toggle.setChecked(false);
			}

			// A tap on the title and a tap on the whole row lead to the same navigation.
			aq.id(R.id.tv_title).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemClick4Jump(data);
				}
			});
			
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemClick4Jump(data);
				}
			});
			view.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (data != null) {
						showPopopWindowMore(v, data);
					}
					return false;
				}
			});
			
			aq.id(R.id.tv_title).getView().setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (data != null) {
						showPopopWindowMore(v, data);
					}
					return false;
				}
			});
		}

		return view;
	}

	/**
	 * Does a linear scan of pic_ids using equals and stops at the first match; the toggle handlers
	 * never let the list grow past nine.
	 */
	private boolean isInSelectedDataList(String selectedString) {
		boolean b = false;
		for (int i = 0; i < pic_ids.size(); i++) {
			if (pic_ids.get(i).equals(selectedString)) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * Builds a popup with a single delete entry. The click listener reads the chosen entry from
	 * the tapped view's tag and ignores the click when the tag is missing or is not a String.
	 */
	protected void showPopopWindowMore(final View view,final Collect collect) {
		List<String> popItems = new ArrayList<String>();
		popItems.add("删除");
		morePopupWindow = new MultipleItemPopupWindow(act, view, popItems,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getTag() == null || !(v.getTag() instanceof String)) {
							return;
						}
						String item = (String) v.getTag();
						morePopupWindow.dismiss();
						if (item.equals("删除")) {
							BaseProtocol<BaseResult> deleteRequest = null;
							// The request carries the string "0" followed by the favourite's type
							// as text, its typeid and its url.
							deleteRequest = DrabeRoVison2Api.collect(0+"",
									collect.type + "", collect.typeid,
									collect.url);
							deleteRequest.callback(new AjaxCallback<BaseResult>() {
								public void callback(String url,
										BaseResult object, AjaxStatus status) {
									if (this == null) return;
									if (object == null){
										return;
									}
									// Status 0 counts as success. The item is then removed from
									// dataList and from both selection lists, so a deleted
									// favourite cannot remain selected, and the list is redrawn.
									// Any other status shows the server's msg.
									if (object.status == 0) {
										CommonUtil.toast(Toast.LENGTH_SHORT, "删除收藏成功");
										dataList.remove(collect);
										pic_ids.remove(collect._id);
										collects.remove(collect);
										notifyDataSetChanged();
									} else {
										CommonUtil.toast(Toast.LENGTH_SHORT, "删除失败 " + object.msg);
									}
								};
							});
							deleteRequest.execute(aq, -1L);
						}
					}

				
				});

	}
	/**
	 * Type 4 opens WebViewActivity with the title, url and small image. Types 3 and 6 open
	 * AnswerNewActivity with typeid. Every other type, including 1, 2 and 5, opens
	 * ViewBigImageActivity with the big image and _id.
	 */
	private void itemClick4Jump(Collect data) {
		if(data==null){
			return;
		}
		Intent i = new Intent();
		if(data.type==4){
			i.setClass(act, WebViewActivity.class); 
			i.putExtra("sharetype",data.shareType);
			i.putExtra("title",data.title);
			i.putExtra("isFormFav", true);
			i.putExtra("weburl", data.url);
			i.putExtra("noshare", false);
			i.putExtra("share_pic_url", data._item.small);
		}else if(data.type==6){
			i.setClass(act, AnswerNewActivity.class); 
			i.putExtra("questid",data.typeid);
		}else if(data.type==3){
			i.setClass(act, AnswerNewActivity.class); 
			i.putExtra("questid",data.typeid);
		}else{
			i.setClass(act,  ViewBigImageActivity.class); 
			i.putExtra("imgurl",data._item.big);
			i.putExtra("urlid",data._id);
			i.putExtra("hasShare", true);
		}
		act.startActivity(i);
	}
	
	private WeiXinLoadingDialog weixinDialog;

	/**
	 * The dialog is created once. msg and act only take effect on the first call; later calls just
	 * show the existing dialog again.
	 */
	public void weixinDialogInit(String msg,Activity act) {
		if (weixinDialog == null) {
			weixinDialog = new WeiXinLoadingDialog(act);
			weixinDialog.setShowMsg(msg);
			weixinDialog.setCanceledOnTouchOutside(false);
			weixinDialog.setCancelable(true);
		}
		weixinDialog.show();
	}
}
