package com.drabero.client.event;

/**
 * An event carrying one int, tagIndex, for a publish.
 */
public class PublishEvent {
	public int tagIndex;

	public PublishEvent(int tagIndex) {
		this.tagIndex = tagIndex;
	}
}
