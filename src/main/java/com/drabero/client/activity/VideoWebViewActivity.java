/*
 * Shows a web page, given by the weburl extra, in a WebView with JavaScript on, under a bar titled
 * by the title extra. A loading dialog is shown from each page start until that page finishes. The
 * WebView's pause, resume and destroy follow the activity's lifecycle. Back, from the bar or the
 * key, goes through doPushBackPressed when the screen was opened with isPush, and otherwise
 * finishes.
 */
package com.drabero.client.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.solbevio.client.R;

import com.drabero.client.utils.Commons;
import com.drabero.client.widget.LoadingDialog;

/**
 * A web page that plays a video (weburl, title), from a push or a video:// link.
 */
public class VideoWebViewActivity extends BaseActivity {
	private WebView webView;
	private LoadingDialog loadingDialog;
	private boolean isPush;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_layout);
		isPush = getIntent().getBooleanExtra("isPush", false);
		initHander(true, "", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getIntent().getStringExtra("title"), 0, null, "", 0, null);
		loadingDialog = (LoadingDialog) findViewById(R.id.loadingDialog);

		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The page's server sees the platform user agent with " msb-apk" appended.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " msb-apk");
		// The chrome client lets the page's video play.
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingDialog.show();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingDialog.cancel();
				super.onPageFinished(view, url);
			}
		});
		// The headers from Commons.getWebViewHeader go with this first load only; later navigation
		// inside the page does not carry them.
		webView.loadUrl(getIntent().getStringExtra("weburl"), Commons.getWebViewHeader());
	}

	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (isPush) {
			doPushBackPressed();
		} else {
			finish();
		}
	}
}
