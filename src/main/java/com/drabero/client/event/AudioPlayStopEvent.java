/*
 * An event naming the file whose audio playback stopped.
 */
package com.drabero.client.event;

public class AudioPlayStopEvent {
	public String fileName;

	public AudioPlayStopEvent(String fileName) {
		this.fileName = fileName;
	}
}
