/*
 * Opens a server page for one quest in a WebView and waits for the page to navigate to a URL that
 * carries the chosen courses as JSON. onCreate builds the address from the "questid" extra and
 * GlobalConstants.userid, then loads it. MyWebViewClient turns that navigation into a
 * ClassTempMsb, returns it with RESULT_OK and finishes. It also shows and hides the loading dialog
 * around page loads and serves "m.artkid.example/resources/" requests from the app's assets.
 */
package com.drabero.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.solbevio.client.R;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.ClassTempMsb;
import com.drabero.client.bean.serverRetObj.CourseMsb;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.WangLog;
import com.drabero.client.widget.LoadingDialog;

import java.io.IOException;

public class ClassSelectWebViewActivity extends BaseActivity {
	private WebView webView = null;
	private LoadingDialog loadingDialog;
	private String questid;
	private String title;

	/**
	 * Shared by every instance; a new Gson is built from it for each navigation, and dates are
	 * parsed in "yyyy-MM-dd HH:mm:ss" form.
	 */
	private static GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_layout);

		// 设置头部
		initHander(true, "", 0, cancelListener, "", 0, null, "", 0, null);

		webView = (WebView)findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// Loads always go to the network instead of the cache, so the page reflects the server's
		// current state each time it opens.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.requestFocus();
		MyWebViewClient webViewClient = new MyWebViewClient();
		webView.setWebViewClient(webViewClient);
		// Adds the same " msb-apk" user agent suffix as the detail web view, so the server can
		// tell this screen's requests apart.
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() +" msb-apk");
		MyWebChromeClient mWebChromeClient = new MyWebChromeClient();
		webView.setWebChromeClient(mWebChromeClient);
		initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);
		loadingDialog = (LoadingDialog) findViewById(R.id.loadingDialog);

		// 获取打开的网页
		questid = getIntent().getStringExtra("questid");
		// With questid "12" and userid "34", the request goes to ServerHtml5 +
		// "learn/?questid=12&userid=34"; neither value is URL-encoded.
		String url = GlobalConstants.ServerHtml5 + "learn/?questid=" + questid + "&userid=" + GlobalConstants.userid;
		webView.loadUrl(url,Commons.getWebViewHeader());
	}

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class MyWebViewClient extends WebViewClient{
		/**
		 * 拦截超链接
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A navigation whose URL carries the result ends the selection: RESULT_OK is set
			// and the activity finishes without loading anything. Other navigations load normally.
			WangLog.log(getClass(), "---------shouldOverrideUrlLoading----------" + url);
			// 去掉前7个字符，剩下的是课程的JSON数组
			if (url == null || url.length() < 7) {
				return false;
			}
			url = url.substring(7, url.length());
			System.out.println("url=" + url);
			// The remaining string must be a JSON array of courses; anything else is treated
			// as an ordinary navigation.
			CourseMsb[] fromJson;
			try {
				fromJson = gsonBuilder.create().fromJson(url, CourseMsb[].class);
			} catch (JsonParseException e) {
				return false;
			}
			// Gson returns null for an empty string, which is what a URL of exactly seven
			// characters leaves after the cut, so that case also loads normally.
			if (fromJson == null) {
				return false;
			}

			for (int i = 0; i < fromJson.length; i++) {
				System.out.println("lesson=" + fromJson[i]);
			}
			// The parsed array is wrapped in a ClassTempMsb and placed in the result intent under
			// the key "answer".
			ClassTempMsb classTempMsb = new ClassTempMsb();
			classTempMsb.courses = fromJson;
			Intent intent = new Intent();
			intent.putExtra("answer", classTempMsb);
			// The result is set before finish so that it reaches the activity that started this
			// one; returning true keeps the WebView from loading the URL.
			ClassSelectWebViewActivity.this.setResult(RESULT_OK, intent);
			ClassSelectWebViewActivity.this.finish();
			return true;
		}
		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the dialog shown in onPageStarted once the page has finished loading.
			loadingDialog.cancel();
			WangLog.log(getClass(), "---------onPageFinished----------");
			super.onPageFinished(view, url);
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadingDialog.show();
			WangLog.log(getClass(), "---------onPageStarted----------");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Works the same way as the detail web view. The default result is kept unless the URL
			// is under the resources path. Otherwise the first 24 characters are dropped to form
			// the asset path, and the type is chosen by ".css", then ".js", or else binary.
			WebResourceResponse response = super.shouldInterceptRequest(view, url);
			if(url.contains("m.artkid.example/resources/")){
				try {
					String path = url.substring(24);
					if (url.contains(".css")) {
						response = new WebResourceResponse("text/css", "UTF8", view.getContext().getAssets().open(path));
					} else if (url.contains(".js")) {
						response = new WebResourceResponse("application/javascript", "UTF8", view.getContext().getAssets().open(path));
					}else{
						response = new WebResourceResponse("application/octet-stream", null, view.getContext().getAssets().open(path));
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
		webView.onPause();//必须调用。
		StatUtil.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();//必须调用。
		StatUtil.onResume(this);
	}
}
