/*
 * Receives broadcasts and only writes a debug log line; the intent itself is not read or acted on.
 */
package com.brivelia.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivelia.dev.common.util.LogUtil;

public class XWReceiver extends BroadcastReceiver {

	private static final String TAG = XWReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d(TAG, "XWReceiver-->onReceive");
	}
	

}
