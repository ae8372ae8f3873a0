/*
 * An event carrying one flag, isRegistered, about registration.
 */
package com.drabero.client.event;

public class RegisterEvent {
	public boolean isRegistered;

	public RegisterEvent(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}
}
