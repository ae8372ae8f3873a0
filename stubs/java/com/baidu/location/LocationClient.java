// Stands in for the Baidu location SDK's client (com.baidu.location.LocationClient), the device and
// the location service together. The run sets the fix with setLocation; without one there is no fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static BDLocation location;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	/** The fix every client reports from now on; null means the device finds none. */
	public static void setLocation(BDLocation fix) {
		location = fix;
	}

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Reports the fix once, on the main thread as the SDK does, unless the client has been stopped
	 * by then. Without a fix nothing is reported.
	 */
	public void start() {
		started = true;
		final BDLocation fix = location;
		if (fix == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
