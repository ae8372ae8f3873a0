/*
 * An event carrying a user's icon and nickname after an edit.
 */
package com.drabero.client.event;

public class UserEditEvent {
	public String icon;
	public String nickname;

	public UserEditEvent(String icon, String nickname) {
		this.icon = icon;
		this.nickname = nickname;
	}
}
