/*
 * An event naming a recording by its local oldId and the questid of its question.
 */
package com.drabero.client.event;

public class CgxFailEvent {
	public String oldId;
	public String questid;

	public CgxFailEvent(String oldId, String questid) {
		this.oldId = oldId;
		this.questid = questid;
	}
}
