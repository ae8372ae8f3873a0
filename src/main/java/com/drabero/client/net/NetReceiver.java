package com.drabero.client.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabero.client.GlobalConstants;
import com.drabero.client.utils.Commons;

/**
 * Keeps GlobalConstants' network state current as the connection changes (registered by
 * MainApplication for CONNECTIVITY_ACTION).
 */
public class NetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GlobalConstants.Check_Net = Commons.checkNet(context);
		GlobalConstants.NETWORK = Commons.getNetWork();
	}
}
