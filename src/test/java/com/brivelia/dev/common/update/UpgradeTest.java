/*
 * Runs the upgrade check against a local UpgradeServer, whose address is put in the upgrade.server
 * system property before each test and cleared afterwards. When the server offers a version code
 * one above the app's, creating BackupService and advancing the clock must end in an install
 * intent for the downloaded APK, served through UpgradeApkProvider from the cache directory. When
 * it offers the same code, running UpgradeTask directly must neither broadcast ACTION_UPGRADE nor
 * start an activity.
 */
package com.brivelia.dev.common.update;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.brivelia.dev.common.bgtask.BackupService;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.upgradeserver.UpgradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private static final byte[] APK = "PK apk bytes".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();

    private final UpgradeServer server = new UpgradeServer();

    @Before
    public void setUp() throws Exception {
        System.setProperty("upgrade.server", server.start());
    }

    @After
    public void tearDown() {
        System.clearProperty("upgrade.server");
        server.stop();
    }

    @Test
    public void serviceStartFindsNewerVersionDownloadsAndStartsInstaller() throws Exception {
        server.addApk(app.getPackageName(), Utils.getVersionCode(app) + 1, "2.0", APK);
        Robolectric.buildService(BackupService.class).create();
        // Advancing two hours lets any delayed start of the upgrade work fall due.
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(2));
        Intent install = null;
        // The download finishes off the main thread, so the loop polls for up to 10 s of
        // wall-clock time and idles every 20 ms so that posted results arrive.
        for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the manifest's provider lends the downloaded file to the installer
        assertEquals(install.getType(), app.getContentResolver().getType(install.getData()));
        assertEquals(UpgradeApkProvider.APK_NAME, install.getData().getLastPathSegment());
        // The cached file must hold exactly the bytes the server offered.
        assertArrayEquals(APK, Files.readAllBytes(new File(app.getCacheDir(), UpgradeApkProvider.APK_NAME).toPath()));
    }

    @Test
    public void sameVersionSendsNothing() throws Exception {
        server.addApk(app.getPackageName(), Utils.getVersionCode(app), "1.0", APK);
        // The task runs on its own thread. join gives up after 10 s even if the task has not
        // finished.
        Thread task = new Thread(new UpgradeTask(app));
        task.start();
        task.join(10000);
        // Idling delivers anything the task posted to the main thread before the checks run.
        shadowOf(getMainLooper()).idle();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals(UpgradeTask.ACTION_UPGRADE, sent.getAction());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
