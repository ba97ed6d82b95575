/*
 * Runs the download on the ThreadManager pool so onReceive returns at once. The worker streams the
 * broadcast's URL into a fixed file in the cache directory, overwriting any earlier download. Only
 * after the whole body is written and closed does it build the install intent, using a content URI
 * on UpgradeApkProvider's authority. Any exception is printed and logged, and the attempt ends
 * with no installer shown.
 */
package com.brivelia.dev.common.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ThreadManager;
import com.brivelia.dev.common.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gets UpgradeTask's broadcast through UpgradeReceiver: downloads the apk into the cache and
 * starts the package installer on it, off the main thread. The installer reads the file through
 * UpgradeApkProvider.
 */
public class UpgradeReceiverBiz {

	private static final String TAG = UpgradeReceiverBiz.class.getSimpleName();

	public void onReceive(final Context context, Intent intent) {
		// Read on the receiving thread and captured for the worker; a missing extra only fails
		// later, inside the worker's try.
		final String url = intent.getStringExtra(UpgradeTask.EXTRA_URL);
		LogUtil.d(TAG, "upgrade to " + intent.getIntExtra(UpgradeTask.EXTRA_VERSION_CODE, 0) + " from " + url);
		ThreadManager.execute(new Runnable() {
			@Override
			public void run() {
				File apk = new File(context.getCacheDir(), UpgradeApkProvider.APK_NAME);
				HttpURLConnection conn = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(30000);
					in = conn.getInputStream();
					out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					// Closed before the installer starts so every byte is on disk when the
					// provider serves the file; the close in finally then repeats on a closed
					// stream.
					out.close();
					Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
					install.setDataAndType(Uri.parse("content://" + UpgradeApkProvider.AUTHORITY + "/" + UpgradeApkProvider.APK_NAME), UpgradeApkProvider.APK_TYPE);
					// NEW_TASK lets a non-activity context start the installer; the read grant
					// lets the installer open the content URI.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, "apk download failed: " + e);
				} finally {
					Utils.closeIO(in);
					Utils.closeIO(out);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}
}
