/*
 * Points BaseReceiver at the update handler class, which it loads by reflection and invokes,
 * retrying on failure.
 */
package com.brivelia.live.receiver;

import android.content.Context;
import android.content.Intent;

public class UpgradeReceiver extends BaseReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		setBroadcastBizClassPath("com.brivelia.dev.common.update.UpgradeReceiverBiz");
		super.onReceive(context, intent);
	}

}
