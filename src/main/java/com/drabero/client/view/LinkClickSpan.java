/*
 * Makes a span of text a coloured link that opens WebViewActivity with the stored URL and title
 * when tapped. The four-argument constructor sets the colour, and the three-argument one keeps the
 * default.
 */
package com.drabero.client.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.drabero.client.activity.WebViewActivity;

public class LinkClickSpan extends ClickableSpan {

	private Context mContext;

	private int linkColor = Color.parseColor("#87CEF0");

	private String link;

	private String title;

	public LinkClickSpan(Context mContext, int linkColor, String link, String title) {
		this.mContext = mContext;
		this.linkColor = linkColor;
		this.link = link;
		this.title = title;
	}

	public LinkClickSpan(Context mContext, String link, String title) {
		this.mContext = mContext;
		this.link = link;
		this.title = title;
	}

	@Override
	public void onClick(View widget) {
		Intent i = new Intent(mContext, WebViewActivity.class);
		i.putExtra("weburl", link);
		i.putExtra("title", title);
		i.putExtra("noshare", false);
		mContext.startActivity(i);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// super applies the standard link colour and underline first, and the next two lines
		// replace both.
		super.updateDrawState(ds);
		ds.setColor(linkColor);
		ds.setUnderlineText(false);
	}

}
