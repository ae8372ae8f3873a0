/*
 * Application class that starts when the process starts. It sets up the shared libraries, the
 * image loader, push and location, and fills the static GlobalConstants from saved values, device
 * info and config properties. It then registers the push alias and tags, registers a connectivity
 * receiver and quietly logs in again with stored credentials to refresh the user fields. Public
 * fields on the single instance hold state shared across screens, such as refresh flags and the
 * last location. The location listener writes that location back into this instance and, for a
 * logged-in user, posts it to the server once.
 */
package com.drabero.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.drabero.client.bean.serverRetObj.MsbUserLoginResult;
import com.drabero.client.net.NetReceiver;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.TagUtil;
import com.drabero.client.utils.WangLog;
import com.drabero.framework.BaseApplication;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.ConfigUtil;
import com.drabero.framework.util.PackageUtil;
import com.drabero.framework.util.SharedPreferencesUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.norvelin.core.BaseLibrary;
import com.norvelin.core.common.GlobalPoolManager;
import com.norvelin.core.imagecache.TPManagerProtect;
import com.norvelin.utils.ContextProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class MainApplication extends BaseApplication {

	/**
	 * Set only in the constructor, so getInstance returns null until the framework has constructed
	 * the application.
	 */
	private static MainApplication theApp;
	final static String TAG = TagUtil.getTag(MainApplication.class);

	public static int index = 0;
	public String lat;
	public String lon;
	public String addr;
	public int money;
	public boolean isSign = false;
	public boolean myfukuan = true;
	public int currentPage = -1;
	public long exitTime = -1;
	public boolean isRefreshMe = false;
	public boolean isRefreshColleges = false;
	public boolean isRefreshFound = false;
	public boolean abc = false;

	public Map<String, Integer> supportMap = new HashMap<String, Integer>();
	/**
	 * Unlike supportMap, this map can be read and written from several threads without outside
	 * locking, but it rejects null keys and values.
	 */
	public Map<String, Integer> cgxMap = new ConcurrentHashMap<String, Integer>();
	public String id;
	public String chatIdInMessagePage = ""; // 记录当前聊天ID
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public boolean isRunedGetChatListService = false; // 记录是否通过推送开启了聊天列表服务

	/**
	 * The framework creates the Application once per process, so this publishes the instance
	 * before onCreate runs.
	 */
	public MainApplication() {
		theApp = this;
	}

	public static MainApplication getInstance() {
		return theApp;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "Start application.");
		super.onCreate();
		// Library setup runs first so the location client, image loader and push setup below start
		// with it already in place.
		init(getString(cc.solbevio.client.R.string.app_name));
		mLocationClient = new LocationClient(getApplicationContext()); // 定位SDK
		mMyLocationListener = new MyLocationListener();
		// Registering only attaches the listener; fixes arrive once the client is started.
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		initImageLoader(this); // 初始化图片加载框架
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush
		// Must run before the user id check below, which reads userid, notify_off, uschoolid,
		// schooltype and classid from GlobalConstants.
		initGlobalConstants(); // 初始化全局常量对象
		ContextProvider.initIfNotInited(this);

		WangLog.log(MainApplication.class, "GlobalConstants.userid==="
				+ GlobalConstants.userid);
		// Push is bound to an account only when a non-empty user id was restored.
		if (!(GlobalConstants.userid == null || GlobalConstants.userid
				.equals(""))) { // 初始化Jpush推送

			// With notify_off 0 the alias is the user id and the tags come from school and class;
			// for example uschoolid "12", schooltype 3 and classid "40" give the tags {"12",
			// "12_3", "40"}, and an empty school id leaves only the class tag.
			if(GlobalConstants.notify_off==0){ //接收推送
				Set<String> set = new HashSet<String>();
				if (!TextUtils.isEmpty(GlobalConstants.uschoolid)) {
					set.add(GlobalConstants.uschoolid);
					set.add(GlobalConstants.uschoolid + "_"+ GlobalConstants.schooltype);
				}
				if (!TextUtils.isEmpty(GlobalConstants.classid)) {
					set.add(GlobalConstants.classid);
				}
				JPushInterface.setAliasAndTags(this, GlobalConstants.userid,set, null);
			
			}else{//登录用户关闭通知功能
				// An empty alias with no tags clears the targeting for this device, so the user
				// gets nothing aimed by account or school.
				Set<String> set = new HashSet<String>();
				JPushInterface.setAliasAndTags(this,"", set,null);
			}
		} else {
			System.out.println("GlobalConstants.PhoneImei = "
					+ GlobalConstants.PhoneImei);
		}
		StatUtil.onCreate(this);
		GlobalConstants.Check_Net = Commons.checkNet(this);
		initNetReceiver();
		// 每次启动app更新用户信息
		updateUserInfo();
	}

	/**
	 * 初始化网络状态监听广播
	 */
	private void initNetReceiver() {
		NetReceiver netReceiver = new NetReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the application, so it lasts as long as the process.
		registerReceiver(netReceiver, mFilter);
	}

	/**
	 * 初始化图片加载框架
	 */
	public void initImageLoader(Context context) {

		// Memory cache is one eighth of the maximum heap, so a 256 MB heap gives 32 MB. Disk cache
		// is 20 MB, and LIFO order loads the images asked for most recently first. Downloads use a
		// 5 s connect and 30 s read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				// 线程池大小，这个是用在Executors.newFixedThreadPool(this.threadPoolSize)这个地方
				.threadPoolSize(20)
				.memoryCacheExtraOptions(480, 800)
				// 设置线程的优先级
				.threadPriority(8)
				// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
				.denyCacheImageMultipleSizesInMemory()
				// 设置内存缓存大小
				.memoryCache(
						new LruMemoryCache((int) (Runtime.getRuntime()
								.maxMemory() / 8)))
				.memoryCacheSize(
						(int) (Runtime.getRuntime().maxMemory() / 8))
				// 设置硬盘缓存大小
				.diskCacheSize(20 * 1024 * 1024)
				// 设置图片名的生成规则，默认是hashcode
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				// 设置图片下载和显示的工作队列排序
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				.build();
		// Must come before any image is requested through ImageLoader.
		ImageLoader.getInstance().init(config);

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Android calls onTerminate only in emulated process environments. exitApp is static so it
		// can also be called directly to shut the shared pool.
		exitApp();
	}

	public static void exitApp() {
		GlobalPoolManager.shutDownPool();
	}

	protected void init(String appName) {
		BaseLibrary.init(this, appName);
		// Both calls use the application context, so nothing here keeps an Activity alive.
		TPManagerProtect.initTPManager(getApplicationContext());
	}

	/**
	 * 设置一些全局常量
	 */
	private void initGlobalConstants() {
		GlobalConstants.loadSaved(this);
		// The match is exact and case-sensitive. On this brand the IMEI is read on a background
		// thread, so PhoneImei may still be unset when onCreate prints it.
		if (Build.BRAND.equals("Meizu")) {
			AQUtility.postAsync(new Runnable() {
				@Override
				public void run() {
					GlobalConstants.PhoneImei = SystemInfoUtil.getPhoneImei();
				}
			});
		} else {
			GlobalConstants.PhoneImei = SystemInfoUtil.getPhoneImei();
		}
		ConfigUtil config = ConfigUtil.getInstance();
		GlobalConstants.PhoneBrand = SystemInfoUtil.getBrand();
		GlobalConstants.PhoneModel = SystemInfoUtil.getModel();
		GlobalConstants.PhoneManufacturer = SystemInfoUtil.getManufacturer();
		GlobalConstants.PhoneResolution = SystemInfoUtil.getResolution();
		GlobalConstants.screenWidth = SystemInfoUtil.getWidth();
		GlobalConstants.screenHeight = SystemInfoUtil.getHeight();
		GlobalConstants.PhoneScale = getResources().getDisplayMetrics().density;
		GlobalConstants.SystemVersion = SystemInfoUtil.getVersion();
		GlobalConstants.NETWORK = Commons.getNetWork();
		GlobalConstants.ClientVersionCode = PackageUtil.getAppVersionCode()
				+ ""; // 写入程序版本号
		GlobalConstants.Sversion = "2.0";
		GlobalConstants.SERVER_IWAA = config.getProperty("SERVER_IWAA");
		GlobalConstants.ServerHxEcp = config.getProperty("SERVER_HXECP");
		GlobalConstants.ServerHtml5 = config.getProperty("SERVER_HTML5");
		GlobalConstants.WebServerUrl = config.getProperty("WEB_HXIMAGE");
		GlobalConstants.ServerVison2 = config.getProperty("SERVER_VERSION2");
		GlobalConstants.ServerVison3 = config.getProperty("SERVER_VERSION3");
		GlobalConstants.SERVER_BABY_API = config
				.getProperty("SERVER_BABY_API");
		GlobalConstants.ServerMsgAPI = config
				.getProperty("SERVER_MSGAPI");
		System.out.println("ServerVison2=" + GlobalConstants.ServerVison2);
		GlobalConstants.ServerHxImage = config.getProperty("SERVER_HXIMAGE");
		GlobalConstants.ServerHxMap_download = config
				.getProperty("SERVER_HXMAP_DOWNLOAD");
		GlobalConstants.ServerHxMap_getVersion = config
				.getProperty("SERVER_HXMAP_GETVERSION");

		GlobalConstants.ContactZhuoZhan = config
				.getProperty("CONTACTZHUOZHAN");
		GlobalConstants.ActivitySignIn = config
				.getProperty("ACTIVITYSIGNIN");
		// Config values are in hours and are turned into milliseconds: the default 10 gives
		// 60*60*10*1000 = 36,000,000 ms, and the update check default 12 gives 43,200,000 ms.
		GlobalConstants.DefaultCacheRefreshTime = 60 * 60
				* config.getNumber("DEFAULT_CACHE_REFRESH_TIME", 10L) * 1000;
		GlobalConstants.DefaultCheckUpdateTime = 60 * 60
				* config.getNumber("DEFAULT_CHECK_UPDATE_TIME", 12L) * 1000;
		// 设置 Umeng 渠道
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 for a missing key, so a build without the channel entry
			// stores "0".
			GlobalConstants.umengChannel = appInfo.metaData
					.getInt("UMENG_CHANNEL") + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println("umengChannel=="+GlobalConstants.umengChannel);
	}

	/**
	 * Logs every activity lifecycle callback under TAG. It has an effect only once passed to
	 * registerActivityLifecycleCallbacks. NewApi is suppressed because this interface is API level
	 * 14.
	 */
	@SuppressLint("NewApi")	static class ActivityLifecycleLogger
			implements
				Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity,
				Bundle savedInstanceState) {
			Log.i(TAG, "onActivityCreated(" + activity + ","
					+ savedInstanceState + ")");
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			Log.i(TAG, "onActivityDestroyed(" + activity + ")");
			
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Log.i(TAG, "onActivityPaused(" + activity + ")");
			
		}

		@Override
		public void onActivityResumed(Activity activity) {
			Log.i(TAG, "onActivityResumed(" + activity + ")");
			
		}
		@Override
		public void onActivitySaveInstanceState(Activity activity,
				Bundle outState) {
			Log.i(TAG, "onActivitySaveInstanceState(" + activity + ","
					+ outState + ")");
			
		}


		@Override
		public void onActivityStarted(Activity activity) {
			Log.i(TAG, "onActivityStarted(" + activity + ")");
			
		}

		@Override
		public void onActivityStopped(Activity activity) {
			Log.i(TAG, "onActivityStopped(" + activity + ")");
			
		}
	}

	/**
	 * 用户信息最新查询
	 */
	private void updateUserInfo() {
		// Stored credentials; if either one is empty, no request is sent and the saved user fields
		// stay as they are.
		String one = SharedPreferencesUtil.getString("runtime", "uu_one", "");
		String two = SharedPreferencesUtil.getString("runtime", "uu_two", "");
		if(TextUtils.isEmpty(one)||TextUtils.isEmpty(two)){
			return;
		}
		IwaaApi.login(one, two)
				.callback(new AjaxCallback<MsbUserLoginResult>() {
					@Override
					public void callback(String url, MsbUserLoginResult object,
							AjaxStatus status) {
						// A null result or a non-zero status leaves both GlobalConstants and the
						// saved values unchanged.
						if (object != null && object.status == 0) {
							GlobalConstants.userid = object.userid;
							GlobalConstants.usertype = object.usertype;
							GlobalConstants.icon = object.icon;
							GlobalConstants.school = object.school;
							GlobalConstants.grade = object.grade;
							// A missing local block yields empty province and city, both in memory
							// and in storage.
							GlobalConstants.province = object.local == null ? ""
									: object.local.province;
							GlobalConstants.city = object.local == null ? ""
									: object.local.city;
							GlobalConstants.usercateid = object.cateid;
							GlobalConstants.ischeck = object.ischeck;
							GlobalConstants.nickname = object.nickname;
							GlobalConstants.schooltype = object.schooltype;
							GlobalConstants.uschoolid = object.uschoolid;
							GlobalConstants.schoolname = object.schoolname;
							GlobalConstants.classid = object.classid;
							GlobalConstants.classname = object.classname;
							// Every field copied into GlobalConstants above is persisted here, so
							// the next start's loadSaved sees the refreshed account.
							SharedPreferences.Editor editor = AQUtility
									.getContext().getSharedPreferences(
											"runtime", Context.MODE_PRIVATE)
									.edit();
							editor.putString("userid", GlobalConstants.userid);
							editor.putInt("usertype", GlobalConstants.usertype);
							editor.putString("usericon", object.icon);
							editor.putString("nickname", object.nickname);
							editor.putString("school", object.school);
							editor.putInt("schooltype", object.schooltype);
							editor.putString("uschoolid", object.uschoolid);
							editor.putString("schoolname", object.schoolname);
							editor.putString("classid", object.classid);
							editor.putString("classname", object.classname);
							editor.putString("grade", object.grade);
							editor.putBoolean("ischeck", object.ischeck);
							editor.putString("province",
									object.local == null ? ""
											: object.local.province);
							editor.putString("city", object.local == null ? ""
									: object.local.city);
							editor.putInt("usercateid", object.cateid);
							// commit writes synchronously and returns only after the data is
							// stored, unlike apply.
							editor.commit();
						}
					}
				}).execute(new AQuery(this), -1L);
	}

	/**
	 * 实现实时位置回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// Values are turned into text by concatenation, so they are checked below before use.
			MainApplication.this.lat = location.getLatitude() + "";
			MainApplication.this.lon = location.getLongitude() + "";
			MainApplication.this.addr = location.getAddrStr() + "";
			// Needs a leading digit followed by digits or dots: "39.91" passes, but "-33.86" or an
			// exponent form such as "1.0E-5" fails and becomes the marker "aa".
			Pattern pattern = Pattern.compile("\\d[\\d\\.]*");

			if (!pattern.matcher(lat).matches()) {
				MainApplication.this.lat = "aa";
			}
			if (!pattern.matcher(lon).matches()) {
				MainApplication.this.lon = "aa";
			}
			System.out.println("location.getLocType()" + (location.getLocType() == BDLocation.TypeNetWorkLocation)
					+ "lat+lon" + lat + ":::" + lon);
			System.out.println("location.getLatitude()=="
					+ location.getLatitude() + "\n===location.getLongitude()=="
					+ location.getLongitude() + "\n===location.getAddrStr()=="
					+ location.getAddrStr());
			if (lat == null || "".equals(lat)) {
				return;
			}
			// 只取一次位置
			mLocationClient.stop();
			// 更新用户位置信息
			if ("aa".equals(lon))
				lon = "";
			if ("aa".equals(lat))
				lat = "";
			// The server is updated only for a logged-in user with both coordinates numeric.
			if (TextUtils.isEmpty(GlobalConstants.userid) || "".equals(lat)
					|| "".equals(lon))
				return;
			// Longitude goes first here. The response is not read, because no callback is
			// attached.
			BaseProtocol<MsbUserLoginResult> updateRequest = DrabeRoApi
					.updateUserLocation(lon, lat);
			updateRequest.execute(new AQuery(MainApplication.getInstance()),
					-1L);
		}
	}
}
