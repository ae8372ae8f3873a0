/*
 * Shows one web page, passed in through the intent, inside a WebView, with a header that changes
 * depending on whether the address contains ".html". onCreate sets up the WebView, installs
 * MyWebViewClient and loads the decoded address with the headers from Commons.getWebViewHeader().
 * MyWebViewClient logs most callbacks and otherwise keeps the default behaviour. It also ties the
 * loading dialog to page start and finish, stops navigation inside the page, and serves requests
 * under "m.artkid.example/resources/" from the app's assets. The lifecycle overrides pass pause
 * and resume on to the WebView and to StatUtil.
 */
package com.drabero.client.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.solbevio.client.R;

import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.WangLog;
import com.drabero.client.widget.LoadingDialog;

import java.io.IOException;
import java.net.URLDecoder;

public class CalssDetailWebViewActivity extends BaseActivity{
	/**
	 * Set in onCreate from the layout; the client callbacks and the lifecycle overrides all assume
	 * it is already assigned.
	 */
	private WebView webView = null;

	private String weburl;
	private String title;
	/**
	 * Shown by onPageStarted and cancelled by onPageFinished; it is looked up before loadUrl, so
	 * it exists by the time the first page callback fires.
	 */
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WangLog.log(getClass(), "-------onCreate-------");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_layout);
		webView = (WebView)findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Adds " msb-apk" to the default user agent, so requests from this screen can be told
		// apart from those of an ordinary browser.
		webSettings.setUserAgentString(webSettings.getUserAgentString() +" msb-apk");

		webView.requestFocus();
		MyWebViewClient webViewClient = new MyWebViewClient();
		webView.setWebViewClient(webViewClient);

		// Both extras are read as URL-encoded text and decoded before use; weburl must be present,
		// because contains is called on it directly.
		weburl = getIntent().getStringExtra("weburl");
		title = getIntent().getStringExtra("title");

		// Addresses containing ".html" get the header variant with a share button and icon; any
		// other address gets the plain header with only the back action. Both variants show the
		// decoded title.
		if(weburl.contains(".html")){
			initHander(true, true, "", 0, cancelListener, URLDecoder.decode(title) , 0, null, "分享", R.drawable.icon_pop_share, shareListener);
		}else{
			initHander(true, "", 0, cancelListener, URLDecoder.decode(title) , 0, null, "", 0, null);
		}
		loadingDialog = (LoadingDialog) findViewById(R.id.loadingDialog);
		// The encoded address from the intent is decoded here and requested together with the
		// extra headers from Commons.
		webView.loadUrl(URLDecoder.decode(weburl), Commons.getWebViewHeader() );
	}

	/**
	 * Back action of the header: it only closes this activity.
	 */
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish(); 
		}
	};

	public View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Keeps the WebView's default handling for most events and only adds logging. The exceptions
	 * are the loading dialog, link handling and asset-backed resources further down.
	 */
	class MyWebViewClient extends WebViewClient{

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideKeyEvent(android.webkit.WebView, android.view.KeyEvent)
		 */
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			WangLog.log(getClass(), "---------shouldOverrideKeyEvent----------");
			return super.shouldOverrideKeyEvent(view, event);
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onUnhandledKeyEvent(android.webkit.WebView, android.view.KeyEvent)
		 */
		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			WangLog.log(getClass(), "---------onUnhandledKeyEvent----------");
			super.onUnhandledKeyEvent(view, event);
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onTooManyRedirects(android.webkit.WebView, android.os.Message, android.os.Message)
		 */
		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
			WangLog.log(getClass(), "---------onTooManyRedirects----------");

			super.onTooManyRedirects(view, cancelMsg, continueMsg);
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onScaleChanged(android.webkit.WebView, float, float)
		 */
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			WangLog.log(getClass(), "---------onScaleChanged----------");

			super.onScaleChanged(view, oldScale, newScale);
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView, android.webkit.SslErrorHandler, android.net.http.SslError)
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			WangLog.log(getClass(), "---------onReceivedSslError----------");
			// The default handling cancels the load, so a page with a certificate error is not
			// shown.
			super.onReceivedSslError(view, handler, error);
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedHttpAuthRequest(android.webkit.WebView, android.webkit.HttpAuthHandler, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			WangLog.log(getClass(), "---------onReceivedHttpAuthRequest----------");
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			WangLog.log(getClass(), "---------onReceivedError----------");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown at every page start; onPageFinished cancels it, so each start is paired with a
			// finish.
			loadingDialog.show();
			WangLog.log(getClass(), "---------onPageStarted----------");
			super.onPageStarted(view, url, favicon);
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			loadingDialog.cancel();
			WangLog.log(getClass(), "---------onPageFinished----------");
			super.onPageFinished(view, url);
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onLoadResource(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			WangLog.log(getClass(), "---------onLoadResource----------");
			super.onLoadResource(view, url);
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onFormResubmission(android.webkit.WebView, android.os.Message, android.os.Message)
		 */
		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			WangLog.log(getClass(), "---------onFormResubmission----------");
			super.onFormResubmission(view, dontResend, resend);
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#doUpdateVisitedHistory(android.webkit.WebView, java.lang.String, boolean)
		 */
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			WangLog.log(getClass(), "---------doUpdateVisitedHistory----------");
			super.doUpdateVisitedHistory(view, url, isReload);
		}
		/**
		 * Returning true without loading anything means a navigation started by the page is not
		 * followed, and the WebView stays on the address loaded in onCreate.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Starts from the base class result, which is returned unchanged for any URL outside
			// the resources path.
			WebResourceResponse response = super.shouldInterceptRequest(view, url);
			if(url.contains("m.artkid.example/resources/")){
				try {
					// Drops the first 24 characters of the URL and uses the rest as a path inside
					// the app's assets.
					String path = url.substring(24);
					// The MIME type is chosen from the URL text. Any ".css" match wins, then
					// ".js", and anything else is sent as binary with no encoding. For example,
					// ".../resources/a.json" contains ".js" and is therefore served as JavaScript.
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
		// StatUtil gets matching onPause and onResume calls from these two lifecycle overrides.
		StatUtil.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();//必须调用。
		StatUtil.onResume(this);
	}
}
