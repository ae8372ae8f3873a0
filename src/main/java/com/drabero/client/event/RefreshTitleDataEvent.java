/*
 * An event carrying a title string, which is read through getTitle.
 */
package com.drabero.client.event;

public class RefreshTitleDataEvent {
	private String title;

	public RefreshTitleDataEvent(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
