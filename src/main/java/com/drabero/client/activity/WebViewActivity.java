/*
 * Shows one web page in a WebView, turns custom link schemes into native screens, and exposes this
 * activity to page script as "jsInterface" so a page can ask for user data, server requests,
 * navigation, a new title or menu visibility. onCreate reads the launch extras, sets up the
 * WebView and header bar, and loads the start URL with a version header. MyWebViewClient records
 * the page being loaded in pageUrl, and invokeMethod acts only while that page's host matches the
 * start URL's host. Each reply to the page is sent by loading "javascript:callbacks(...)" into the
 * same WebView on the UI thread; callbackFailed sends the status -1 reply.
 */
package com.drabero.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.SUserLoginActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.found.ThemeDetailListActivity;
import com.drabero.client.activity.found.ThemeRelatedActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.JsInvokeNativeResult;
import com.drabero.client.net.ApiManager;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.WangLog;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.ShareFavUpdatePopupWindow;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

	private WebView webView = null;
	private String weburl;
	private String title;
	/**
	 * Default category, kept when the "firstCateName" extra is absent; it is sent with the
	 * favorite request.
	 */
	private String firstCateName = "资讯";
	private String share_pic_url;
	/**
	 * Starts from the "sharetype" extra. onCreate later resets it to 0 when no menu is shown, and
	 * a jump_source of 2 or 3 replaces it with 4 or 5.
	 */
	private int sharetype;
	private Handler mHandler = new Handler();
	private LoadingDialog loadingDialog;
	/**
	 * Picks the plain share icon in the header and makes the menu button share at once instead of
	 * opening the popup.
	 */
	private boolean isFormFav;
	private boolean isPush; // 推送过来的跳转
	private TextView tv_title;

	/**
	 * Extra request headers passed to every loadUrl call, so links and script replies keep the
	 * "cversion" header added in onCreate.
	 */
	private HashMap<String, String> headMap = new HashMap<String, String>();
	private ShareFavUpdatePopupWindow mPopupWindow;
	private String mShareContent;
	private String mShareTitle;
	private String mShareUrl;
	AQuery aq;

	private BaseProtocol<BaseResult> collectRequest;

	/**
	 * Stays 0 when the "jump_source" extra is absent; it selects both sharetype and the share text
	 * in share().
	 */
	private int jump_source;
	/**
	 * Volatile because onPageStarted writes it on the UI thread while invokeMethod, a
	 * JavascriptInterface method, reads it on the WebView's own binder thread.
	 */
	private volatile String pageUrl; // 当前页面地址，只有本页所在站点的页面能调用 jsInterface

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_layout);
		aq = new AQuery(this);
		headMap.put("cversion", GlobalConstants.ClientVersionCode);
		webView = (WebView) findViewById(R.id.webView);
		tv_title = (TextView) findViewById(R.id.center_title_txt);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Every request the WebView makes carries the default user agent with this token appended.
		webSettings.setUserAgentString(webSettings.getUserAgentString()
				+ " msb-apk");
		webView.requestFocus();
		MyWebViewClient webViewClient = new MyWebViewClient();
		webView.setWebViewClient(webViewClient);
		MyWebChromeClient mWebChromeClient = new MyWebChromeClient();
		webView.setWebChromeClient(mWebChromeClient);
		weburl = getIntent().getStringExtra("weburl");
		title = getIntent().getStringExtra("title");
		if (getIntent().hasExtra("firstCateName")) {
			firstCateName = getIntent().getStringExtra("firstCateName");
		}
		if (getIntent().getExtras().containsKey("share_pic_url")) {
			share_pic_url = getIntent().getStringExtra("share_pic_url");
		}
		sharetype = getIntent().getIntExtra("sharetype", 0);
		if (getIntent().getExtras().containsKey("jump_source")) {
			jump_source = getIntent().getIntExtra("jump_source", 0);
		}
		isPush = getIntent().getBooleanExtra("isPush", false);
		isFormFav = getIntent().getBooleanExtra("isFormFav", false);
		// Goes by the value, not the name: absent or true builds a header with a menu button, and
		// false builds one without it.
		boolean noshare = getIntent().getBooleanExtra("noshare", true);
		loadingDialog = (LoadingDialog) findViewById(R.id.loadingDialog);
		// 返回图标
		aq.id(R.id.back_image).image(R.drawable.icon_close);
		if (noshare) {
			if (isFormFav) {
				initHander(true, true, "", 0, cancelListener, title, 0, null,
						"分享", R.drawable.icon_pop_share, problemListener);
			} else {
				initHander(true, true, "", 0, cancelListener, title, 0, null,
						"分享", R.drawable.icon_pop_menu, problemListener);
			}
		} else {
			sharetype = 0;
			initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);
		}
		// Runs after the header setup, so it wins over both the extra and the reset above; for
		// example, noshare false with jump_source 3 ends with sharetype 5.
		if (jump_source == 2) {
			sharetype = 4;
		}else if (jump_source == 3) {
			sharetype = 5;
		}
		// Registered before the first load so the start page can call invokeMethod at once; on API
		// 17 and later, only @JavascriptInterface methods are reachable by name.
		webView.addJavascriptInterface(this, "jsInterface");
		// Seeded with the start URL so the host check in invokeMethod passes even before
		// onPageStarted has run.
		pageUrl = weburl;
		webView.loadUrl(weburl, headMap);
	}

	/**
	 * Same steps as onBackPressed: a screen opened from a push starts StartupActivity with isPush
	 * when MainActivity.getMainActivity() returns null, and any other case just finishes.
	 */
	public View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isPush) {
				if (MainActivity.getMainActivity() != null) {
					finish();
				} else {
					Intent intent = new Intent(WebViewActivity.this,
							StartupActivity.class);
					intent.putExtra("isPush", true);
					startActivity(intent);
					finish();
				}
			} else {
				finish();
			}
		}
	};

	public View.OnClickListener problemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// share() only fills the share fields and sharetype; it opens no UI itself.
			if (isFormFav) {
				share();
			} else {
				mPopupWindow = new ShareFavUpdatePopupWindow(
						WebViewActivity.this, new String[] { "分享", "收藏" },
						new int[] { R.drawable.icon_pop_share,
								R.drawable.icon_pop_fav },

						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.pop_share:
									share();
									break;

								case R.id.pop_fav://收藏
									StatUtil.onEvent(WebViewActivity.this, "1_3_add_favorite");
									// The request carries the start URL and the current title,
									// which a video link or a setTitle call may have changed since
									// launch.
									collectRequest = DrabeRoVison2Api.collect(
											"1", "4", "1", weburl, title,
											sharetype,firstCateName
											);
									collectRequest
											.callback(new AjaxCallback<BaseResult>() {

												@Override
												public void callback(
														String url,
														BaseResult object,
														AjaxStatus status) {
													if (this != null) {
														// A null result or any nonzero status counts as
														// failure, and the server's msg is appended to the
														// toast when there is a result.
														if (object == null || object.status != 0) {
															CommonUtil
																	.toast(Toast.LENGTH_SHORT,
																			"收藏失败 "
																					+ (object == null ? ""
																							: object.msg));
														} else {
															CommonUtil.toast(Toast.LENGTH_SHORT,
																	"收藏成功 ");
														}
													}
												}
											});
									collectRequest.execute(aq, -1L);
									break;
								}
								// Runs after either item, so the popup closes whether the page was
								// shared or added to favorites.
								mPopupWindow.dismiss();
							}
						});
				// Anchors the popup under the menu icon found inside the clicked header view.
				mPopupWindow.showAsDropDown(v.findViewById(R.id.iv_menu));
			}
		}
	};

	@Override
	public void onBackPressed() {
		if (isPush) {
			if (MainActivity.getMainActivity() != null) {
				finish();
			} else {
				Intent intent = new Intent(WebViewActivity.this,
						StartupActivity.class);
				intent.putExtra("isPush", true);
				startActivity(intent);
				finish();
			}
		} else {
			finish();
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		// return false表示由WebView自己加载该url
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			WangLog.log(getClass(), "---------shouldOverrideUrlLoading----------"
					+ url);
			boolean ret = true;
			// Covers both http and https; the URL is reloaded here with headMap so the version
			// header is kept, and true stops the WebView loading it a second time.
			if (url.startsWith("http")) {
				view.loadUrl(url, headMap);
			} else if (url.contains("video://")) {// 打开视频页面
				if (url != null && !"".equals(url) && url.length() > 0) {
					// Rewrites the link to an http URL by cutting a fixed prefix, then takes the
					// title as the text after "title=" in the converted string, only when that
					// marker occurs exactly once.
					url = "http:" + url.substring(6, url.length());
				}
				String urlGBk = Commons.utf8Togb2312(url);
				if (urlGBk != null && !"".equals(urlGBk)) {
					String[] titlestr = urlGBk.split("title=");
					if (titlestr != null && titlestr.length == 2) {
						title = titlestr[1];
					}
				}
				Intent intent = new Intent(WebViewActivity.this,
						VideoWebViewActivity.class);
				intent.putExtra("weburl", url);
				intent.putExtra("title", title);
				startActivity(intent);
				ret = true;
			}else if (url.contains("page://")) {// 打开新的WebViewActivity上
				if (url != null && !"".equals(url) && url.length() > 0) {
					url = "http:" + url.substring(5, url.length());
					// A local title, left empty when "title=" is absent or repeated, so this
					// activity's title is not changed.
					String title = "";
					String urlGBk = Commons.utf8Togb2312(url);
					if (urlGBk != null && !"".equals(urlGBk)) {
						String[] titlestr = urlGBk.split("title=");
						if (titlestr != null && titlestr.length == 2) {
							title = titlestr[1];
						}
					}
					Intent intent = new Intent(WebViewActivity.this,
							WebViewActivity.class);
					intent.putExtra("weburl", url);
					intent.putExtra("title", title);
					startActivity(intent);
					ret = true;
				}
				
			}else if (url.contains("action://")) {
				
				// Any URL that contains this scheme opens the login screen; the rest of the URL is
				// not read.
				Intent intent = new Intent(WebViewActivity.this,
						SUserLoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_in_slide_up,
						R.anim.activity_out_fixed);
				ret = true;
				
			} else if (url.startsWith("tel:")) {
				// ACTION_DIAL only opens the dialer with the number filled in; it places no call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				ret = true;
			} else if(url.contains("data://")){
				// Consumed with no action, so the WebView neither loads the URL nor shows an error
				// for it.
				ret = true;
			} else {
				// Any other scheme is left for the WebView to handle itself.
				ret = false;
			}
			return ret;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Updated before the new page's script can run, so the host check in invokeMethod
			// judges the page now loading.
			pageUrl = url;
			loadingDialog.show();
			WangLog.log(getClass(), "---------onPageStarted----------");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loadingDialog.cancel();
			super.onPageFinished(view, url);
		}

		// 本地assets中的资源直接返回，不走网络
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		    // The default response is returned for every URL outside the resources path, so those
		    // requests go to the network.
		    WebResourceResponse response = super.shouldInterceptRequest(view, url);
		    if (url.contains("m.studio.example/resources/")) {
		    	try {
		            // Cuts a fixed-length prefix from the URL to get the asset path to open.
		            String resource = url.substring(24);
		            // The type is chosen by ".css" or ".js" anywhere in the URL; anything else is
		            // served as octet-stream with no encoding.
		            if (url.contains(".css")) {
		                response = new WebResourceResponse("text/css", "UTF8", view.getContext().getAssets().open(resource));
		            } else if (url.contains(".js")) {
		                response = new WebResourceResponse("application/javascript", "UTF8", view.getContext().getAssets().open(resource));
		            } else {
		                response = new WebResourceResponse("application/octet-stream", null, view.getContext().getAssets().open(resource));
		            }
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    return response;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView together with the activity and reports the pause to StatUtil;
		// onResume undoes both.
		webView.onPause();
		StatUtil.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		StatUtil.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history; returning true consumes the key, so
		// onBackPressed runs only once there is no page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs one blocking server request off the UI thread for an "aosrequest" call and hands the
	 * JSON result back to the page.
	 */
	public class RequestStudioInfo extends Thread {
		private String url;
		private String _action;
		private String type;
		private Map<String, Object> map;

		public RequestStudioInfo(String url, Map<String, Object> map,
				String type, String action) {
			this.url = url;
			this._action = action;
			this.type = type;
			this.map = map;
		}

		@Override
		public void run() {
			try {
				final JSONObject json = ApiManager.aosrequest(url, map, type,
						_action);
				// mHandler was created as a field on the UI thread, so this Runnable runs there;
				// the result object is written into the callbacks(...) script without change.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						System.out.println("json>>>>>>>>>>>>" + json);
						try {
							if (webView != null){
								webView.loadUrl(
										"javascript:callbacks(" + json + ")",
										headMap);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				callbackFailed(_action);
			}
		}
	}

	/** Answers the page's request for action with status -1, on the UI thread. */
	private void callbackFailed(final String action) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					// This reply passes a quoted JSON string, while success replies pass an object
					// literal, so page callbacks must accept both forms.
					webView.loadUrl("javascript:callbacks('{\"status\":-1,\"_action\":\""
							+ action + "\"}')", headMap);
				}
			}
		});
	}

	private void share() {
		StatUtil.onEvent(this, "university_share");
		if (jump_source == 2) {
			sharetype = 4;
			// The ternary binds looser than +, so a null title gives "" and a title "A" gives "A"
			// plus the fixed suffix.
			mShareTitle = title == null ? "" : title + "@美术宝";
			mShareContent = "美术宝报考日历让你时刻了解院校考试动态【美术生必备神器】";
		} else if (jump_source == 3) {
			sharetype = 5;
			mShareTitle = title == null ? "" : title + "@美术宝";
			mShareContent = "更多精彩内容请下载美术宝，随时随地都能了解【美术生必备神器】";
		} else if (jump_source == 4) {
			mShareTitle = title == null ? "" : title + "@美术宝";
			mShareContent = "更多精彩内容请下载美术宝，随时随地都能了解【美术生必备神器】";
		}else {
			mShareTitle = title;
			mShareContent = "我在使用#美术宝#美术生学习神器。";
		}
		// Always the start URL, not the page now shown in pageUrl.
		mShareUrl = weburl;
	}

	@JavascriptInterface
	public void invokeMethod(String send, String str) {
		// If the page now loaded has a different host from the start URL, the call is dropped with
		// no reply; two null hosts count as equal.
		if (!TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(weburl).getHost())) {
			return;
		}
		System.out.println("str is===" + str);
		JSONObject obj = null;
		JsInvokeNativeResult jsObj = null;
		try {
			// The same text is parsed twice: JSONObject for nested params, and Gson for the
			// action, _action and typed params fields.
			obj = new JSONObject(str);
			Gson gson = new GsonBuilder().create();
			jsObj = gson.fromJson(str, JsInvokeNativeResult.class);
			// Dispatches on action; an unknown action does nothing, and jump2Group is accepted but
			// ignored.
			if ("aosrequest".equals(jsObj.action)) {// 请求webview服务端请求
				// A missing params.data throws, which ends in the failure reply from the catch
				// below.
				JSONObject data = obj.getJSONObject("params").getJSONObject(
						"data");

				Map<String, Object> map = getMapForJson(data);
				// When offline, the page gets the failure reply at once and no thread is started.
				if (!SystemInfoUtil.isNetworkAvailable()) {
					callbackFailed(jsObj._action);
					return;
				}
				new RequestStudioInfo(jsObj.params.url, map, jsObj.params.type,
						jsObj._action).start();
			} else if ("jump2Teacher".equals(jsObj.action)) {// 名师
				// A missing params object throws rather than giving null; teacherid may be any
				// JSON type, while cateid and utype must be numbers or numeric strings.
				JSONObject params = obj.getJSONObject("params");
				if (params != null) {
					String teacherid = params.get("teacherid").toString();
					int cateid = params.getInt("cateid");
					int utype = params.getInt("utype");
					startUserBrowserActivity(teacherid, utype, cateid);
				}
			} else if ("jump2Group".equals(jsObj.action)) {
			} else if ("getUserInfo".equals(jsObj.action)) {// 获取用户信息
				// The reply has the shape {"_action": ..., "data": {...}}, with the data fields
				// copied from GlobalConstants.
				JSONObject userinfo = new JSONObject();
				userinfo.put("_action", jsObj._action);

				JSONObject data = new JSONObject();
				data.put("_id", GlobalConstants.userid);
				data.put("type", GlobalConstants.usertype);
				data.put("icon", GlobalConstants.icon);
				data.put("mobile", GlobalConstants.number);
				data.put("nickname", GlobalConstants.nickname);
				data.put("cateid", GlobalConstants.usercateid);
				data.put("school", GlobalConstants.school);
				data.put("grade", GlobalConstants.grade);
				data.put("local_province", GlobalConstants.province);
				data.put("local_city", GlobalConstants.city);
				userinfo.put("data", data);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (webView != null)
							webView.loadUrl("javascript:callbacks("
									+ String.valueOf(userinfo) + ")", headMap);
					}
				});
			} else if ("getAppVersion".equals(jsObj.action)) {// 获取版本信息
				JSONObject versionJson = new JSONObject();
				versionJson.put("_action", jsObj._action);
				JSONObject data = new JSONObject();
				data.put("appVersion", GlobalConstants.ClientVersionCode);
				versionJson.put("data", data);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(
								"javascript:callbacks(" + versionJson + ")",
								headMap);
					}
				});
			} else if ("jump2Login".equals(jsObj.action)) {// 跳登录
				// isFromH5 tells the login screen it was opened from a page.
				Intent intent = new Intent(WebViewActivity.this,
						SUserLoginActivity.class);
				intent.putExtra("isFromH5", true);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_in_slide_up,
						R.anim.activity_out_fixed);
			} else if ("setTitle".equals(jsObj.action)) {// 设置标题
				JSONObject params = obj.getJSONObject("params");
				if (params != null) {
					// The field is set on this binder thread and the header text on the UI thread;
					// later shares and favorites also use the new title.
					title = params.get("title").toString();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_title.setText(title);
						}
					});
				}
			} else if ("jump2School".equals(jsObj.action)) {
				// Only reads params, so its one effect is the failure reply when params is
				// missing.
				obj.getJSONObject("params");
			} else if ("jump2Theme".equals(jsObj.action)) {// 话题
				JSONObject params = obj.getJSONObject("params");
				if (params != null) {
					// Type 1 opens related themes; type 2 opens the theme detail list and needs a
					// "name" for the theme.
					int type = params.getInt("type");
					Intent intentTheme = new Intent();
					if (type == 1) {
						intentTheme.setClass(this, ThemeRelatedActivity.class);
					} else if (type == 2) {
						intentTheme.setClass(this,
								ThemeDetailListActivity.class);
						String name = params.get("name").toString();
						intentTheme.putExtra("themename", name);
					}
					startActivity(intentTheme);
				}
			} else if ("jump2Topic".equals(jsObj.action)) {// 话题（问题）
				JSONObject params = obj.getJSONObject("params");
				if (params != null) {
					String questid = params.getString("questid");
					Intent questIntent = new Intent(WebViewActivity.this,
							AnswerNewActivity.class);
					questIntent.putExtra("questid", questid);
					startActivity(questIntent);
				}
			} else if ("canShare".equals(jsObj.action)) {// 是否有分享
				final JSONObject params = obj.getJSONObject("params");
				if (params != null) {
					// Shows or hides the header menu button; a missing or non-boolean canShare
					// throws and leads to the failure reply.
					final boolean canShare = params.getBoolean("canShare");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (canShare) {
								iv_menu.setVisibility(View.VISIBLE);
							} else {
								iv_menu.setVisibility(View.GONE);
							}
						}
					});
				}
			}

			System.out.println("obj is ===" + obj.toString());
		} catch (Exception e) {
			// Any parse error or missing field answers with the request's _action when Gson got
			// that far, else with an empty action.
			callbackFailed(jsObj == null ? "" : jsObj._action);
			e.printStackTrace();
		}
	}

	public void jump2teacher() {
		Toast.makeText(getApplicationContext(), "jump2teacher",
				Toast.LENGTH_LONG).show();
	}

	public void jump2group() {
		Toast.makeText(getApplicationContext(), "jump2group", Toast.LENGTH_LONG)
				.show();
	}

	public void jump2callphone() {
		Toast.makeText(getApplicationContext(), "jump2callphone",
				Toast.LENGTH_LONG).show();

	}

	/**
	 * Copies only the top-level keys into a HashMap, so nested objects and arrays stay org.json
	 * values and key order is lost. An empty object gives an empty map, and any exception gives
	 * null.
	 */
	public static Map<String, Object> getMapForJson(JSONObject jsonObject) {
		Map<String, Object> map = null;
		try {
			Iterator<String> keyIter = jsonObject.keys();
			String key;
			Object value;
			map = new HashMap<String, Object>();
			while (keyIter.hasNext()) {
				key = (String) keyIter.next();
				value = jsonObject.get(key);
				map.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return map;
	}

}
