package com.drabero.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.SUserLoginActivity;
import cn.jpush.android.api.JPushInterface;

import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.activity.image.PageOneNewActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.activity.main.StudentActivity;
import com.drabero.client.activity.main.TeacherActivity;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.push.model.PushMessage;
import com.drabero.framework.util.CommonUtil;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import android.widget.Toast;

public class Commons {

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static boolean checkNet(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The "network" header: "wifi", "mobile" or "none". */
	public static String getNetWork() {
		NetworkInfo info = ((ConnectivityManager) MainApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() ? (info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile") : "none";
	}

	/** The headers every request of the app carries, for pages loaded in a WebView. */
	public static Map<String, String> getWebViewHeader() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sversion", GlobalConstants.Sversion);
		map.put("cversion", GlobalConstants.ClientVersionCode);
		map.put("imei", GlobalConstants.PhoneImei);
		map.put("platform", "1");
		map.put("opertaion", GlobalConstants.SystemVersion);
		map.put("deviceid", GlobalConstants.PhoneModel);
		map.put("network", GlobalConstants.NETWORK);
		map.put("userid", GlobalConstants.userid);
		map.put("channel", GlobalConstants.umengChannel);
		return map;
	}

	/** Decodes the %-escapes of a link (UTF-8) into text; the link itself when it can't. */
	public static String utf8Togb2312(String url) {
		try {
			return URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			return url;
		}
	}

	/** An image path without the "!style" suffix that image URLs are given. */
	public static String getFixUrl(String url) {
		if (url == null || url.indexOf('!') < 0) {
			return url;
		}
		return url.substring(0, url.indexOf('!'));
	}

	/**
	 * The file of a voice answer recorded here: the local id of a recording is its file name
	 * without ".spx", which is questid + time when recorded, so ("", id) finds it again.
	 */
	public static String getRecordPathCGX(String questid, String id) {
		File dir = new File(MainApplication.getInstance().getFilesDir(), "record");
		dir.mkdirs();
		return dir.getPath() + "/" + questid + id + ".spx";
	}

	/** Where a voice answer of the server (by its audio id) is kept once played or uploaded. */
	public static String getCacheRecordPath(String audioid) {
		File dir = new File(MainApplication.getInstance().getCacheDir(), "audio");
		dir.mkdirs();
		return dir.getPath() + "/" + audioid + ".spx";
	}

	/** Whether id is the logged-in user's; tip says so in a toast. */
	public static boolean isSelf(String id, boolean tip) {
		boolean self = !TextUtils.isEmpty(id) && id.equals(GlobalConstants.userid);
		if (self && tip) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "这是你自己哦");
		}
		return self;
	}

	/** Shows the verified mark of a checked user. */
	public static void showIcon(UserMsb user, ImageView iv) {
		iv.setVisibility(user != null && user.ischeck ? View.VISIBLE : View.GONE);
	}

	public static void setUnReadCount(TextView tv, int count) {
		if (count > 0) {
			tv.setText(count < 100 ? String.valueOf(count) : "99+");
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/** meters as "800m" or "1.2km" */
	public static String formatDistance(double distance) {
		if (distance < 1000) {
			return (int) distance + "m";
		}
		return String.format("%.1fkm", distance / 1000);
	}

	private static long toMillis(String timestamp) {
		long t = Long.parseLong(timestamp.trim());
		// the server sends seconds, the app keeps milliseconds
		return t < 100000000000L ? t * 1000 : t;
	}

	/** How long ago: 刚刚, 5分钟前, 3小时前, 2天前, then the date. "" for no time. */
	public static String getShowdate(String timestamp) {
		if (TextUtils.isEmpty(timestamp)) {
			return "";
		}
		long time = toMillis(timestamp);
		long ago = (System.currentTimeMillis() - time) / 60000;
		if (ago < 1) {
			return "刚刚";
		} else if (ago < 60) {
			return ago + "分钟前";
		} else if (ago < 60 * 24) {
			return ago / 60 + "小时前";
		} else if (ago < 60 * 24 * 7) {
			return ago / (60 * 24) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** Chat style: 14:05 today, 昨天 14:05, else 03-02 14:05. "" for no time. */
	public static String getImShowdate(String timestamp) {
		if (TextUtils.isEmpty(timestamp)) {
			return "";
		}
		Date date = new Date(toMillis(timestamp));
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		String hm = new SimpleDateFormat("HH:mm").format(date);
		if (!date.before(day.getTime())) {
			return hm;
		}
		day.add(Calendar.DAY_OF_MONTH, -1);
		if (!date.before(day.getTime())) {
			return "昨天 " + hm;
		}
		return new SimpleDateFormat("MM-dd HH:mm").format(date);
	}

	public static void gotoLoginActivity(Activity activity) {
		activity.startActivity(new Intent(activity, SUserLoginActivity.class));
		activity.overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);
	}

	/**
	 * Opens a user's profile (type 1 student, 2 teacher) from anywhere, as
	 * BaseActivity.startUserBrowserActivity does.
	 */
	public static void startUserBrowserActivity(String userid, int type, int cateid) {
		Intent i = new Intent();
		i.putExtra("other_user_id", userid);
		i.putExtra("other_user_type", type);
		if (type == 2) {
			i.putExtra("cateid", cateid);
			i.setClass(MainApplication.getInstance(), TeacherActivity.class);
		} else if (type == 1) {
			i.setClass(MainApplication.getInstance(), StudentActivity.class);
		} else {
			return;
		}
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainApplication.getInstance().startActivity(i);
	}

	/** Opens what a notice points at, by its push type, as opening the push would. */
	public static void gotoPushActivity(Context context, PushMessage extra) {
		if (extra == null) {
			return;
		}
		if (extra.pushtype == 1 || extra.pushtype == 101 || extra.pushtype == 7) {
			Intent intent = new Intent(context, extra.pushtype == 7 ? PageOneNewActivity.class
					: AnswerNewActivity.class);
			intent.putExtra("questid", extra.id);
			context.startActivity(intent);
		} else if (extra.pushtype == 6) {
			startUserBrowserActivity(extra.id, extra.usertype, extra.cateid);
		} else if (extra.pushtype == 12) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("weburl", extra.url);
			intent.putExtra("title", extra.title);
			intent.putExtra("noshare", false);
			context.startActivity(intent);
		}
	}

	/** Makes userid the push alias, with the school and class tags, unless pushes are off. */
	public static void setJPushAlias(String userid) {
		Set<String> tags = new HashSet<String>();
		if (GlobalConstants.notify_off != 0) {
			JPushInterface.setAliasAndTags(MainApplication.getInstance(), "", tags, null);
			return;
		}
		if (!TextUtils.isEmpty(GlobalConstants.uschoolid)) {
			tags.add(GlobalConstants.uschoolid);
			tags.add(GlobalConstants.uschoolid + "_" + GlobalConstants.schooltype);
		}
		if (!TextUtils.isEmpty(GlobalConstants.classid)) {
			tags.add(GlobalConstants.classid);
		}
		JPushInterface.setAliasAndTags(MainApplication.getInstance(), userid, tags, null);
	}
}
