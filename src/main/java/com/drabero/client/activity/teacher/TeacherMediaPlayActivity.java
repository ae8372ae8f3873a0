/*
 * Plays a video whose address comes from a work detail request. The id extra goes to
 * DrabeRoVison2Api.workDetail, and the returned url is set on a VideoView with platform media
 * controls, then started. A loading dialog covers the wait. A returned title, when present,
 * replaces the default 视频 heading. Playback stops when the activity is destroyed.
 */
package com.drabero.client.activity.teacher;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.TeacherWorkDetailResult;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import android.widget.Toast;

/**
 * Plays a video work: the work id ("id") is looked up with work/detail, whose url is the video.
 */
public class TeacherMediaPlayActivity extends BaseActivity {
	private VideoView videoView;
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.teacher_media_play);
		initHander(true, "", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, "视频", 0, null, "", 0, null);
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		loadingDialog = (LoadingDialog) findViewById(R.id.loadingDialog);
		loadingDialog.show();

		BaseProtocol<TeacherWorkDetailResult> request = DrabeRoVison2Api.workDetail(getIntent().getStringExtra("id"));
		request.callback(new AjaxCallback<TeacherWorkDetailResult>() {
			@Override
			public void callback(String url, TeacherWorkDetailResult object, AjaxStatus status) {
				// The dialog is dismissed on every outcome, success or failure.
				loadingDialog.cancel();
				// A null result, a nonzero status or an empty url leaves the screen without video.
				// The toast says the device is offline when there is no network, otherwise shows
				// the server's msg when one is given.
				if (object == null || object.status != 0 || TextUtils.isEmpty(object.url)) {
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					} else if (object != null && object.msg != null) {
						CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
					}
					return;
				}
				if (!TextUtils.isEmpty(object.title)) {
					setCenterTitle(object.title);
				}
				videoView.setVideoURI(Uri.parse(object.url));
				videoView.start();
			}
		});
		request.execute(new AQuery(this), -1L);
	}

	@Override
	protected void onDestroy() {
		// Playback is stopped before the view is torn down, so the player is released with the
		// screen.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
