/*
 * A callback asked to refresh and told whether to show loading.
 */
package com.drabero.client.interfaces;

public interface MainRefresh {
	void refresh(boolean isLoading);
}
