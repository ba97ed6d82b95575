package com.brivelia.dev.common.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Turns CONNECTIVITY_ACTION broadcasts into calls on its callback: whether a network is connected,
 * and the type of the active one (-1 when there is none).
 */
public class NetListnerReceiver extends BroadcastReceiver {

	private final Context mContext;

	private final NetListnerCallback mCallback;

	public interface NetListnerCallback {
		void changeNetStateAndType(boolean isConnect, int netType);

		void changeNetState(boolean isConnect);
	}

	public NetListnerReceiver(Context context, NetListnerCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || mCallback == null) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean isConnect = info != null && info.isConnected();
		mCallback.changeNetStateAndType(isConnect, isConnect ? info.getType() : -1);
		mCallback.changeNetState(isConnect);
	}
}
