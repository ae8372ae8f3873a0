/*
 * Shows the latest activity feed, backed by ArrayAdapter, with a red dot on each unread item's
 * title. Tapping a row sends a read receipt for an unread item through one reused request, marks
 * the item read in memory and opens its target screen through Commons.
 */
package com.drabero.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.NewDynamic;
import com.drabero.client.protocol.MeiShuBabyApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.view.RedCircleTextView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import android.widget.Toast;

/**
 * 最新动态adapter
 *
 */

public class NewDynamicAdapter extends ArrayAdapter<NewDynamic> {

/**
 * A year field with three letters prints the full year, followed by two-digit month and day
 * separated by dots.
 */
private SimpleDateFormat format = new SimpleDateFormat("yyy.MM.dd", Locale.CHINA);
	
	private Context mContext;

	private AQuery aq;
		
	public NewDynamicAdapter(Context context, int resource, List<NewDynamic> objects) {
		super(context, resource, objects);
		mContext = context;
		aq = new AQuery(context);
	}
	
	private void clickPosition(int position){
		NewDynamic item = getItem(position);
		if(item != null){
			// An unread item tapped while offline stops here with a toast, sending no receipt and
			// opening nothing; a read item opens even offline.
			if(item.isread == 0){
				if(!SystemInfoUtil.isNetworkAvailable()){
					CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					return;
				}
				
				receiptFeed(item._id);
				// The item is marked read locally without notifyDataSetChanged, so the red dot
				// stays until the list next redraws.
				item.isread = 1;
			}
			
			Commons.gotoPushActivity(mContext, item.extra);
		}
	}
	
	private BaseProtocol<BaseResult> receiptFeedRequest;
	private void receiptFeed(String id){
		// The request is built once with type 2 and the first id. Later calls overwrite type and
		// typeid on the same object and execute it again.
		if(receiptFeedRequest == null){
			receiptFeedRequest = MeiShuBabyApi.receiptFeed(2, id);
			receiptFeedRequest.callback(new AjaxCallback<BaseResult>() {
				@Override
				public void callback(String url, BaseResult object, AjaxStatus status) {
					if(object != null){
						int code = object.status;
					}
				}
			});
		}else{
			receiptFeedRequest.params("type",  2).params("typeid", id);
		}
		receiptFeedRequest.execute(aq, -1L);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NewDynamic item = getItem(position);
		View res = aq.inflate(convertView, R.layout.new_dynamic_item, parent);
		aq.recycle(res);
		RedCircleTextView title = (RedCircleTextView) aq.id(R.id.title).getView();
		// The listener is rebound on every getView call, so a recycled row opens the item at its
		// current position.
		aq.id(R.id.main_rl).clickable(true).clicked(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickPosition(position);
			}
		});
		if(item != null){
			title.setText(item.title);
			aq.id(R.id.desc).text(item.description);
			// create_timestamp is read as milliseconds since the epoch, as the Date constructor
			// expects.
			aq.id(R.id.time).text(format.format(new Date(item.create_timestamp)));
			
			if(item.isread == 0){
				title.showNotify(true);
			}else{
				title.showNotify(false);
			}
		}
		
		return res;
	}

}
