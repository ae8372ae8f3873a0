/*
 * An event carrying one id string for the letter list.
 */
package com.drabero.client.event;

public class RefreshLetterListEvent {
	public String id;

	public RefreshLetterListEvent(String id) {
		this.id = id;
	}
}
