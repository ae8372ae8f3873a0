/*
 * Shows an about page: onCreate binds six rows to this activity's onClick and labels the upgrade
 * row with the installed version name. onClick sends rows l3 to l6 to a web page, a manual update
 * check, NotifyModifySActivity and the feedback screen. The header's cancel action finishes the
 * page, and onResume and onPause report the page to StatUtil in pairs.
 */
package com.drabero.client.activity.me;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.NotifyModifySActivity;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.utils.StatUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 关于页面
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	AQuery aq;
	TextView versionTv;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.about_msb);
		versionTv = (TextView) findViewById(R.id.version_tv);
		aq = new AQuery(this);
		initHander(true, "", 0, cancelListener, "关于艾瓦", 0, null, "", 0, null);
		// Rows l1 and l2 are registered too, but onClick has no case for them, so taps on them
		// fall to default and do nothing.
		aq.id(R.id.l1).clicked(this);
		aq.id(R.id.l2).clicked(this);
		aq.id(R.id.l3).clicked(this);
		aq.id(R.id.l4).clicked(this);
		aq.id(R.id.l5).clicked(this);
		aq.id(R.id.l6).clicked(this);
		// If reading the package info fails, getVersionName returns an empty string and the label
		// ends in empty parentheses.
		versionTv.setText("升级新版本" + "(" + getVersionName() + ")");
	}

	/**
	 * 获取应用的版本名
	 * 
	 * @return
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			PackageManager packageManager = getPackageManager();
			// Flags 0 asks only for the basic package info, which already carries versionName.
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;

	}

	/**
	 * 取消的监听器
	 */
	public View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.l3:
			Intent intent = new Intent(this, WebViewActivity.class);
			// These extra keys are what WebViewActivity receives; renaming one here changes what
			// that screen gets.
			intent.putExtra("weburl", "http://m.client.example");
			intent.putExtra("isFormFav", true);
			intent.putExtra("title", "艾瓦");
			intent.putExtra("jump_source", 4);
			intent.putExtra("noshare", false);
			startActivity(intent);
			break;

		case R.id.l4:
			checkVersion();
			break;
		case R.id.l5:
			Intent i = new Intent();
			i.setClass(this, NotifyModifySActivity.class);
			startActivity(i);
			break;
		case R.id.l6:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			agent.sync();
			break;
		default:
			break;
		}

	}

	/**
	 * 检查版本
	 */
	private void checkVersion() {
		UmengUpdateAgent.setDefault();
		// forceUpdate starts an on-demand check and the listener registered next receives its
		// result: status 0 opens the update dialog, 1 shows a no-update toast, and any other
		// status is ignored without feedback.
		UmengUpdateAgent.forceUpdate(AboutActivity.this);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(AboutActivity.this,
							updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(AboutActivity.this, "没有更新", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatUtil.onPause(this);
	}
}
