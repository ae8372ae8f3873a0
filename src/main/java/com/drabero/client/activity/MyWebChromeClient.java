package com.drabero.client.activity;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the app's web pages; the platform's default handling is all they need.
 */
public class MyWebChromeClient extends WebChromeClient {
}
