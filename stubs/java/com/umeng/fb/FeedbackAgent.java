// Stands in for the Umeng feedback service (com.umeng.fb.FeedbackAgent). There is no feedback
// screen or server here: opening the screen is only counted.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	/** How many times the feedback screen was asked for. */
	public static int opened;

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		opened++;
	}

	/** Nothing to fetch without a feedback server. */
	public void sync() {
	}
}
