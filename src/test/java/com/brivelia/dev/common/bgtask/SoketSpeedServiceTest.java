/*
 * Feeds byte totals to SoketSpeedService through ShadowTrafficStats and counts its speed
 * broadcasts. After a baseline sample, three 3-second steps raise the total by 3 MiB, 3 MiB and 0.
 * The test expects two broadcasts, 1024 and then 0, so an unchanged rate sends nothing.
 */
package com.brivelia.dev.common.bgtask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.brivelia.dev.common.bgtask") // the service reads Robolectric's clock
public class SoketSpeedServiceTest {

	@Test
	public void broadcastsTheRateWhenItChanges() {
		ShadowTrafficStats.setTotalRxBytes(1000);
		ShadowTrafficStats.setTotalTxBytes(24);
		Robolectric.buildService(SoketSpeedService.class).create();
		shadowOf(Looper.getMainLooper()).idle(); // baseline sample
		// Receive bytes are set to total minus 24 and transmit bytes stay at 24, so receive plus
		// transmit equals total, which starts at 1024. The first step adds 3145728 bytes in 3 s,
		// which is 1048576 B/s, reported as 1024. The second step repeats that rate and the third
		// adds nothing.
		for (int total : new int[] {1024 + 3 * 1024 * 1024, 1024 + 6 * 1024 * 1024, 1024 + 6 * 1024 * 1024}) {
			ShadowTrafficStats.setTotalRxBytes(total - 24);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		}
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(2, sent.size());
		assertEquals("live.intent.action.Speed_Changed_BROADCAST", sent.get(0).getAction());
		assertEquals(1024, sent.get(0).getIntExtra(SoketSpeedService.SPEED, -1));
		assertEquals(0, sent.get(1).getIntExtra(SoketSpeedService.SPEED, -1));
	}
}
