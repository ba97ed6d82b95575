/*
 * Broadcast entry point for voice input. Two close/search actions finish whichever activity is
 * registered as observer. For any other broadcast, the data extra is forwarded to that observer's
 * onReceiveVoice. With no observer registered, the receiver parses the JSON itself: it opens a
 * search for a movie or a live channel for a channel number, and otherwise hands free text to
 * VoiceEngine with itself as listener.
 */
package com.almefen.baidu;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.almefen.baidu.utils.VoiceControlParse;
import com.brivelia.dev.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceReceiver extends BroadcastReceiver implements VoiceEngine.OnParseListener {

	/**
	 * Static, so it is shared by every receiver instance. VoiceHandleActivity.onResume sets it,
	 * and the close path casts it to Activity.
	 */
	private static VoiceObserver mVoiceObserver;

	@Override
	public boolean dispatchVoiceResult(Context context, String result) {
		// Only activity and package commands are handled here; a package command reports true even
		// when the launch fails, and any other command returns false.
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.has(VoiceControlParse.KEY_ACTIVITY)) {// start activity
				VoiceHandleActivity.skip2Activity(context, obj);
				return true;
			} else if (obj.has(VoiceControlParse.KEY_PACKAGE)) {// start package
				try {
					Intent intent = context.getPackageManager()
							.getLaunchIntentForPackage(
									obj.getString(VoiceControlParse.KEY_PACKAGE));
					context.startActivity(intent);
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void setVoiceObserver(VoiceObserver mVoiceObserver) {
		// The null assignment is immediately replaced, so the net effect is to swap in the new
		// observer, which may itself be null.
		VoiceReceiver.mVoiceObserver = null;
		VoiceReceiver.mVoiceObserver = mVoiceObserver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// These two actions close the registered screen; because of the cast, the observer has to
		// be an Activity.
		if ("com.cocheer.remoter.vst.vod.closeLive".equals(intent.getAction())
				|| "com.cocheer.remoter.vst.vod.search".equals(intent.getAction())) {
			if(mVoiceObserver!=null){
				((Activity) mVoiceObserver).finish();
			}
		} else {
			if(mVoiceObserver!=null){
				mVoiceObserver.onReceiveVoice(context, intent.getStringExtra("data"));
			}else{
					// Fallback when no screen is registered: a movie field takes precedence over
					// channel_id, and the person fields are tried in the order actor, director,
					// artist.
					try {
						JSONObject obj = new JSONObject(intent.getStringExtra("data"));
						obj.optString("operate");
						String input = obj.optString("input");
						
						JSONArray actor = null;
						String starName = null;
						if (obj.has("actor")) {
							starName = obj.optString("actor");
						} else if (obj.has("director")) {
							starName = obj.optString("director");
						} else if (obj.has("artist")) {
							starName = obj.optString("artist");
						}
						if (!TextUtils.isEmpty(starName)) {
							actor = new JSONArray();
							JSONObject actorObj = new JSONObject();
							actorObj.put("object",
									new JSONObject().put("actor",
											new JSONArray().put(starName)));
							actor.put(actorObj);
						}
						
						if (obj.has("movie")) {
							Control.go2Search(context, obj.optString("movie"));
						} else if (obj.has("channel_id")) {
							try {
								// A non-numeric channel number is logged and dropped; a number
								// with no live id shows a short toast.
								String vid = Control.getLiveIdByNum(context, Integer.parseInt(obj.optString("channel_id")));
								if (TextUtils.isEmpty(vid)) {
									Toast.makeText(context, "无效频道号", Toast.LENGTH_SHORT).show();
								} else {
									Control.go2Live(context, vid);
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						} else {
							VoiceEngine.parseVoice(context, input, actor, this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}
	}
	
	/**
	 * Reads the top activity of the front task, so getRunningTasks(1) must report at least one
	 * task. If that activity belongs to this app, it rebroadcasts the data extra under the block
	 * action, clears the shared observer and returns true; otherwise it returns false.
	 */
	private boolean checkBlock(Context context,Intent intent){
		ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		LogUtil.d("big","name-->"+cn.getPackageName()+"--class-->"+cn.getClassName());
		if(TextUtils.equals(context.getPackageName(), cn.getPackageName())){
			context.sendBroadcast(new Intent("com.cocheer.remoter.vst.vod.block").putExtra("data", intent.getStringExtra("data")));
			mVoiceObserver = null;
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Collects the package name of every installed package; a null result from the package manager
	 * yields an empty list.
	 */
	public static ArrayList<String> getAppList(Context context) {
		List<PackageInfo> pinfo = context.getPackageManager()
				.getInstalledPackages(0);
		ArrayList<String> list = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				list.add(pinfo.get(i).packageName);
			}
		}
		return list;
	}
}
