/*
 * Renders the right-hand Academy list in one of two layouts chosen by type, and in the full layout
 * wires a subscribe button for each row. When a user id is set, the button gets a
 * dOnClickListener. It calls DrabeRoApi subscribe or unsubscribe and shows a shared loading dialog
 * until the callback. On success it updates GlobalConstants' subscription record, sets
 * MainApplication's isRefreshMe flag, and restyles the button. Without a user id, the button opens
 * the login screen instead.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.SUserLoginActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.bean.serverRetObj.Academy;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Util;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;
import com.norvelin.utils.StringUtils;

import java.util.List;
import android.widget.Toast;

public class AcademyRightAdapter extends ArrayAdapter<Academy> {
	private Activity mContext;
	private final AQuery aq;
	/**
	 * Created on first use and then reused by every row's listener.
	 */
	private WeiXinLoadingDialog weixinDialog;
	/**
	 * 2 selects the plain text layout; any other value selects the icon layout with the subscribe
	 * button.
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public AcademyRightAdapter(Context context, int textViewResourceId,
			List<Academy> objects) {
		super(context, textViewResourceId, objects);
		// The cast throws ClassCastException unless the context is an Activity, which the login
		// intent and the dialog rely on.
		mContext = (Activity) context;
		aq = new AQuery(context);
	}

	/**
	 * The first call creates a dialog that Back can cancel but an outside touch cannot; later
	 * calls only change the message and show it again.
	 */
	public void weixinDialogInit(String msg, Activity act) {
		if (weixinDialog == null) {
			weixinDialog = new WeiXinLoadingDialog(act);
			weixinDialog.setCanceledOnTouchOutside(false);
			weixinDialog.setCancelable(true);
		}
		weixinDialog.setShowMsg(msg);
		weixinDialog.show();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		// Returns early with title and description only; no icon or button is bound in this
		// layout.
		if (type == 2) {
			view = aq.inflate(convertView,
					R.layout.courseright_text_item, parent);
			aq.recycle(view);
			Academy data = getItem(position);
			if (data != null) {
				aq.id(R.id.title).text(data.title);
				aq.id(R.id.desc).text(data.text);
			}
			return view;
		} else {

			view = aq.inflate(convertView, R.layout.courseright_item, parent);
		}

		aq.recycle(view);
		Academy data = getItem(position);

		if (data != null) {
			aq.id(R.id.name).text(data.title);
			aq.id(R.id.level_).text(data.text);
		}

		if (data != null) {

			// An empty icon uses the default drawable; otherwise the converted URL is loaded with
			// the same drawable as its placeholder.
			if (TextUtils.isEmpty(data.icon)) {
				aq.id(R.id.user_icon).image(R.drawable.icon_college_defalut);
			} else {
				System.out.println("getView------data.icon=" + data.icon);
				ImageLoaderMsb.getInstance().loadImage(
						XxmdClientImageApi.getHxImageUrlForHW(data.icon),
						aq.id(R.id.user_icon).getImageView(),
						R.drawable.icon_college_defalut);
			}

			if (!StringUtils.isBlank(GlobalConstants.userid)) {
				
				// Visibility depends only on data.type 3, but the text and listener below are set
				// for every row.
				if (data.type == 3) {
					aq.id(R.id.subscribe).visible();
				} else {
					aq.id(R.id.subscribe).gone();
				}
				// The current subscription state picks the button's look and the listener mode;
				// false means the next tap unsubscribes.
				if (GlobalConstants.hasSubscribe(data.id)) {
					final TextView t = aq.id(R.id.subscribe).getTextView();
					t.setTextColor(Color.GRAY);
					t.setText("取消");
					t.setBackgroundResource(R.drawable.common_relationship_button_background);
					t.setOnClickListener(new dOnClickListener(t, data.id,
							false, data.icon, data.title));

				} else {
					final TextView t = aq.id(R.id.subscribe).getTextView();
					t.setTextColor(Color.parseColor("#f95555"));
					t.setText("订阅");
					t.setBackgroundResource(R.drawable.quick_reply_bg);
					t.setOnClickListener(new dOnClickListener(t, data.id, true,
							data.icon, data.title));
				}

			} else {
				// Logged out: the label is reset and a tap opens the login activity with a
				// slide-up transition.
				aq.id(R.id.subscribe).getTextView().setText("订阅");
				aq.id(R.id.subscribe).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								SUserLoginActivity.class);
						mContext.startActivity(intent);
						mContext.overridePendingTransition(R.anim.activity_in_slide_up,
								R.anim.activity_out_fixed);
					}
				});
			}
		}

		return view;
	}

	/**
	 * Holds the row's button and the item's id, icon and name; dflag true means the next tap
	 * subscribes. Because a success flips dflag, later taps alternate without rebinding the row.
	 */
	class dOnClickListener implements View.OnClickListener {
		private String name = null;
		private String icon = null;
		private String id;
		private boolean dflag = false;
		private TextView t;

		public dOnClickListener(TextView t, String id, boolean flag,
				String icon, String name) {
			super();
			this.icon = icon;
			this.name = name;
			this.t = t;
			this.id = id;
			dflag = flag;
		}

		public TextView getT() {
			return t;
		}

		public void setT(TextView t) {
			this.t = t;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// Checked before the dialog opens, so offline taps show only the toast.
			if (!SystemInfoUtil.isNetworkAvailable()) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
				return;
			}

			if (dflag) {// 订阅
				weixinDialogInit("正在订阅中。。。", mContext);

				BaseProtocol<BaseResult> subscriberequest = null;

				
					subscriberequest = DrabeRoApi.subscribe(id, "", icon,
							name);

				subscriberequest.callback(new AjaxCallback<BaseResult>() {
					@Override
					public void callback(String url, BaseResult object,
							AjaxStatus status) {
						Log.i("jindan09",
								(object == null ? "null" : "" + object.status) + "========" + status.getError()
										+ "=" + status.getMessage());

						// The dialog is dismissed before the result is examined, so it closes on
						// failure as well as success.
						if (weixinDialog != null)
							weixinDialog.cancel();

						if (this == null) {
							return;
						}
						// Failure is a null result or a nonzero status; the server's msg is shown
						// when present, otherwise a fixed failure message.
						if (object == null || object.status != 0) {
							Util.toast(object == null || TextUtils.isEmpty(object.msg) ? "订阅失败"
									: object.msg);
						} else {

							// On success the id is recorded, the button switches to its
							// unsubscribe look, and dflag flips.
							MainApplication.getInstance().isRefreshMe = true;
							GlobalConstants.addSubscribe(id);

							t.setText("取消");
							t.setBackgroundResource(R.drawable.common_relationship_button_background);
							t.setTextColor(Color.GRAY);
							Util.toast("订阅成功");
							dflag = false;

						}

					}

				});

				// The callback is registered before execute so the response is delivered to it.
				subscriberequest.execute(aq, -1L);
			} else {// 取消订阅
				weixinDialogInit("取消订阅中。。。", mContext);

				BaseProtocol<BaseResult> subscriberequest = null;

				subscriberequest = DrabeRoApi.unsubscribe(id);

				subscriberequest.callback(new AjaxCallback<BaseResult>() {
					@Override
					public void callback(String url, BaseResult object,
							AjaxStatus status) {

						if (weixinDialog != null)
							weixinDialog.cancel();

						if (this == null) {
							return;
						}
						com.umeng.fb.util.Log.i("jindan0", (object == null ? "null" : "" + object.status)
								+ "==========");
						// Mirrors the subscribe path: failure shows the server message or a fixed
						// text.
						if (object == null || object.status != 0) {
							Util.toast(object == null || TextUtils.isEmpty(object.msg) ? "取消订阅失败"
									: object.msg);
						} else {

							MainApplication.getInstance().isRefreshMe = true;
							// On success the id is removed and the button returns to its subscribe
							// look, ready to subscribe again.
							GlobalConstants.removeSubscribe(id);

							t.setText("订阅");
							t.setTextColor(Color.parseColor("#f95555"));
							t.setBackgroundResource(R.drawable.quick_reply_bg);
							dflag = true;

						}

					}
				});

				subscriberequest.execute(aq, -1L);

			}

		}
	}
}
