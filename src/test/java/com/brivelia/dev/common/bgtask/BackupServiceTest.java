/*
 * Reads BackupService's private mHandler by reflection to see which task ids are queued as
 * messages. One test shows the upgrade task queued at creation, removed when a connectivity
 * broadcast reports no active network, and queued again on a connected Wi-Fi network. The other
 * starts the service with task, delay and force extras and reads the message at the head of the
 * main looper's queue. The controller field creates a fresh service for each test.
 */
package com.brivelia.dev.common.bgtask;

import static com.brivelia.dev.common.bgtask.BackupService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final ServiceController<BackupService> controller = Robolectric.buildService(BackupService.class).create();

	private Handler queue() throws Exception {
		// Reflection ties this helper to the field name mHandler.
		Field f = BackupService.class.getDeclaredField("mHandler");
		f.setAccessible(true);
		return (Handler) f.get(controller.get());
	}

	private void network(NetworkInfo info) {
		// The shadow sets what getActiveNetworkInfo returns, and null stands for no network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// delivers the broadcast only: the queued tasks themselves are not run here
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@Test
	public void startupQueuesUpgradeThatNetworkLossClearsAndReconnectRequeues() throws Exception {
		assertTrue(queue().hasMessages(UpgradeTask_TASK_ID));
		network(null);
		assertFalse(queue().hasMessages(UpgradeTask_TASK_ID));
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(queue().hasMessages(UpgradeTask_TASK_ID));
	}

	@Test
	public void startIntentQueuesItsTaskWithExtras() throws Exception {
		// Removing the startup upgrade message first leaves the start command's message at the
		// head of the queue.
		queue().removeCallbacksAndMessages(null);
		controller.withIntent(new Intent().putExtra(TASK, Weather_TASK_ID).putExtra(DELAY, 60000L)
				.putExtra("force", true)).startCommand(0, 1);
		// mMessages is the head of the queue's linked list, which is kept in order of delivery
		// time.
		Field head = MessageQueue.class.getDeclaredField("mMessages");
		head.setAccessible(true);
		Message msg = (Message) head.get(Looper.getMainLooper().getQueue());
		assertEquals(Weather_TASK_ID, msg.what);
		assertTrue(msg.getData().getBoolean("force"));
		// The difference is exactly 60000 only because the clock has not moved between posting and
		// this read.
		assertEquals(60000L, msg.getWhen() - android.os.SystemClock.uptimeMillis());
	}
}
