/*
 * Samples device-wide received plus sent byte totals every 3000 ms on a Handler and computes a
 * rate in KB per second. It broadcasts that rate as an int SPEED extra whenever it differs from
 * the last computed value.
 */
package com.brivelia.dev.common.bgtask;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;

import com.brivelia.dev.common.util.LogUtil;

public class SoketSpeedService extends Service implements Runnable{

	private static final String TAG = SoketSpeedService.class.getSimpleName();

	public static final String SPEED = "SPEED";

	private Handler mHandler = null;

	private long traffic = 0;
	private long time = 0;
	private long speed = 0;

	private final static long Duration = 3000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		LogUtil.d(TAG, "SoketSpeedService onCreate");
		mHandler = new Handler();
		mHandler.post(this);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void run() {
		long nTraffic = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
		long nTime = System.currentTimeMillis();

		try {
			// The first sample finds traffic and time at zero, so it only stores a baseline.
			if (traffic * time != 0) {
				// Example: 3,072,000 more bytes over 3000 ms gives 3000 KB / 3 = 1000. Under 1000
				// ms elapsed, the divisor becomes 0; the catch then skips the reschedule, and
				// sampling stops.
				int s = (int) ((nTraffic - traffic) / 1024 / ((nTime - time) / 1000));
				if (speed != s) {
					Intent it = new Intent("live.intent.action.Speed_Changed_BROADCAST");
					it.putExtra(SPEED, s);
					sendBroadcast(it);
				}
				speed = s;

			}

			traffic = nTraffic;
			time = nTime;
			mHandler.postDelayed(this, Duration);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
