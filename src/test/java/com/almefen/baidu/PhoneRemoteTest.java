/*
 * Drives VoiceHandleActivity the way a phone would: each test opens a loopback TCP socket to the
 * port held in the control.port system property, writes one "kind:value" command per line, and
 * checks what follows, such as started activities, broadcasts, toasts, the music stream volume and
 * a JSON reply line. Setup makes the shared ControlOperate stop serving, picks a free port, builds
 * the activity, retries the connection until it is accepted and waits for the connect toast.
 * Teardown closes the socket, waits for the disconnect toast and empties the channel table, so no
 * connection or channel row is left for the next test.
 */
package com.almefen.baidu;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.brivelia.common.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneRemoteTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Socket phone;

    /** Idles the main looper until the answer is neither null nor false, at most 5 s. */
    private static <T> T await(Callable<T> answer) throws Exception {
        // The deadline is wall-clock time. Idling the main looper on each 10 ms round runs
        // whatever the activity has posted, such as launches, toasts and broadcasts, before the
        // answer is read. A Boolean answer acts as a condition, so true ends the wait.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = answer.call();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
        }
        // fail throws AssertionError, so the null return is never reached and is there only
        // because the method must return a value.
        fail("timed out");
        return null;
    }

    private Intent started() throws Exception {
        // Each call takes one intent off Robolectric's started-activity queue, so consecutive
        // calls see successive launches in order.
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    private void toast(int text) throws Exception {
        // Only the latest toast is compared, so a matching toast that a newer one has replaced
        // does not count.
        await(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void send(String line) throws Exception {
        OutputStream out = phone.getOutputStream();
        // The newline ends the command, and flush sends it at once instead of leaving it in a
        // buffer.
        out.write((line + "\n").getBytes(UTF_8));
        out.flush();
    }

    @Before
    public void connect() throws Exception {
        // the shared ControlOperate may listen on the default port since an earlier test: move it
        ControlOperate.getInstance().setIsServer(false);
        // Port 0 makes the OS choose a free loopback port. The socket is closed again by
        // try-with-resources before the activity is built, so that port number is free for the
        // activity's listener to take.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("control.port", String.valueOf(free.getLocalPort()));
        }
        // setup runs the lifecycle through resume, and control.port already holds the new port
        // when it does.
        Robolectric.buildActivity(VoiceHandleActivity.class).setup();
        // A refused connection returns null, so await keeps retrying until the listener accepts,
        // for at most 5 s.
        phone = await(() -> {
            try {
                return new Socket("127.0.0.1", Integer.getInteger("control.port"));
            } catch (java.io.IOException e) {
                return null;
            }
        });
        // With this timeout, in.readLine() below throws SocketTimeoutException after 5 s instead
        // of hanging the test.
        phone.setSoTimeout(5000);
        // Waiting for this toast confirms that the other side has taken the connection before any
        // command is sent.
        toast(R.string.voice_phone_connect);
    }

    @After
    public void disconnect() throws Exception {
        // Closing the socket is what leads to the disconnect toast. Waiting for it keeps this
        // connection's end from overlapping the next test's connect.
        phone.close();
        toast(R.string.voice_phone_disconnect);
        Channels.clear(app);
    }

    @Test
    public void phoneLines() throws Exception {
        // channel:7 and search:cctv7 both resolve to this row, so both launches carry vid 707.
        Channels.add(app, 707, "7", "CCTV7");
        send("channel:7");
        Intent live = started();
        assertEquals("myvst.intent.action.LivePlayer", live.getAction());
        assertEquals("707", live.getStringExtra("vid"));
        // Channel number 0 opens the launcher action instead of a live channel.
        send("channel:0");
        assertEquals("myvst.intent.action.LancherActivity", started().getAction());
        // The lower-case search text still finds CCTV7.
        send("search:cctv7");
        assertEquals("707", started().getStringExtra("vid"));
        BufferedReader in = new BufferedReader(new InputStreamReader(phone.getInputStream(), UTF_8));
        // Besides the launch, the search writes its match back on the socket as one JSON line.
        assertEquals("{\"channel\":\"CCTV7\",\"data\":\"vid:707\"}", in.readLine());
        send("chat:你好");
        // The broadcast list is not consumed, so it is filtered by the popup action and the first
        // match is taken.
        Intent popup = await(() -> shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.brivelia.action.Push.PopupScreen.SENDMSG".equals(i.getAction())).findFirst().orElse(null));
        assertEquals("你好", popup.getStringExtra("msg"));
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // With the volume set to 5, volume:0 raises it by one step to 6 and volume:1 lowers it
        // back to 5.
        send("volume:0");
        await(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 6);
        send("volume:1");
        await(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 5);
        send("key:Home");
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void phoneTalk() throws Exception {
        send("talk:start");
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        // a station other than 纪录片 leaves a command to the activity
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // json_res holds a JSON string nested inside the outer JSON. raw_text 大点声 with station 新闻
        // is still run as a volume command, so the volume goes from 5 to 6.
        send("talk:result:{\"json_res\":\"{\\\"raw_text\\\":\\\"大点声\\\","
                + "\\\"results\\\":[{\\\"object\\\":{\\\"station\\\":\\\"新闻\\\"}}]}\"}");
        await(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 6);
        // A result whose object carries a person starts a star search with that person as the
        // keyword.
        send("talk:result:{\"json_res\":\"{\\\"raw_text\\\":\\\"放周深的歌\\\","
                + "\\\"results\\\":[{\\\"object\\\":{\\\"person\\\":\\\"周深\\\"}}]}\"}");
        Intent star = started();
        assertEquals("myvst.intent.action.SearchActivity", star.getAction());
        assertEquals("周深", star.getStringExtra("keyword"));
        assertTrue(star.getBooleanExtra("isStar", false));
    }
}
