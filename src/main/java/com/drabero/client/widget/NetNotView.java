package com.drabero.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * "No network" page placed in layouts. It stays hidden until show(); a tap hides it again and asks
 * the GetDataListener to load once more.
 */
public class NetNotView extends TextView {

	public interface GetDataListener {
		void onGetData();
	}

	private GetDataListener listener;

	public NetNotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.GRAY);
		setText("网络不给力，点击屏幕重试");
		setVisibility(GONE);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
				// Some screens show this view without setting a listener.
				if (listener != null) {
					listener.onGetData();
				}
			}
		});
	}

	public void setGetDataListener(GetDataListener listener) {
		this.listener = listener;
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void cancel() {
		setVisibility(GONE);
	}
}
