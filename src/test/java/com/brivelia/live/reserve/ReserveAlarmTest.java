/*
 * Checks the reservation path from boot to playback: reservations written through the provider, a
 * boot broadcast that schedules an alarm only for a start in the future, and an alarm that shows a
 * toast and starts the live player for the reserved channel. The main looper is idled after the
 * broadcast and after the alarm, so the queued main-thread work runs before the checks.
 */
package com.brivelia.live.reserve;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.brivelia.live.provider.VSTProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReserveAlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootSetsAlarmForFutureReservationWhichStartsThePlayer() {
        Robolectric.setupContentProvider(VSTProvider.class, VSTProvider.AUTHORITY);
        long start = System.currentTimeMillis() + 3600000;
        reserve(5, start, "CCTV1", "新闻联播");
        // Starts two hours before the first reservation, which is one hour in the past, so it must
        // get no alarm; only one is scheduled.
        reserve(6, start - 7200000, "CCTV2", "已播完");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm fires at exactly the reservation's start time in ms.
        assertEquals(start, alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();

        // The toast text is built from the channel name and the programme name.
        assertEquals("CCTV1 《新闻联播》 开始了", ShadowToast.getTextOfLatestToast());
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals("myvst.intent.action.LivePlayer", live.getAction());
        // The reserved vid reaches the player as a String extra, "5" for vid 5.
        assertEquals("5", live.getStringExtra("vid"));
    }

    private void reserve(int vid, long startTime, String channel, String programme) {
        ContentValues v = new ContentValues();
        v.put("vid", vid);
        v.put("start_time", startTime);
        v.put("channel_name", channel);
        v.put("program_name", programme);
        app.getContentResolver().insert(VSTProvider.LIVE_RESERVE_BASE_URI, v);
    }
}
