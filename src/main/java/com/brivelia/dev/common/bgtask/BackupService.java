/*
 * Runs background jobs keyed by integer task ids through a Handler on the service's creating
 * thread. For each queued message, handleMessage loads an ITask by class name, attaches the
 * message bundle, hands the task to ThreadManager, and re-queues the id after the task's period
 * when that period is positive. Tasks enter the queue from onCreate as an upgrade check after a
 * random delay, from start intents carrying TASK and DELAY extras, and from network callbacks.
 * Losing the network or destroying the service clears everything queued.
 */
package com.brivelia.dev.common.bgtask;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brivelia.dev.common.http.NetListnerReceiver;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ThreadManager;
import com.brivelia.dev.common.util.Utils;

import java.lang.reflect.Constructor;

public class BackupService extends Service implements NetListnerReceiver.NetListnerCallback {

	public static final String TAG = BackupService.class.getSimpleName();

	public static final String TASK = "task";

	public static final String DELAY = "delay";

	public static final int ResManagerTask_TASK_ID = 1;

	public static final int UpgradeTask_TASK_ID = 3;

	public static final int Weather_TASK_ID = 7;

	public static final int ANALYTICS_POST_TASK_ID = 8;

	private Handler mHandler;

	private NetListnerReceiver netListnerReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "BackupService onCreate");
		// Handler() binds to the looper of the thread running onCreate, so lookup and rescheduling
		// happen there and only the tasks themselves go to ThreadManager.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int taskId = msg.what;
				LogUtil.d(TAG, "handleMessage-->taskId = " + taskId);
				// getData never returns null; a message sent without a bundle yields an empty one.
				Bundle bundle = msg.getData();
				ITask task = getTask(taskId);
				if (task != null) {
					task.addBundle(bundle);
					ThreadManager.execute(task);
					// A periodic repeat is queued with no bundle, so each later run gets a newly
					// built task and an empty bundle.
					if (task.getPeriodTime() > 0) {
						addTask(taskId, task.getPeriodTime());
					}
				}
			}
		};
		registerNetListner();
		addAllTask();
	}

	private void registerNetListner() {
		LogUtil.d(TAG, "BackupService registerNetListner");
		netListnerReceiver = new NetListnerReceiver(getApplicationContext(), this);
		registerReceiver(netListnerReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void unregisterNetListner() {
		try {
			LogUtil.d(TAG, "BackupService unregisterReceiver");
			// Unregistering a receiver that is not registered throws. The exception is swallowed
			// so onDestroy still goes on to clear the queue.
			unregisterReceiver(netListnerReceiver);
		} catch (Exception e) {
		}
	}

	private void addAllTask() {
		// Math.random is in [0,1), so the delay runs from 0 to just under 7,200,000 ms; a draw of
		// 0.25 gives 1,800,000 ms.
		LogUtil.d(TAG, "addAllTask-->");
		// random delay of up to two hours
		addTask(UpgradeTask_TASK_ID, null, (long) ((7200 * Math.random()) * 1000));
	}

	/**
	 * Returns null for an id with no case or for a class that fails to load. It then re-queues the
	 * same id after 3000 ms without its bundle, so the lookup repeats until it succeeds or the
	 * queue is cleared.
	 */
	private ITask getTask(int taskId) {
		LogUtil.d(TAG, "getTask-->taskId = " + taskId);
		ITask task = null;
		switch (taskId) {
		case ResManagerTask_TASK_ID:
			task = getTaskByClassPath("com.brivelia.dev.common.bgtask.ResManagerTask");
			break;
		case UpgradeTask_TASK_ID:
			task = getTaskByClassPath("com.brivelia.dev.common.update.UpgradeTask");
			break;

		case Weather_TASK_ID:
			task = getTaskByClassPath("com.brivelia.dev.common.weather.WeatherTask");
			break;

		default:
			break;
		}
		LogUtil.d(TAG, "task = " + task);
		if (task == null) {
			addTask(taskId, 3000);
		}
		return task;
	}

	/**
	 * Each call builds a new instance through a public constructor taking a Context, passing the
	 * service. A missing class or constructor, a throwing constructor, or a class that is not an
	 * ITask all end as null.
	 */
	private ITask getTaskByClassPath(String classPath) {
		LogUtil.d(TAG, "getTaskByClassPath-->classPath =" + classPath);
		ITask task = null;
		try {
			Class<?> cs = Class.forName(classPath);
			Constructor<?> cons = cs.getConstructor(Context.class);
			task = (ITask) cons.newInstance(BackupService.this);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d(TAG, "getTaskByClassPath-->e = " + e);
		}
		LogUtil.d(TAG, "task = " + task + " path = " + classPath);
		return task;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d(TAG, "BackupService onStartCommand");
		// The intent can be null when the system restarts the service, and one without a TASK
		// extra is ignored. The whole extras bundle, TASK and DELAY included, is passed on to the
		// task.
		if (intent != null) {
			int taskId = intent.getIntExtra(TASK, -1);
			long delay = intent.getLongExtra(DELAY, 0);
			Bundle bundle = intent.getExtras();
			if (taskId != -1) {
				addTask(taskId, bundle, delay);
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "BackupService onDestroy");
		unregisterNetListner();
		// Drops queued and delayed task messages so that none runs after the service is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private synchronized void addTask(int taskId, Bundle bundle, long delay) {
		Message msg = mHandler.obtainMessage(taskId);
		// Empty bundles are not attached; the task still receives an empty bundle from getData.
		if (bundle != null && !bundle.isEmpty()) {
			msg.setData(bundle);
		}
		if (delay > 0) {
			mHandler.sendMessageDelayed(msg, delay);
		} else {
			mHandler.sendMessage(msg);
		}
	}

	private synchronized void addTask(int taskId, long delay) {
		addTask(taskId, null, delay);
	}

	private synchronized void addTask(int taskId) {
		addTask(taskId, null, 0);
	}

	@Override
	public void changeNetStateAndType(boolean isConnect, int netType) {

	}

	@Override
	public void changeNetState(boolean isConnect) {
		if (isConnect) {
			// Only under the two listed package names and a version code below 3000 does a connect
			// also queue the resource task and a forced weather refresh. The upgrade task is
			// queued on every connect.
			if ("com.brivelia.itv52.v1".equals(getPackageName()) || "net.myvst.v2".equals(getPackageName())) {
				if (Utils.getVersionCode(getApplication()) < 3000) {
					addTask(ResManagerTask_TASK_ID);
					Bundle bundle = new Bundle();
					bundle.putBoolean("force", true);
					addTask(Weather_TASK_ID, bundle, 0);
				}
			}
			addTask(UpgradeTask_TASK_ID);
		} else {
			// Dropping every message also removes the startup upgrade and all periodic repeats;
			// the next connect queues the upgrade again at once.
			mHandler.removeCallbacksAndMessages(null);
		}
	}
}
