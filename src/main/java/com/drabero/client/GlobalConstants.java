package com.drabero.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabero.client.bean.serverRetObj.FirstItemSaiTag;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.bean.serverRetObj.SubscribeMsb;
import com.drabero.client.cache.CachePathType;
import com.drabero.client.cache.SourceCacheImpl;
import com.drabero.client.event.SaixuanEvent;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide state: device and server settings (filled by MainApplication), the logged-in user
 * (usertype 0 = guest, 1 = student side, 2 = teacher side), and the state the circle tabs share.
 */
public class GlobalConstants {

	// device, client and request header values
	public static String PhoneImei, PhoneBrand, PhoneModel, PhoneManufacturer, PhoneResolution;
	public static String SystemVersion, Sversion, ClientVersionCode, umengChannel;
	public static float PhoneScale;
	public static int screenWidth, screenHeight;
	public static String NETWORK = "";
	public static boolean Check_Net;

	// server roots, each ending with "/"
	public static String SERVER_IWAA, ServerHxEcp, ServerHtml5, WebServerUrl, ServerVison2, ServerVison3;
	public static String SERVER_BABY_API, ServerHxImage, ServerMsgAPI, ServerHxMap_download, ServerHxMap_getVersion;
	public static String ContactZhuoZhan, ActivitySignIn;
	public static long DefaultCacheRefreshTime, DefaultCheckUpdateTime;

	// the logged-in user
	public static String userid = "", icon = "", nickname = "", number = "";
	public static String school = "", grade = "", province = "", city = "", profession = "", studio = "";
	public static String uschoolid = "", schoolname = "", classid = "", classname = "";
	public static String inviteCode = "";
	public static int usertype, schooltype, usercateid, gender;
	public static boolean ischeck;
	/** 0 = pushes on, 1 = off (NotifyModifySActivity) */
	public static int notify_off;
	/** the version code of the last start, to tell the first start of a new version */
	public static int versionCode;
	public static boolean isFirstVersion;
	public static int unReadCount, urprivatemessage;

	// initinfo
	public static List<ProblemTag> taglist;
	public static List<FirstItemSaiTag> firstItemSaiTaglist;

	// circle tabs: the tab key shown now (0..9, as SaiPopupWindow.initData), key -> title, the
	// filter chosen per key, the title shown per tab, and whether each tab has loaded
	public static int titleBar;
	public static Map<Integer, String> titlesMap = new HashMap<Integer, String>();
	public static Map<Integer, SaixuanEvent> saixunMap = new HashMap<Integer, SaixuanEvent>();
	public static Map<String, String> titles_Shows = new HashMap<String, String>();
	public static Map<String, Boolean> fragmentsIfShow = new HashMap<String, Boolean>();
	static {
		for (String title : new String[] { "全部", "学习圈", "老师圈", "动漫圈", "娱乐圈", "精华圈",
				"朋友圈", "省份圈", "年级圈" }) {
			fragmentsIfShow.put(title, false);
		}
	}

	private static Set<String> subscribes = new HashSet<String>();

	/**
	 * Reads back what the login, register and profile screens saved in the "runtime" preferences,
	 * so a user who logged in stays logged in after a restart.
	 */
	public static void loadSaved(Context context) {
		SharedPreferences sp = context.getSharedPreferences("runtime", Context.MODE_PRIVATE);
		userid = sp.getString("userid", "");
		usertype = sp.getInt("usertype", 0);
		icon = sp.getString("usericon", "");
		nickname = sp.getString("nickname", "");
		number = sp.getString("userphone", "");
		gender = sp.getInt("gender", 0);
		school = sp.getString("school", "");
		grade = sp.getString("grade", "");
		province = sp.getString("province", "");
		city = sp.getString("city", "");
		profession = sp.getString("profession", "");
		studio = sp.getString("studio", "");
		usercateid = sp.getInt("usercateid", 0);
		ischeck = sp.getBoolean("ischeck", false);
		schooltype = sp.getInt("schooltype", 0);
		uschoolid = sp.getString("uschoolid", "");
		schoolname = sp.getString("schoolname", "");
		classid = sp.getString("classid", "");
		classname = sp.getString("classname", "");
		inviteCode = sp.getString("inviteCode", "");
		notify_off = sp.getInt("NOTIFY", 0);
		versionCode = sp.getInt("versionCode", 0);
	}

	/**
	 * The question tags of the last initinfo, read back from the cache when this run has not
	 * fetched them; never null.
	 */
	public static List<ProblemTag> getTaglist() {
		if (taglist == null || taglist.isEmpty()) {
			taglist = SourceCacheImpl.getInstance().getSource("taglist",
					new TypeToken<ArrayList<ProblemTag>>() {}.getType(), CachePathType.DATAFILE);
			if (taglist == null) {
				taglist = new ArrayList<ProblemTag>();
			}
		}
		return taglist;
	}

	/** The filter tag groups of the last initinfo; null when none were ever fetched. */
	public static List<FirstItemSaiTag> getFirstItemSaiTaglist() {
		if (firstItemSaiTaglist == null) {
			firstItemSaiTaglist = SourceCacheImpl.getInstance().getSource("firstitemsaitaglist",
					new TypeToken<ArrayList<FirstItemSaiTag>>() {}.getType(), CachePathType.DATAFILE);
		}
		return firstItemSaiTaglist;
	}

	/** Replaces the set of subscribed colleges with the server's list. */
	public static void handlerSubscribeList(List<SubscribeMsb> list) {
		subscribes.clear();
		if (list != null) {
			for (SubscribeMsb msb : list) {
				subscribes.add(msb.schoolid);
			}
		}
	}

	public static boolean hasSubscribe(String id) {
		return subscribes.contains(id);
	}

	public static void addSubscribe(String id) {
		subscribes.add(id);
	}

	public static void removeSubscribe(String id) {
		subscribes.remove(id);
	}
}
