/*
 * Splash screen that runs several start-up jobs at once and then hands over to the next screen. A
 * background thread configures and starts the shared location client, and a timer posts message 1
 * to handler after TIME ms, which stops location and cancels the timer. onCreate also compares the
 * installed version code with GlobalConstants.versionCode and requests init info, whose callback
 * fills and caches the global tag lists. After startupPauseTime ms it opens MainActivity, or
 * GuideActivity when isFirstStart is set. A changed version code sets isFirstStart, so the guide
 * appears once after each upgrade.
 */
package com.drabero.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.bean.serverRetObj.ProblemTagResult;
import com.drabero.client.bean.serverRetObj.v2.InvitecodeResult;
import com.drabero.client.cache.CachePathType;
import com.drabero.client.cache.SourceCacheImpl;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.utils.StatUtil;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.SharedPreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class StartupActivity extends Activity {
	private AQuery aq;
	private BaseProtocol<ProblemTagResult> initinfoRequest;
	private BaseProtocol<InvitecodeResult> inviteCodeRequest;
	private LocationClient mLocationClient;

	/**
	 * Milliseconds the location client may run before the timer stops it.
	 */
	private int TIME = 10000;
	Timer timer = new Timer();
	/**
	 * Only posts a message, so the stop itself runs on the handler's thread and not on the timer's
	 * thread.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages on the
	 * main looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mLocationClient != null) {
					System.out.println("==startup===mLocationClient===stop====");
					StatUtil.onEvent(getApplicationContext(), "local_error");
					mLocationClient.stop();
					// Cancelling and nulling timer and task on the first stop ends the 1000 ms
					// repeats that schedule() would otherwise keep sending.
					if (timer != null) {
						timer.cancel();// 将原任务从队列中移除
					}
					
					if (task != null) {
						task.cancel();
					}
					timer = null;
					task = null;
				}
			}
			super.handleMessage(msg);
		}
	};

	public static boolean mapCopyOk = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup_layout);
		mLocationClient = MainApplication.getInstance().mLocationClient;

		// InitLocation must run before start() so the options apply, and the timeout is scheduled
		// only after location has started.
		new Thread() {
			public void run() {
				InitLocation();
				mLocationClient.start();
				// 超时未停止定位时由 handler 停止
				timer.schedule(task, TIME, 1000);
			};
		}.start();

		// -1 means the package lookup failed; isFirstVersion is then left as it was.
		if (getVersionCode() != -1) {
			if (getVersionCode() != GlobalConstants.versionCode) {
				GlobalConstants.isFirstVersion = true;
				GlobalConstants.versionCode = getVersionCode();
				SharedPreferencesUtil.setInt("runtime", "versionCode",
						getVersionCode());
				// Writes isFirstStart through the platform editor with commit(), which writes
				// synchronously, so the delayed runnable reads true and routes to the guide.
				SharedPreferences.Editor editor = AQUtility.getContext()
						.getSharedPreferences("runtime", Context.MODE_PRIVATE)
						.edit();
				editor.putBoolean("isFirstStart", true);
				editor.commit();
			} else {
				GlobalConstants.isFirstVersion = false;
			}
		}
		// aq must exist before trendsMarginLayout and initinfo, which both use it.
		aq = new AQuery(this);
		trendsMarginLayout();
		initinfo();
		// MainActivity (GuideActivity once on a first start) opens after startupPauseTime ms whether
		// or not initinfo has answered; the push flag and target page from the launching intent are
		// passed on.
		AQUtility.postDelayed(new Runnable() {
			public void run() {
				Intent localIntent = new Intent(StartupActivity.this,
						MainActivity.class);
				// Defaults to true, so a first install also shows the guide. The flag is cleared
				// at once, so later launches go to MainActivity until the version changes.
				if (SharedPreferencesUtil.getBoolean("runtime",
						"isFirstStart", true)) {
					SharedPreferencesUtil.setBoolean("runtime", "isFirstStart", false);
					localIntent.setClass(StartupActivity.this, GuideActivity.class);
				}

				boolean isPush = getIntent().getBooleanExtra("isPush",
						false);
				int toPage = getIntent().getIntExtra("toPage", 0);
				localIntent.putExtra("isPush", isPush);
				localIntent.putExtra("toPage", toPage);

				startActivity(localIntent);
				overridePendingTransition(R.anim.activity_in_fade,
						R.anim.activity_out_fade);
			}
		}, getResources().getInteger(R.integer.startupPauseTime));

	}

	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * Returns the installed versionCode, or -1 when the lookup throws.
	 */
	private int getVersionCode() {
		int versionCode = -1;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Requests an invite code only for a user with a non-empty userid who has none yet. A reply
	 * with status 0 and a code stores that code in the runtime preferences and in GlobalConstants.
	 */
	private void getInviteCode() {
		System.out.println("GlobalConstants.inviteCode="
				+ GlobalConstants.inviteCode);
		if (GlobalConstants.userid != null
				&& !(GlobalConstants.userid.equals(""))) {
			if (GlobalConstants.inviteCode == null
					|| "".equals(GlobalConstants.inviteCode)) {
				inviteCodeRequest = DrabeRoVison2Api.inviteCode();
				inviteCodeRequest
						.callback(new AjaxCallback<InvitecodeResult>() {
							@Override
							public void callback(String url,
									InvitecodeResult object, AjaxStatus status) {
								if (this == null || object == null)
									return;
								if (object.invitecode != null
										&& object.status == 0) {
									SharedPreferencesUtil
											.setString("runtime",
													"inviteCode",
													object.invitecode);
									GlobalConstants.inviteCode = object.invitecode;
									System.out
											.println("2222GlobalConstants.inviteCode="
													+ GlobalConstants.inviteCode);
								}
							}
						});
				inviteCodeRequest.execute(aq, -1L);
			}
		}
	}

	/**
	 * Fetches init info. The callback ignores a null reply or a non-zero status; otherwise it sets
	 * myfukuan on the application and, when questypes is non-empty, replaces the global tag list
	 * and caches it as "taglist".
	 */
	public void initinfo() {
		initinfoRequest = IwaaApi.initinfo();
		initinfoRequest.callback(new AjaxCallback<ProblemTagResult>() {
			@Override
			public void callback(String url, ProblemTagResult object,
					AjaxStatus status) {
				if (this == null || object == null || object.status != 0)
					return;
				MainApplication.getInstance().myfukuan = object.myfukuan;
				System.out.println("initinfo-----ProblemTagResult=" + object);
				if (object != null && object.questypes != null
						&& object.questypes.size() > 0) {
					GlobalConstants.taglist = object.questypes;
					SourceCacheImpl.getInstance().addSource(
							"taglist",
							GlobalConstants.taglist, CachePathType.DATAFILE);
					// tabs are checked only inside the questypes branch, so a reply with empty
					// questypes leaves firstItemSaiTaglist unchanged even when tabs are present.
					if (object.tabs != null && object.tabs.size()>0) {
						GlobalConstants.firstItemSaiTaglist = object.tabs;
						SourceCacheImpl.getInstance().addSource(
								"firstitemsaitaglist",
								GlobalConstants.firstItemSaiTaglist, CachePathType.DATAFILE);
					}
				}
			}

		});
		initinfoRequest.execute(aq, -1L);
	}

	/**
	 * Scales the logo to half the screen width while keeping its aspect ratio.
	 */
	public void trendsMarginLayout() {
		ImageView v = aq.id(R.id.startup_logo).getImageView();
		RelativeLayout.LayoutParams startup_logo = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		Log.i("jindan1", startup_logo.width + "======" + GlobalConstants.screenWidth / 2 + "====" + startup_logo.height);

		// Uses the original width, so it must run before width is reassigned; multiplying first
		// limits integer truncation. E.g. a 200x100 logo on a 1080-wide screen gets height
		// 100*1080/400 = 270 and width 540.
		startup_logo.height = startup_logo.height * GlobalConstants.screenWidth / (startup_logo.width * 2);
		startup_logo.width = GlobalConstants.screenWidth / 2;
		v.setLayoutParams(startup_logo);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatUtil.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 坐标系类型 gcj02
		// With a 1000 ms span the client keeps repeating requests, so the handler's timeout stop
		// is what ends them.
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		option.setTimeOut(15000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onDestroy() {
		System.out.println("====StartupActivity===onDestroy===");
		super.onDestroy();
	}
}
