/*
 * Drives the splash ad SDK against one local ad server shared by all tests: image, HTML and video
 * creatives, no fill, an unparsable fill, timeouts, the back key and the video player view. The
 * listener records each callback in calls as its tag plus the event, and the empty-tag listener
 * destroys the ad once it fails or closes. Tests move the Robolectric main looper by hand: await
 * idles it while polling real time, and idleFor advances its clock, so timeouts can be checked to
 * the millisecond.
 */
package com.zalranex.tvs.s;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalranex.adserver.AdServer;
import com.zalranex.adserver.AdServer.Creative;
import com.zalranex.tvs.entity.Failed;
import com.zalranex.tvs.ui.VideoPlayerView;
import com.zalranex.tvs.utils.file.FileHandler;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SplashADTest.LoadedWebView.class)
public class SplashADTest {
	/**
	 * Started once per class; setUp clears its reports and requests, and tearDown turns silent
	 * mode off again.
	 */
	static AdServer server;
	Activity activity;
	SplashAD ad;
	final List<String> calls = new CopyOnWriteArrayList<>();
	TextView hold;
	VideoPlayerView video;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new AdServer();
		System.setProperty("tvblack.host", server.host());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		server.reports.clear();
		server.requests.clear();
	}

	@After
	public void tearDown() {
		server.setSilent(false);
	}

	/** A host app's listener: it records the calls and tears the ad down once it has ended. */
	SplashADListener listener(String tag) {
		return new SplashADListener() {
			public void onShow() {
				calls.add(tag + "show");
				Dialog d = ShadowDialog.getLatestDialog();
				// hold is the first TextView in the latest dialog, or null when no dialog is
				// shown.
				hold = d == null ? null : find(d.getWindow().getDecorView(), TextView.class);
				video = find(activity.getWindow().getDecorView(), VideoPlayerView.class);
			}
			public void onFail(String msg) {
				calls.add(tag + "fail:" + msg);
				end(tag);
			}
			public void onClose(boolean finish) {
				calls.add(tag + "close:" + finish);
				end(tag);
			}
		};
	}

	void end(String tag) {
		// Posted to the main looper, so destory runs after the listener call has returned, not
		// inside it.
		if (tag.isEmpty()) new Handler(Looper.getMainLooper()).post(() -> ad.destory());
	}

	/**
	 * Depth-first and parent before children; returns the first view of the type or null.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}

	/**
	 * Fails after 8 s of real time, with the recorded calls in the message. Each round idles the
	 * main looper so work posted from other threads gets to run.
	 */
	void await(BooleanSupplier ok) throws InterruptedException {
		long end = System.currentTimeMillis() + 8000;
		while (!ok.getAsBoolean()) {
			assertTrue("timed out: " + calls, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static byte[] png() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/**
	 * getDeclaredField looks only at the owner's own class, not at its superclasses.
	 */
	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	boolean reported(String field) {
		// A plain substring match over each raw report body.
		return server.reports.stream().anyMatch(r -> r.contains(field));
	}

	@Test
	public void imageAd() throws Exception {
		server.fill(Creative.image(png(), 1, 1));
		ad = new SplashAD(activity, "appkey", "pos1", listener(""));
		await(() -> calls.contains("close:true"));
		assertEquals(List.of("show", "close:true"), calls);
		// The countdown text reads 0 seconds by the time the ad closes on its own.
		assertEquals("广告 0秒", hold.getText().toString());
		// The trailing comma keeps a pattern for one code from matching a longer code that starts
		// with the same digits.
		await(() -> reported("\"eventType\":0,") && reported("\"eventType\":3,"));
		String tracker = server.requests.stream().filter(g -> g.startsWith("GET /track/display?")).findFirst().get();
		assertTrue(tracker, tracker.startsWith("GET /track/display?ev=0&disp=9999&period="));
		assertFalse(tracker, tracker.contains("_val"));
	}

	/** A WebView whose page load completes: Robolectric's own reports progress 0. */
	@Implements(WebView.class)
	public static class LoadedWebView extends ShadowWebView {
		@Implementation
		protected int getProgress() {
			return 100;
		}
	}

	@Test
	public void htmlAd() throws Exception {
		String page = "<html><body>ad</body></html>";
		server.fill(Creative.html(page, 1, 1));
		ad = new SplashAD(activity, "appkey", "pos1", listener(""));
		// The WebView is read by reflection so the test can fire its page-load callbacks itself.
		WebView web = (WebView) field(ad, "splashWebView");
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		await(() -> calls.contains("show"));
		assertEquals(page, shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertNotNull(web.getParent());
		// a link followed inside the page finishes another page: no progress check is left polling
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		await(() -> calls.contains("close:true"));
		idleFor(10000);
		// Duration.ZERO is what the shadow looper reports when no task is queued.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void videoAdIsCachedPlayedAndDroppedOnError() throws Exception {
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		// Reports 1 GiB (1 << 30 bytes) of free memory and registers storage stats for the cache
		// root, since the video below is expected to be written there.
		mem.availMem = 1 << 30;
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(mem);
		String root = FileHandler.getFinalRootDir(activity);
		ShadowStatFs.registerStats(root, 1000, 1000, 1000);
		server.fill(Creative.video(new byte[100], 1, 1));
		// The MD5 of the media url as 32 lowercase hex digits; the sign argument 1 keeps the
		// number positive, and %032x restores leading zeros.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
				.digest(server.mediaUrl().getBytes("UTF-8"))));
		// The cached file goes in a folder named by the current year and month, under the url's
		// MD5.
		File file = new File(root + "/tvblack/tvblackAD/vediocache/"
				+ new SimpleDateFormat("yyyy-MM").format(new Date()) + "/" + md5 + ".mp4");
		DataSource source = DataSource.toDataSource(file.getPath());
		// The media lasts 1000 ms and prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(source, new MediaInfo(1000, 0));
		ad = new SplashAD(activity, "appkey", "pos1", listener(""));
		ad.setVolume(0.5f);
		await(() -> video != null && video.isPlaying());
		// A volume set before playback reaches the player's left channel.
		assertEquals(0.5f, shadowOf((MediaPlayer) field(video, "player")).getLeftVolume(), 0);
		assertEquals(100, file.length());
		await(() -> calls.contains("close:true"));

		// cached now: played without a download; a play error drops the file
		MediaInfo broken = new MediaInfo(1000, 0);
		// Playback fails with what 1, extra 0 at 100 ms in.
		broken.scheduleErrorAtOffset(100, 1, 0);
		ShadowMediaPlayer.addMediaInfo(source, broken);
		calls.clear();
		ad = new SplashAD(activity, "appkey", "pos1", listener(""));
		await(() -> calls.contains("show"));
		// Advancing 200 ms passes the 100 ms error point.
		idleFor(200);
		await(() -> calls.size() == 2);
		assertEquals(List.of("show", "fail:" + Failed.FAILED_VIDEOPLAY_FAILED.getMsg()), calls);
		assertFalse(file.exists());
		// Only one media GET over both ads shows the second ad played from the cache.
		assertEquals(1, server.requests.stream().filter(r -> r.startsWith("GET /media/")).count());
		await(() -> reported("\"resultReason\":" + Failed.FAILED_VIDEOPLAY_FAILED.getCode()));
	}

	/**
	 * Waits until a task is queued on the main looper, but does not run it.
	 */
	void awaitPosted() throws InterruptedException {
		long end = System.currentTimeMillis() + 8000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("nothing posted: " + calls, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	@Test
	public void imageThatFailsOrComesLateIsNotShown() throws Exception {
		byte[] body = png();
		// A bare socket on a loopback ephemeral port, backlog 1, serves the image by hand, so the
		// test decides when it answers and with what.
		try (ServerSocket images = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.fill(new Creative(0, null, null, "http://127.0.0.1:" + images.getLocalPort() + "/ad.png", 1, 1));
			for (String tag : new String[] {"404:", "late:"}) {
				calls.clear();
				// Becomes done once the SDK connects for the image.
				Future<Socket> fetch = Executors.newSingleThreadExecutor().submit(images::accept);
				ad = new SplashAD(activity, "appkey", "pos1", listener(tag));
				await(fetch::isDone);
				if (tag.equals("late:")) {
					// For "late:", 10 s pass before the image is answered, so it arrives after the
					// timeout.
					idleFor(10000);
				}
				try (Socket image = fetch.get()) {
					image.getOutputStream().write((tag.equals("404:") ? "HTTP/1.0 404 Not Found\r\n\r\n"
							: "HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
					image.getOutputStream().write(tag.equals("404:") ? new byte[0] : body);
				}
				awaitPosted();
				idleFor(10000);
				// A 404 and a late image both end in the same timeout failure, with no show.
				assertEquals(List.of(tag + "fail:" + Failed.FAILED_REQUEST_OUTTIME.getMsg()), calls);
			}
		}
	}

	@Test
	public void playerRestartsAndTakesANewSource() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/a.mp4"), new MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/b.mp4"), new MediaInfo(1000, 0));
		VideoPlayerView view = new VideoPlayerView(activity, null);
		ShadowMediaPlayer player = shadowOf((MediaPlayer) field(view, "player"));
		// Calls made in the wrong state behave as on a real player instead of throwing.
		player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		view.setData("/a.mp4");
		view.start();
		idleFor(10);
		// A stop followed by start must play again from the same source.
		view.stop();
		view.start();
		idleFor(10);
		assertTrue(view.isPlaying());
		// A new source followed by start must replace the current one.
		view.setData("/b.mp4");
		view.start();
		idleFor(10);
		assertTrue(view.isPlaying());
		assertEquals(DataSource.toDataSource("/b.mp4"), player.getDataSource());
	}

	@Test
	public void noFill() throws Exception {
		// The server answers with no creative.
		server.fill(null);
		ad = new SplashAD(activity, "appkey", "pos1", listener(""));
		await(() -> !calls.isEmpty());
		assertEquals(List.of("fail:" + Failed.FAILED_REQUEST_NO_FILL.getMsg()), calls);
	}

	@Test
	public void unparsableFill() throws Exception {
		server.fill(new Creative(42, null, null, "<p>ad</p>", 1, 1));
		ad = new SplashAD(activity, "appkey", "pos1", listener(""));
		await(() -> !calls.isEmpty());
		assertEquals(List.of("fail:" + Failed.FAILED_SHOW_UNPARSING.getMsg()), calls);
	}

	void awaitTimeoutPosted() throws InterruptedException {
		// Waits until the ad request has reached the server and the main looper holds a task due
		// later than now.
		await(() -> server.requests.contains("POST /ott/2.0/get")
				&& shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
	}

	@Test
	public void silentServerTimesOut() throws Exception {
		server.setSilent(true);
		ad = new SplashAD(activity, "appkey", "pos1", listener(""));
		awaitTimeoutPosted();
		// Nothing happens at 9999 ms; the failure comes at exactly 10000 ms.
		idleFor(9999);
		assertTrue(calls.isEmpty());
		idleFor(1);
		assertEquals(List.of("fail:" + Failed.FAILED_REQUEST_OUTTIME.getMsg()), calls);
	}

	@Test
	public void backClosesOnlyAfterForcedTime() throws Exception {
		server.fill(Creative.image(png(), 3, 2));
		ad = new SplashAD(activity, "appkey", "pos1", listener(""));
		await(() -> calls.contains("show"));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed but closes nothing.
		assertTrue(ShadowDialog.getLatestDialog().dispatchKeyEvent(back));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("show"), calls);
		// Real time passes here, not the looper's clock; after 1.5 s a second back press closes
		// with close:false.
		Thread.sleep(1500);
		ShadowDialog.getLatestDialog().dispatchKeyEvent(back);
		assertEquals(List.of("show", "close:false"), calls);
		await(() -> reported("\"eventType\":11,"));
	}

	@Test
	public void fetchTimeoutIsClamped() throws Exception {
		server.setSilent(true);
		// The fetch timeouts are clamped: 3000 fires at 5000 ms, 7000 stays at 7000, and 20000
		// fires at 10000. Idling 4999 + 1, then 2000, then 2999 + 1 checks each boundary.
		new SplashAD(activity, "appkey", "pos1", listener("3000:"), 3000);
		new SplashAD(activity, "appkey", "pos1", listener("7000:"), 7000);
		new SplashAD(activity, "appkey", "pos1", listener("20000:"), 20000);
		awaitTimeoutPosted();
		idleFor(4999);
		assertTrue(calls.isEmpty());
		idleFor(1);
		assertEquals(List.of("3000:fail:" + Failed.FAILED_REQUEST_OUTTIME.getMsg()), calls);
		idleFor(2000);
		assertEquals(2, calls.size());
		assertTrue(calls.get(1).startsWith("7000:"));
		idleFor(2999);
		assertEquals(2, calls.size());
		idleFor(1);
		assertTrue(calls.get(2).startsWith("20000:"));
	}
}
