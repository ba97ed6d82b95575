/*
 * Sets the reflective handler class name, then hands the broadcast to BaseReceiver for dispatch
 * and retry.
 */
package com.brivelia.live.receiver;

import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BaseReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		setBroadcastBizClassPath("com.brivelia.live.reserve.AlarmReceiverBiz");
		super.onReceive(context, intent);
	}

}
