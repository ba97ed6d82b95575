/*
 * Checks separate SDK rules: how the downloader names files by content type and deletes
 * directories, when the geo parameter carries a real location, when debug logs reach a file, how
 * the local database upgrades from version 3, and how material-type codes map to constants.
 */
package com.zalranex.tvs.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.zalranex.adserver.AdServer;
import com.zalranex.tvs.constants.Constants;
import com.zalranex.tvs.utils.database.ADDB;
import com.zalranex.tvs.utils.file.Downloader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

	@Test
	public void downloaderTypesByContentTypeAndDeletesDirectories() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		mem.availMem = 1 << 30;
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(mem);
		File dir = activity.getCacheDir();
		ShadowStatFs.registerStats(dir.getPath(), 1000, 1000, 1000);
		AdServer server = new AdServer();
		List<String> done = new ArrayList<>();
		Downloader downloader = new Downloader(activity, (ok, flag, path, type) -> done.add(ok + " " + path));
		// No type and video/webm both give .mp4; the mpegURL type with a charset gives .m3u8.
		String[] types = {null, "application/x-mpegURL;charset=UTF-8", "video/webm"};
		for (int i = 0; i < types.length; i++) {
			server.fill(new AdServer.Creative(3, new byte[10], types[i], null, 1, 1));
			// The target path has no extension; the downloader adds one, as the paths checked
			// below show.
			downloader.startDownload(server.mediaUrl(), dir + "/v/a/f" + i);
			long end = System.currentTimeMillis() + 5000;
			// Waits up to 5 s for this download's callback before the next fill replaces the
			// creative.
			while (done.size() == i && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		}
		server.stop();
		assertEquals(List.of("true " + dir + "/v/a/f0.mp4", "true " + dir + "/v/a/f1.m3u8", "true " + dir + "/v/a/f2.mp4"), done);
		assertTrue(new File(dir, "v/a/f0.mp4").exists());
		assertTrue(downloader.deleteDirectory(dir + "/v"));
		assertFalse(new File(dir, "v").exists());
		// A second delete of the now-missing directory reports false.
		assertFalse(downloader.deleteDirectory(dir + "/v"));
	}

	@Test
	public void geoIsSentOnlyWithBothLocationPermissions() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Both permissions are granted, so the last GPS fix is sent as numbers.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5);
		fix.setLongitude(114.1);
		fix.setTime(1234L);
		shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		JSONObject geo = RequestParamUtils.buildGeoParam(activity);
		assertEquals(22.5, geo.getDouble("lat"), 0);
		assertEquals(114.1, geo.getDouble("lon"), 0);
		assertEquals(1234L, geo.getLong("time"));

		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.requestedPermissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION};
		geo = RequestParamUtils.buildGeoParam(activity);
		assertEquals("0.0", geo.get("lat"));
		assertEquals("0.0", geo.get("lon"));
		assertEquals("0", geo.get("time"));
	}

	@Test
	public void debugLogFileNeedsSavingAndDebugMode() throws Exception {
		File log = new File(Environment.getExternalStorageDirectory(), "tvblack/tvblackAD/log/"
				+ new SimpleDateFormat("yyyy_MM_dd_HH").format(new Date()) + ".log");
		try {
			// Only the third message is written with both saving and debug mode on.
			TvBlackDebug.setSave(true);
			TvBlackDebug.v("T", "save-only");
			TvBlackDebug.setSave(false);
			TvBlackDebug.setDebugMode(true);
			TvBlackDebug.v("T", "debug-only");
			TvBlackDebug.setSave(true);
			TvBlackDebug.v("T", "both");
			long end = System.currentTimeMillis() + 5000;
			// Polls for up to 5 s until the log file exists and holds "both".
			while (!(log.exists() && Files.readString(log.toPath()).contains("both")) && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			String text = Files.readString(log.toPath());
			// "only" covers both the save-only and the debug-only message.
			assertTrue(text, text.contains("TAG:T msg:both") && !text.contains("only"));
		} finally {
			TvBlackDebug.setSave(false);
			TvBlackDebug.setDebugMode(false);
		}
	}

	@Test
	public void addbUpgradeFrom3AddsTheUrlColumns() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Creates the database under the package name plus ".tvblack" at version 3, without the
		// url columns. Opening it through ADDB upgrades it.
		SQLiteDatabase old = app.openOrCreateDatabase(app.getPackageName() + ".tvblack", 0, null);
		old.execSQL("CREATE TABLE downloadlist (id INTEGER PRIMARY KEY, downloadid VARCHAR, adid VARCHAR)");
		old.setVersion(3);
		old.close();
		Cursor c = ADDB.buildInstance(app).getReadableDatabase().rawQuery("PRAGMA table_info(downloadlist)", null);
		List<String> columns = new ArrayList<>();
		while (c.moveToNext()) columns.add(c.getString(1));
		c.close();
		// The three url columns are added after the old ones, in this order.
		assertEquals(List.of("id", "downloadid", "adid", "changeUrl", "adactivateTrackerUrl", "downloadedTrackerUrl"), columns);
	}

	@Test
	public void materielTypeByCode() {
		assertEquals(Constants.materielType.MATERIEL_TYPE_IMG, Constants.materielType.valueOf(0));
		assertEquals(Constants.materielType.MATERIEL_TYPE_VIDEO, Constants.materielType.valueOf(3));
		assertEquals(Constants.materielType.MATERIEL_TYPE_INTERACTIVE, Constants.materielType.valueOf(10));
		// Codes outside the known ones, such as 11 and -1, map to null.
		assertNull(Constants.materielType.valueOf(11));
		assertNull(Constants.materielType.valueOf(-1));
	}
}
