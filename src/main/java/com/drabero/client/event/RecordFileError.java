/*
 * An event carrying a recording's duration and the path of its file.
 */
package com.drabero.client.event;

public class RecordFileError {
	public int duration;
	public String path;

	public RecordFileError(int duration, String path) {
		this.duration = duration;
		this.path = path;
	}
}
