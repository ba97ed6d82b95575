/*
 * Reads vid and both names from the alarm intent's extras, logs them, shows a long toast and hands
 * vid to Control.go2Live.
 */
package com.brivelia.live.reserve;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.almefen.baidu.Control;
import com.brivelia.db.VSTDB.TABLE_LIVE_RESERVE;
import com.brivelia.dev.common.util.LogUtil;

/**
 * A reserved programme starts: tells the user and opens the live player on its channel.
 */
public class AlarmReceiverBiz {

	private static final String TAG = AlarmReceiverBiz.class.getSimpleName();

	public void onReceive(Context context, Intent intent) {
		String vid = intent.getStringExtra(TABLE_LIVE_RESERVE.VID);
		String channelName = intent.getStringExtra(TABLE_LIVE_RESERVE.CHANNEL_NAME);
		String programName = intent.getStringExtra(TABLE_LIVE_RESERVE.PROGRAM_NAME);
		LogUtil.d(TAG, "reserved programme starts: vid = " + vid + " " + channelName + " " + programName);
		// A missing name extra is joined in as the text "null" instead of failing.
		Toast.makeText(context, channelName + " 《" + programName + "》 开始了", Toast.LENGTH_LONG).show();
		Control.go2Live(context, vid);
	}
}
