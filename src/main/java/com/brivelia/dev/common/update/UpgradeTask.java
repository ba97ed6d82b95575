/*
 * Makes one GET to the configured server, with the package name URL-encoded as the query. It reads
 * the whole body as UTF-8 JSON and compares its versionCode with Utils.getVersionCode. Only a
 * strictly higher code sends the broadcast, and setPackage limits it to this app's own receivers.
 * Every failure, from network to JSON, is printed and logged without reaching the caller.
 */
package com.brivelia.dev.common.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivelia.dev.common.bgtask.ITask;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.Utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the upgrade server for the newest version of this package and, when its version code is
 * above the installed one, broadcasts it to UpgradeReceiver. The server's base URL is the setting
 * "upgrade.server"; unset, there is no server to ask.
 */
public class UpgradeTask implements ITask {

	private static final String TAG = UpgradeTask.class.getSimpleName();

	public static final String ACTION_UPGRADE = "com.brivelia.intent.action.UPGRADE";

	public static final String EXTRA_VERSION_CODE = "version_code";

	public static final String EXTRA_VERSION_NAME = "version_name";

	public static final String EXTRA_URL = "url";

	private Context mContext;

	public UpgradeTask(Context context) {
		mContext = context;
	}

	@Override
	public void addBundle(Bundle bundle) {
		// the check takes no extras
	}

	@Override
	public long getPeriodTime() {
		return 0;
	}

	@Override
	public void run() {
		// A JVM system property, not a shared preference; when it is null the method returns
		// before any network use.
		String server = System.getProperty("upgrade.server");
		if (server == null) {
			LogUtil.w(TAG, "no upgrade server set");
			return;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(server + "/version?package=" + URLEncoder.encode(mContext.getPackageName(), "UTF-8")).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// Any status but 200 ends the check with only a warning.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.w(TAG, "upgrade server answered " + conn.getResponseCode());
				return;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			// getInt and getString throw when versionCode or url is missing, which lands in the
			// catch; versionName uses optString, so an absent one becomes an empty string.
			int versionCode = json.getInt("versionCode");
			LogUtil.d(TAG, "server versionCode = " + versionCode);
			// Equal or lower codes do nothing; since getVersionCode gives 0 when the package can't
			// be read, any positive server code then broadcasts.
			if (versionCode > Utils.getVersionCode(mContext)) {
				Intent intent = new Intent(ACTION_UPGRADE);
				intent.setPackage(mContext.getPackageName());
				intent.putExtra(EXTRA_VERSION_CODE, versionCode);
				intent.putExtra(EXTRA_VERSION_NAME, json.optString("versionName"));
				intent.putExtra(EXTRA_URL, json.getString("url"));
				mContext.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "upgrade check failed: " + e);
		} finally {
			Utils.closeIO(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
