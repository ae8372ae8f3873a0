/*
 * Builds a discovery screen with two fixed tiles that open other screens, plus a list of rows
 * loaded from IwaaApi.foundinit. The view is built and wired first, and then getCount requests the
 * rows. Its callback rebuilds the container with one inflated row per item, and each row opens
 * WebViewActivity on its URL. A null result, a nonzero status or an empty item list leaves the
 * container as it was.
 */
package cc.solbevio.client.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.SSquareActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.activity.found.ThemeRelatedActivity;
import com.drabero.client.bean.serverRetObj.FoundItem;
import com.drabero.client.bean.serverRetObj.FoundResult;
import com.drabero.client.fragment.BaseFragment;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.imageutils.ImageLoaderMsb;

public class SFoundFragment extends BaseFragment implements View.OnClickListener {

	private AQuery aq;

	private BaseProtocol<FoundResult> requst;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView and mContext are inherited from BaseFragment, and the row code below uses both.
		mView = inflater.inflate(R.layout.found_main, container, false);
		aq = new AQuery(getActivity(), mView);
		initDisplay();
		getCount();
		return mView;
	}

	@Override
	protected void initDisplay() {
		aq.id(R.id.rl_square).clicked(this);
		aq.id(R.id.rl_theme).clicked(this);
		initHander(false, "", 0, null, "发现", 0, null, "", 0, null);

	}

	public void getCount() {
		requst = IwaaApi.foundinit();
		requst.callback(new AjaxCallback<FoundResult>() {
			@Override
			public void callback(String url, FoundResult object,
					AjaxStatus status) {
				if (object == null) {
					return;
				}
				if (object.status != 0) {
					return;
				}
				// Rows are rebuilt only when the server returns at least one item, so existing
				// rows stay if the list is empty.
				if (object.add != null && object.add.size() > 0) {
					LinearLayout ll_container = (LinearLayout) aq.id(
							R.id.ll_container).getView();
					AQuery aquery = new AQuery(getActivity(), ll_container);
					// The old rows are cleared first, so repeated calls to getCount do not
					// duplicate the list.
					if (ll_container.getChildCount() > 0) {
						ll_container.removeAllViews();
					}

					for (int i = 0; i < object.add.size(); i++) {
						// The item is final because the anonymous click listener captures it.
						final FoundItem eachitem = object.add.get(i);
						View item = View.inflate(mContext, R.layout.found_item,
								null);
						// recycle points this AQuery at the new row, so the following id lookups
						// find views inside that row and not in the container.
						aquery.recycle(item);
						aquery.id(R.id.tv_title)
								.text(eachitem.name == null ? ""
										: eachitem.name);
						// With no icon URL the row gets a fixed default image. Otherwise the image
						// is loaded from the URL, with img_bg passed along.
						if (TextUtils.isEmpty(eachitem.icon)) {
							aquery.id(R.id.iv_pic).image(
									R.drawable.default_student_icon);
						} else {
							ImageLoaderMsb.getInstance().loadImage(
									eachitem.icon,
									aquery.id(R.id.iv_pic).getImageView(),
									R.drawable.img_bg);
						}

						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent util = new Intent();
								util.setClass(mContext, WebViewActivity.class);
								// WebViewActivity gets the item URL and name under the keys weburl
								// and title. noshare is set to false.
								util.putExtra("weburl", eachitem.url);
								util.putExtra("title", eachitem.name);
								util.putExtra("noshare", false);
								getActivity().startActivity(util);
							}
						});

						ll_container.addView(item);
					}
				}
			}
		});
		requst.execute(aq, -1);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_square:
			Intent square = new Intent(getActivity(), SSquareActivity.class);
			startActivity(square);

			break;
		case R.id.rl_theme:
			Intent theme = new Intent(getActivity(),
					ThemeRelatedActivity.class);
			startActivity(theme);
			break;
		default:
			break;
		}

	}
};
