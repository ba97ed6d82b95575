/*
 * Bound service that gives other processes the ILive interface for voice input. putSearchJson
 * mirrors VoiceReceiver: the search action finishes the registered observer activity, and other
 * data goes to the observer's onReceiveVoice. With no observer, the service parses the JSON itself
 * for movie searches, live channel numbers or free text sent to VoiceEngine with this service as
 * listener. isTop tells the caller whether this app owns the foreground task. The observer slot is
 * static and filled by VoiceHandleActivity.onResume, so it holds the most recently resumed screen.
 */
package com.almefen.baidu;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.almefen.baidu.utils.VoiceControlParse;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.live.ILive;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceService extends Service implements VoiceEngine.OnParseListener {

    private static final String TAG = "VoiceDemo";

    /**
     * Static and shared by every service instance; the search path casts it to Activity, so only
     * activities may register.
     */
    private static VoiceObserver mVoiceObserver;
    /**
     * Stub returned from onBind; its two methods are what bound clients call.
     */
    private final ILive.Stub mBinder = new ILive.Stub() {

        @Override
        public void putSearchJson(String action, String data)
                throws RemoteException {
            Log.d(TAG, "putSearchJson =" + action + "--data-->" + data);

            // The search action finishes the registered screen rather than searching; any other
            // action is treated as voice data.
            if ("search".equals(action)) {
                if (mVoiceObserver != null) {
                    ((Activity) mVoiceObserver).finish();
                }
            } else {
                if (mVoiceObserver != null) {
                    mVoiceObserver.onReceiveVoice(VoiceService.this, data);
                } else {
                    // Fallback with no registered screen: a movie field takes precedence over
                    // channel_id, and the first of actor, director or artist becomes the person
                    // sent to VoiceEngine as [{"object":{"actor":[name]}}].
                    try {
                        JSONObject obj = new JSONObject(data);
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
                            Control.go2Search(VoiceService.this, obj.optString("movie"));
                        } else if (obj.has("channel_id")) {
                            try {
                                // A non-numeric channel is logged and dropped. Calls from another
                                // process run on a binder thread without a looper, so the toast
                                // for an unknown channel is posted to the main looper.
                                String vid = Control.getLiveIdByNum(
                                        VoiceService.this,
                                        Integer.parseInt(obj
                                                .optString("channel_id")));
                                if (TextUtils.isEmpty(vid)) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(VoiceService.this, "无效频道号", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    Control.go2Live(VoiceService.this, vid);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Free text is parsed with this service passed as the OnParseListener.
                            VoiceEngine.parseVoice(VoiceService.this, input, actor,
                                    VoiceService.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public boolean isTop() throws RemoteException {
            Log.d(TAG, "isTop =");
            // Compares the package of the front task's top activity with this app's package;
            // getRunningTasks(1).get(0) requires at least one running task to be reported.
            ActivityManager am = (ActivityManager) VoiceService.this.getSystemService(Activity.ACTIVITY_SERVICE);
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            boolean isTop = VoiceService.this.getPackageName().equals(cn.getPackageName());
            LogUtil.d(TAG, "name-->" + cn.getPackageName() + "--class-->"
                    + cn.getClassName() + "--isTop-->" + isTop);
            return isTop;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "on bind ~~~");
        // Every bind receives the same stub instance.
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service if its process is killed while it is started.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean dispatchVoiceResult(Context context, String result) {
        // Same handling as VoiceReceiver.dispatchVoiceResult: activity commands go through
        // VoiceHandleActivity.skip2Activity, package commands report true even on failure, and
        // anything else returns false.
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
        // Clearing first and then assigning leaves only the new observer, which may be null.
        VoiceService.mVoiceObserver = null;
        VoiceService.mVoiceObserver = mVoiceObserver;
    }

    /**
     * Package names of all installed packages, or an empty list if the package manager returns
     * null.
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
