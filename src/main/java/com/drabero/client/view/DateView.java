package com.drabero.client.view;

import android.content.Context;
import android.widget.TextView;

/**
 * One cell of the month grid in UesrInfoLayout; it keeps the day of the month it shows.
 */
public class DateView extends TextView {

	private int d;

	public DateView(Context context) {
		super(context);
	}

	public void setD(int d) {
		this.d = d;
	}
}
