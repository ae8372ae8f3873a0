/*
 * A callback that receives a selected date as a time string.
 */
package com.drabero.client.interfaces;

public interface DateSelInter {
	void selDate(String time);
}
