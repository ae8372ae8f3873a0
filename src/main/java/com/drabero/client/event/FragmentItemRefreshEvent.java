/*
 * An event carrying a title string and an int code; only the title has a getter.
 */
package com.drabero.client.event;

public class FragmentItemRefreshEvent {
	private String title;
	private int code;

	public FragmentItemRefreshEvent(String title, int code) {
		this.title = title;
		this.code = code;
	}

	public String getTitle() {
		return title;
	}
}
