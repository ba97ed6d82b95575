/*
 * Checks the two ways voice JSON enters the app. One is a broadcast with action
 * com.cocheer.remoter.vst.vod.voice and a "data" extra, handled by VoiceReceiver. The other is the
 * ILive binder that VoiceService returns from onBind. Before each test a channel row with vid 303,
 * number "3" and name CCTV3 is added and afterwards cleared, so channel_id 3 resolves and any
 * other id does not. Outcomes are read from the started-activity queue, the latest toast and the
 * music stream volume.
 */
package com.almefen.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;

import com.brivelia.live.ILive;

import java.util.Collections;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void channel() {
        Channels.add(app, 303, "3", "CCTV3");
    }

    @After
    public void clear() {
        Channels.clear(app);
    }

    private Intent voice(String data) {
        // setPackage limits delivery to this app. Idling then runs onReceive, and the next started
        // activity, or null, is the outcome.
        app.sendBroadcast(new Intent("com.cocheer.remoter.vst.vod.voice").setPackage(app.getPackageName()).putExtra("data", data));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void receiverWithoutObserver() {
        // The observer is static state shared across tests. Setting it to null makes this test see
        // the receiver's own handling of the JSON.
        VoiceReceiver.setVoiceObserver(null);
        Intent search = voice("{\"movie\":\"英雄\"}");
        assertEquals("myvst.intent.action.SearchActivity", search.getAction());
        assertEquals("英雄", search.getStringExtra("keyword"));
        assertEquals("303", voice("{\"channel_id\":\"3\"}").getStringExtra("vid"));
        // An unknown channel number starts nothing and shows the toast 无效频道号 instead.
        assertNull(voice("{\"channel_id\":\"99\"}"));
        assertEquals("无效频道号", ShadowToast.getTextOfLatestToast());
        assertTrue(voice("{\"input\":\"刘德华主演的电影\"}").getBooleanExtra("isStar", false));
        // Confirms the last broadcast left no second launch behind.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void receiverHandsDataToResumedActivity() {
        // Once a VoiceHandleActivity is resumed, the data reaches it instead: nothing starts and
        // the volume command runs, taking the volume from 5 to 6.
        Robolectric.buildActivity(VoiceHandleActivity.class).setup();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertNull(voice("{\"input\":\"大点声\"}"));
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void serviceThroughILive() throws Exception {
        VoiceService.setVoiceObserver(null);
        ComponentName cn = new ComponentName(app, VoiceService.class);
        // The binder comes from onBind of a directly created service and is registered for the
        // component. bindService then delivers it to the connection once the looper idles.
        shadowOf(app).setComponentNameAndServiceForBindService(cn,
                Robolectric.buildService(VoiceService.class).create().get().onBind(new Intent()));
        IBinder[] bound = new IBinder[1];
        app.bindService(new Intent().setComponent(cn), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        // For a binder in the same process, asInterface returns the local stub, so each call runs
        // on the calling thread.
        ILive live = ILive.Stub.asInterface(bound[0]);
        live.putSearchJson("voice", "{\"channel_id\":\"3\"}");
        assertEquals("303", shadowOf(app).getNextStartedActivity().getStringExtra("vid"));
        // This call runs on a worker thread, so the main looper is idled before the toast it
        // causes is read.
        Executors.newSingleThreadExecutor().submit(() -> {
            live.putSearchJson("voice", "{\"channel_id\":\"99\"}");
            return null;
        }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无效频道号", ShadowToast.getTextOfLatestToast());
        // isTop answers from the running task's top activity: true when that is
        // VoiceHandleActivity, false for another package's activity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, VoiceHandleActivity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        assertTrue(live.isTop());
        task.topActivity = new ComponentName("com.other.app", "Main");
        assertFalse(live.isTop());
    }
}
