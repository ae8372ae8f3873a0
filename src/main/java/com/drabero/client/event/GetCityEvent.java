/*
 * An event carrying one city name string.
 */
package com.drabero.client.event;

public class GetCityEvent {
	public String name;

	public GetCityEvent(String name) {
		this.name = name;
	}
}
