package com.brivelia.live.reserve;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.brivelia.db.VSTDB.TABLE_LIVE_RESERVE;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.live.provider.VSTProvider;
import com.brivelia.live.receiver.AlarmReceiver;

/**
 * On boot, sets again the alarms the device lost: one at start_time for each reservation still
 * ahead, aimed at AlarmReceiver with the row's vid and names.
 */
public class AlarmInitReceiverBiz {

	private static final String TAG = AlarmInitReceiverBiz.class.getSimpleName();

	public void onReceive(Context context, Intent intent) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Cursor c = context.getContentResolver().query(VSTProvider.LIVE_RESERVE_BASE_URI, null, TABLE_LIVE_RESERVE.START_TIME + " > ?",
				new String[] { String.valueOf(System.currentTimeMillis()) }, null);
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				long startTime = c.getLong(c.getColumnIndexOrThrow(TABLE_LIVE_RESERVE.START_TIME));
				Intent alarm = new Intent(context, AlarmReceiver.class);
				alarm.putExtra(TABLE_LIVE_RESERVE.VID, c.getString(c.getColumnIndexOrThrow(TABLE_LIVE_RESERVE.VID)));
				alarm.putExtra(TABLE_LIVE_RESERVE.CHANNEL_NAME, c.getString(c.getColumnIndexOrThrow(TABLE_LIVE_RESERVE.CHANNEL_NAME)));
				alarm.putExtra(TABLE_LIVE_RESERVE.PROGRAM_NAME, c.getString(c.getColumnIndexOrThrow(TABLE_LIVE_RESERVE.PROGRAM_NAME)));
				// one alarm per row: the row id tells the PendingIntents apart
				PendingIntent pi = PendingIntent.getBroadcast(context, c.getInt(c.getColumnIndexOrThrow(TABLE_LIVE_RESERVE._ID)), alarm,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				am.set(AlarmManager.RTC_WAKEUP, startTime, pi);
				LogUtil.d(TAG, "alarm at " + startTime + " for " + alarm.getExtras());
			}
		} finally {
			c.close();
		}
	}
}
