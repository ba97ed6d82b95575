/*
 * Names the handler class that BaseReceiver loads by reflection, then lets BaseReceiver dispatch
 * the broadcast and retry it.
 */
package com.brivelia.live.receiver;

import android.content.Context;
import android.content.Intent;

public class AlarmInitReceiver extends BaseReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		setBroadcastBizClassPath("com.brivelia.live.reserve.AlarmInitReceiverBiz");
		super.onReceive(context, intent);
	}

}
