/*
 * Runs the splash ad once against a local ad server that serves a generated 64x36 PNG, and prints
 * each listener call and every request the server got. The server address goes in through a system
 * property before the ad is built. The main looper is idled by hand so the SDK's posted work runs.
 */
package com.zalranex.tvs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.zalranex.adserver.AdServer;
import com.zalranex.tvs.s.SplashAD;
import com.zalranex.tvs.s.SplashADListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/**
 * The splash-ad SDK as a host app uses it, against the ad-server stand-in. Not a test; run it with
 * mvn -B test -Dtest=SplashADExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SplashADExample {
	boolean ended;

	@Test
	public void showSplash() throws Exception {
		AdServer server = new AdServer();
		// This must happen before SplashAD is constructed, since construction starts the ad
		// request.
		System.setProperty("tvblack.host", server.host());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.fill(AdServer.Creative.image(png.toByteArray(), 3, 1));

		Activity activity = Robolectric.setupActivity(Activity.class);
		SplashAD ad = new SplashAD(activity, "demo-appkey", "splash-1", new SplashADListener() {
			public void onShow() {
				System.out.println("onShow()");
			}
			public void onFail(String msg) {
				System.out.println("onFail(" + msg + ")");
				ended = true;
			}
			public void onClose(boolean finish) {
				System.out.println("onClose(" + finish + ")");
				ended = true;
			}
		});
		// Polls for up to 15 s, idling the main looper every 10 ms, until a listener call has
		// ended the ad and the server holds at least two reports.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
				&& (!ended || server.reports.size() < 2); Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		ad.destory();
		System.out.println("requests the ad server got: " + server.requests);
		server.stop();
	}
}
