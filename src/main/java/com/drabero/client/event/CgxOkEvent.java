package com.drabero.client.event;

/**
 * A recording uploaded: oldId is the local id, _id the audio id the server gave.
 */
public class CgxOkEvent {
	public String oldId;
	public String _id;
	public String url;
	public int duration;
	public String create_timestamp;
	public String questid;

	public CgxOkEvent(String oldId, String _id, String url, int duration,
			String create_timestamp, String questid) {
		this.oldId = oldId;
		this._id = _id;
		this.url = url;
		this.duration = duration;
		this.create_timestamp = create_timestamp;
		this.questid = questid;
	}
}
