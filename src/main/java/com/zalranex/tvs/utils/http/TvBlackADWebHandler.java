/*
 * Each request call starts a new thread that POSTs value as UTF-8 JSON, reads the whole response
 * body and posts exactly one callback through runOnUiThread. A timeout while connecting or reading
 * reaches onCallBack with null data and msg "timeout". Any other exception reaches error with the
 * exception's text.
 */
package com.zalranex.tvs.utils.http;

import android.app.Activity;

import com.zalranex.tvs.utils.TvBlackDebug;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Posts one JSON object to a URL on its own thread and hands the answer to the activity's main
 * thread.
 */
public class TvBlackADWebHandler {
	private static final String TAG = "TvBlackADWebHandler";
	/** connect and read timeout, milliseconds */
	private static final int TIMEOUT = 10000;

	private String url;
	private Activity activity;
	/**
	 * Defaults to an empty object, so request without addValue posts {}.
	 */
	private JSONObject value = new JSONObject();

	public TvBlackADWebHandler(String url, Activity activity) {
		this.url = url;
		this.activity = activity;
	}

	/** The JSON body to post. */
	public void addValue(JSONObject value) {
		// Replaces the whole body rather than merging into it.
		this.value = value;
	}

	public void request(final HttpCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String data = null;
				String msg;
				boolean failed = false;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(value.toString().getBytes("UTF-8"));
					out.close();
					// getInputStream throws for HTTP error statuses (400 and above), so such an
					// answer reaches error, not onCallBack.
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int size;
					while ((size = in.read(buffer)) != -1) {
						body.write(buffer, 0, size);
					}
					in.close();
					data = body.toString("UTF-8");
					msg = conn.getResponseMessage();
				} catch (SocketTimeoutException e) {
					msg = "timeout";
				} catch (Exception e) {
					TvBlackDebug.e(TAG, "request " + url, e);
					failed = true;
					msg = String.valueOf(e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final String fData = data;
				final String fMsg = msg;
				final boolean fFailed = failed;
				// The choice between error and onCallBack is fixed on the worker thread; only the
				// delivery moves to the main thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (fFailed) {
							callBack.error(fMsg);
						} else {
							callBack.onCallBack(fData, fMsg);
						}
					}
				});
			}
		}).start();
	}
}
