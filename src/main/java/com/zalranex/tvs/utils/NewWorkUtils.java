/*
 * Maps the active network to a small code taken from ConnectivityManager's legacy network type.
 */
package com.zalranex.tvs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NewWorkUtils {

	/**
	 * The request's connection type: 0 unknown or none, 1 ethernet, 2 wifi, 3 cellular.
	 */
	public static int getConnectionType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network and one not yet connected both give 0, the same as any unlisted type.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_ETHERNET:
			return 1;
		case ConnectivityManager.TYPE_WIFI:
			return 2;
		case ConnectivityManager.TYPE_MOBILE:
			return 3;
		default:
			return 0;
		}
	}
}
