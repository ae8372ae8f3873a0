/*
 * An event carrying one flag, isColsed, as the tag view reports it.
 */
package com.drabero.client.event;

public class TagEvent {
	public boolean isColsed;

	public TagEvent(boolean isColsed) {
		this.isColsed = isColsed;
	}
}
