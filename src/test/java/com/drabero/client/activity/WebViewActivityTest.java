/*
 * Exercises the in-app browser activities against the stub server. The general page view is
 * checked for the URL it loads, the cversion header, the user agent suffix and the title. It is
 * also checked for how its WebViewClient handles custom schemes, bookmarking through the popup
 * menu, and the JavaScript bridge, which relays requests and returns results through
 * javascript:callbacks. The course detail and course picker variants are checked for their URL
 * decoding, swallowed links and picker result. The withAsset and css helpers check that every
 * client answers a resources/ URL from the local asset of the same path.
 */
package com.drabero.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;
import cc.solbevio.client.activity.SUserLoginActivity;

import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.ClassTempMsb;
import com.drabero.framework.util.ConfigUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * The HTML5 base address from the app configuration; every page and scheme URL below is built
	 * from it.
	 */
	private static final String HTML5 = ConfigUtil.getInstance().getProperty("SERVER_HTML5");
	private static final String PAGE = HTML5 + "news.html";

	private static WebView web(android.app.Activity a) {
		return (WebView) a.findViewById(R.id.webView);
	}

	/**
	 * Every page under test is opened with the same title, 资讯, and with noshare set.
	 */
	private static WebViewActivity open(String url) {
		return Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("weburl", url).putExtra("title", "资讯").putExtra("noshare", true)).setup().get();
	}

	/**
	 * Consumes the next started intent. It returns the class name for an explicit intent, the
	 * action and data for an implicit one (for example "android.intent.action.DIAL tel:10086"), or
	 * null when nothing was started.
	 */
	private static String startedBy(android.app.Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent() == null ? next.getAction() + " " + next.getData() : next.getComponent().getClassName();
	}

	/** a WebView whose context holds the asset resources/app.css, as the pages' assets would be */
	private WebView withAsset() throws Exception {
		// The zip is laid out like an APK, so its entry under assets/ becomes the asset
		// resources/app.css with content "body{}".
		File apk = new File(api.data, "assets.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/resources/app.css"));
			zip.write("body{}".getBytes(StandardCharsets.UTF_8));
		}
		// AssetManager has no public constructor or addAssetPath method in the SDK, so both are
		// reached through reflection.
		final AssetManager assets = AssetManager.class.newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
		// Only getAssets is overridden; everything else comes from the test application, so the
		// client sees the zip's assets and nothing else.
		Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
		return new WebView(context);
	}

	private static String css(WebViewClient client, WebView view, String url) throws Exception {
		// A null response, meaning the client did not intercept the URL, makes the next line throw
		// and fail the test.
		WebResourceResponse response = client.shouldInterceptRequest(view, url);
		return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void loadsThePageWithTheAppsHeadersAndFollowsItsLinks() throws Exception {
		// Set before opening the page so that the cversion header can be checked against "30".
		GlobalConstants.ClientVersionCode = "30";
		WebViewActivity a = open(PAGE);
		ShadowWebView shadow = shadowOf(web(a));
		assertEquals(PAGE, shadow.getLastLoadedUrl());
		assertEquals("30", shadow.getLastAdditionalHttpHeaders().get("cversion"));
		assertTrue(web(a).getSettings().getUserAgentString().endsWith(" msb-apk"));
		assertEquals("资讯", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());

		WebViewClient client = shadow.getWebViewClient();
		// A page: URL under the HTML5 host opens a new WebViewActivity with the scheme turned back
		// into http:, and the title query value "next" becomes its title.
		assertTrue(client.shouldOverrideUrlLoading(web(a), HTML5.replace("http:", "page:") + "b.html?title=next"));
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(HTML5 + "b.html?title=next", page.getStringExtra("weburl"));
		assertEquals("next", page.getStringExtra("title"));
		// The video: scheme opens the video player activity.
		assertTrue(client.shouldOverrideUrlLoading(web(a), HTML5.replace("http:", "video:") + "v.mp4"));
		assertEquals(VideoWebViewActivity.class.getName(), startedBy(a));
		assertTrue(client.shouldOverrideUrlLoading(web(a), "action://login"));
		assertEquals(SUserLoginActivity.class.getName(), startedBy(a));
		assertTrue(client.shouldOverrideUrlLoading(web(a), "tel:10086"));
		assertEquals(Intent.ACTION_DIAL + " tel:10086", startedBy(a));
		assertTrue(client.shouldOverrideUrlLoading(web(a), "data://x"));
		// An ordinary http page under the HTML5 host is loaded in the same view, so it becomes the
		// last loaded URL.
		assertTrue(client.shouldOverrideUrlLoading(web(a), HTML5 + "c.html"));
		assertNull(startedBy(a));
		assertEquals(HTML5 + "c.html", shadow.getLastLoadedUrl());
		// The host differs from the HTML5 base, yet the request is still answered with the local
		// asset, resolved from the URL's resources/ path.
		assertEquals("body{}", css(client, withAsset(), "http://m.studio.example/resources/app.css"));
	}

	@Test
	public void bookmarkingSendsThePage() {
		api.answer("version2/user/collect", "{\"status\":0}");
		WebViewActivity a = open(PAGE);
		a.findViewById(R.id.iv_menu).performClick();
		// The bookmark entry sits in the popup window shown by the menu button.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_fav).performClick();
		stub.StubApiServer.Request collect = api.request("user/collect");
		assertEquals(PAGE, collect.params.get("url"));
		assertEquals("资讯", collect.params.get("title"));
		// The category sent equals the page title.
		assertEquals("资讯", collect.params.get("category"));
		// The toast text ends in a space, so the comparison includes it.
		ApiRule.idleUntil(() -> "收藏成功 ".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void thePagesScriptCallsTheAppThroughTheBridge() throws Exception {
		// The bridge method must carry @JavascriptInterface, or page scripts could not call it on
		// newer Android versions.
		assertTrue(WebViewActivity.class.getMethod("invokeMethod", String.class, String.class).isAnnotationPresent(JavascriptInterface.class));
		api.answer("html5/studio/info", "{\"status\":0,\"name\":\"画室\"}");
		WebViewActivity a = open(PAGE);
		ShadowWebView shadow = shadowOf(web(a));
		// The activity registers itself as the bridge object under the name jsInterface.
		WebViewActivity bridge = (WebViewActivity) shadow.getJavascriptInterface("jsInterface");
		bridge.invokeMethod("", "{\"action\":\"setTitle\",\"params\":{\"title\":\"新标题\"}}");
		ApiRule.idleUntil(() -> "新标题".equals(((TextView) a.findViewById(R.id.center_title_txt)).getText().toString()));
		// aosrequest relays the page's request to the server. The _action id a1 is echoed back in
		// the javascript:callbacks( call that carries the server's reply.
		bridge.invokeMethod("", "{\"action\":\"aosrequest\",\"_action\":\"a1\",\"params\":{\"url\":\"" + HTML5 + "studio/info\","
				+ "\"type\":\"post\",\"data\":{\"sid\":\"9\"}}}");
		assertEquals("9", api.request("studio/info").params.get("sid"));
		ApiRule.idleUntil(() -> shadow.getLastLoadedUrl().startsWith("javascript:callbacks("));
		assertTrue(shadow.getLastLoadedUrl().contains("画室"));
		assertTrue(shadow.getLastLoadedUrl().contains("\"_action\":\"a1\""));

		bridge.invokeMethod("", "{\"action\":\"getUserInfo\",\"_action\":\"u1\"}");
		assertTrue(shadow.getLastLoadedUrl().contains("\"_action\":\"u1\""));
		// After navigation starts on a page outside the HTML5 host, the bridge no longer answers
		// getUserInfo, so the last loaded URL still holds the earlier u1 reply.
		shadow.getWebViewClient().onPageStarted(web(a), "http://outside.example/page.html", null);
		bridge.invokeMethod("", "{\"action\":\"getUserInfo\",\"_action\":\"u2\"}");
		assertFalse(shadow.getLastLoadedUrl().contains("u2"));
	}

	@Test
	public void aCoursePageShowsSwallowsLinksAndServesItsAssets() throws Exception {
		// Both extras are URL-encoded here, and the assertions below expect the decoded URL and
		// title.
		Intent intent = new Intent().putExtra("weburl", URLEncoder.encode(HTML5 + "course.html", "UTF-8"))
				.putExtra("title", URLEncoder.encode("素描课", "UTF-8"));
		CalssDetailWebViewActivity a = Robolectric.buildActivity(CalssDetailWebViewActivity.class, intent).setup().get();
		ShadowWebView shadow = shadowOf(web(a));
		assertEquals(HTML5 + "course.html", shadow.getLastLoadedUrl());
		assertEquals("素描课", ((TextView) a.findViewById(R.id.center_title_txt)).getText().toString());
		// Links to other pages are swallowed: the client reports them handled but opens nothing.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web(a), HTML5 + "other.html"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("body{}", css(shadow.getWebViewClient(), withAsset(), "http://m.artkid.example/resources/app.css"));
	}

	@Test
	public void theCoursePickerReturnsTheChosenCourses() throws Exception {
		GlobalConstants.ServerHtml5 = HTML5;
		GlobalConstants.userid = "u1";
		ClassSelectWebViewActivity a = Robolectric.buildActivity(ClassSelectWebViewActivity.class, new Intent().putExtra("questid", "q1")).setup().get();
		ShadowWebView shadow = shadowOf(web(a));
		// The picker URL is the HTML5 base plus learn/ with the questid extra and the global
		// userid as query values.
		assertEquals(HTML5 + "learn/?questid=q1&userid=u1", shadow.getLastLoadedUrl());
		assertEquals("body{}", css(shadow.getWebViewClient(), withAsset(), "http://m.artkid.example/resources/app.css"));
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web(a),
				"data://[{\"coursetitle\":\"素描入门\",\"courseurl\":\"" + HTML5 + "c1.html\"}]"));
		assertTrue(a.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
		ClassTempMsb answer = (ClassTempMsb) shadowOf(a).getResultIntent().getSerializableExtra("answer");
		assertEquals("素描入门", answer.courses[0].coursetitle);
	}
}
