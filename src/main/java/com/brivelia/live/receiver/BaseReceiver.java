/*
 * Forwards each broadcast by reflection to a handler class whose name a subclass sets through
 * setBroadcastBizClassPath before calling super.onReceive. The handler is created once per
 * receiver instance and its public onReceive(Context, Intent) is invoked. When it cannot be
 * created or invoked, the broadcast is re-posted to onReceive after a delay, with at most one
 * retry pending per action.
 */
package com.brivelia.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brivelia.dev.common.util.LogUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BaseReceiver extends BroadcastReceiver {

	/**
	 * Retry delay in milliseconds.
	 */
	private static final int DELAY = 2000;
	private String mTag = "BaseReceiver";
	private String mBroadCastBizPath = null;
	private Class mClass = null;
	private Object mInstance = null;
	private Handler mHandler = null;
	/**
	 * Gives each action a stable message code so removeMessages cancels only an earlier retry for
	 * that same action.
	 */
	private Map<String, Integer> mActionIdMap = new HashMap<String, Integer>();

	private class Holder {
		Context context;
		Intent intent;

		public Holder(Context context, Intent intent) {
			super();
			this.context = context;
			this.intent = intent;
		}

	}

	public BaseReceiver() {
		super();
		mTag = getClass().getSimpleName();
		LogUtil.d(mTag, "init receiver");
		// The Handler uses the looper of the thread that constructs the receiver; its callback
		// calls onReceive, which reaches the subclass override and so sets the class path again.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				try {
					if (msg.obj instanceof Holder) {
						Holder holder = (Holder) msg.obj;
						onReceive(holder.context, holder.intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

	public void setBroadcastBizClassPath(String bizPath) {
		this.mBroadCastBizPath = bizPath;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.i(mTag, "action =" + action);
		// Loading repeats on every call while no instance exists, so a failed load is retried
		// along with the broadcast.
		if (mInstance == null) {
			initObjByClassPath(mBroadCastBizPath);
		}
		// retry later if the biz class could not handle the intent
		if (!handleIntent(context, intent)) {

			if (mHandler != null) {
				Message msg = new Message();
				msg.what = getActionId(action);
				// Dropping the queued retry first keeps one pending message per action, holding
				// the newest intent.
				mHandler.removeMessages(msg.what);
				msg.obj = new Holder(context, intent);
				mHandler.sendMessageDelayed(msg, DELAY);
			}
		}

	}

	private int getActionId(String action) {
		int id;
		// Ids count up from 0 in first-seen order, e.g. the first action gets 0 and the second 1.
		synchronized (BaseReceiver.class) {
			if (mActionIdMap.containsKey(action)) {
				id = mActionIdMap.get(action);
			} else {
				id = mActionIdMap.size();
				mActionIdMap.put(action, id);
			}
		}
		LogUtil.d(mTag, "action = " + action + " msg.what = " + id);
		return id;
	}

	private void initObjByClassPath(String classPath) {
		try {
			if (!TextUtils.isEmpty(classPath)) {
				mClass = Class.forName(classPath);
				mInstance = mClass.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d(mTag, "mClass = " + mClass + " mInstance = " + mInstance + " mBroadCastBizPath = " + mBroadCastBizPath);
	}

	private boolean handleIntent(Context context, Intent intent) {
		boolean ret = false;
		try {
			if (mInstance != null && mClass != null) {
				// Looked up on each call; a missing method or an exception thrown by the handler
				// leaves ret false, which schedules the retry.
				Method method = mClass.getMethod("onReceive", Context.class, Intent.class);
				method.invoke(mInstance, context, intent);
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d(mTag, "handleIntent ret = " + ret);
		return ret;
	}

}
