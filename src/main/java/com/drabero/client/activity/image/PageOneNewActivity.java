/*
 * Shows the pictures of one post, fetched by the questid extra through
 * IwaaApi.getPaitDetailResult, in a full-screen pager on black. Only the first entry of the
 * returned paintlist is used. Its comment and like counts fill the info line, and its images feed
 * the pager, with a page label updated on each swipe. Back goes through doPushBackPressed when the
 * screen was opened with isPush.
 */
package com.drabero.client.activity.image;

import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.PaintMsb;
import com.drabero.client.bean.serverRetObj.v3.PaintDetailResult;
import com.drabero.client.bigimage.PageAdapterNew;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.view.photoview.HackyViewPager;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import android.widget.Toast;

/**
 * The pictures of one post (questid, from a push), paged as PageScrollNewActivity pages a post.
 */
public class PageOneNewActivity extends BaseActivity {
	private AQuery aq;
	private HackyViewPager gallery;
	private boolean isPush;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigimg_main_new);
		aq = new AQuery(this);
		gallery = (HackyViewPager) findViewById(R.id.gallery1);
		isPush = getIntent().getBooleanExtra("isPush", false);

		// The layout has several bars; only the common bottom bar stays, and the head and the
		// other bottom bar are hidden.
		aq.id(R.id.bottomcommon).visible();
		aq.id(R.id.head).gone();
		aq.id(R.id.bottom).gone();
		aq.id(R.id.ll).backgroundColor(0xFF000000);
		aq.id(R.id.back).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		BaseProtocol<PaintDetailResult> request = IwaaApi.getPaitDetailResult(
				getIntent().getStringExtra("questid"), 1);
		request.callback(new AjaxCallback<PaintDetailResult>() {
			@Override
			public void callback(String url, PaintDetailResult object, AjaxStatus status) {
				// A nonzero status or any missing link in the chain ends here. The toast says the
				// network is down when it is, otherwise shows the server's msg if one came,
				// otherwise nothing is shown.
				if (object == null || object.status != 0 || object.paintlist == null
						|| object.paintlist.isEmpty() || object.paintlist.get(0).paint == null) {
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					} else if (object != null && object.msg != null) {
						CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
					}
					return;
				}
				showPaint(object.paintlist.get(0).paint);
			}
		});
		request.execute(aq, -1L);
	}

	private void showPaint(final PaintMsb paint) {
		aq.id(R.id.other_info).text("评论:" + paint.allcount + " 赞:" + paint.supportcount);
		// Without images the counts still show, but the pager stays empty and gets no page label.
		if (paint.imgs == null) {
			return;
		}
		gallery.setAdapter(new PageAdapterNew(this, null, null, paint.imgs));
		gallery.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position, paint.imgs.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		showPage(0, paint.imgs.size());
	}

	private void showPage(int position, int size) {
		// A single picture shows the 查看大图 label; otherwise the label is a 1-based counter, so
		// position 2 of 5 reads 3/5.
		aq.id(R.id.page).text(size == 1 ? "查看大图" : (position + 1) + "/" + size);
	}

	@Override
	public void onBackPressed() {
		if (isPush) {
			doPushBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
