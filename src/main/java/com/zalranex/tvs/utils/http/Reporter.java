/*
 * Both entry points end in a POST of the same JSON built from a ReportEntity, sent through
 * TvBlackADWebHandler, whose callbacks only log. The four-argument form reads the screen size on
 * the caller's thread. On a new thread it then requests each tracker URL in turn, substituting
 * macros when asked, and posts the event only after every tracker is done. The event goes out even
 * when trackerUrls is null or a tracker fails, and no result reaches the caller.
 */
package com.zalranex.tvs.utils.http;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.zalranex.tvs.constants.Constants;
import com.zalranex.tvs.entity.ReportEntity;
import com.zalranex.tvs.utils.TvBlackDebug;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Sends ad events: the event itself to the report URL, and the ad's own tracker URLs.
 */
public class Reporter {
	private static final String TAG = "Reporter";
	private static final int TRACKER_TIMEOUT = 5000;

	/** Posts the entity as JSON to Constants.url.getEvent_reportUrl(). */
	public static void reportEvent(Activity activity, ReportEntity entity) {
		try {
			JSONObject json = new JSONObject();
			json.put("appKey", entity.appKey);
			json.put("uuid", entity.uuid);
			json.put("requestId", entity.requestId);
			json.put("adId", entity.adId);
			json.put("eventType", entity.eventType);
			json.put("dispStatus", entity.dispStatus);
			json.put("dispTime", entity.dispTime);
			json.put("screenStatus", entity.screenStatus);
			json.put("initBackData", entity.initBackData);
			json.put("requestBackData", entity.requestBackData);
			json.put("displayTrackerUrl", entity.displayTrackerUrl);
			json.put("clickTrackerUrl", entity.clickTrackerUrl);
			// With no click, clickPosition is left out of the JSON entirely rather than sent as
			// null.
			if (entity.clickPosition != null) {
				json.put("clickPosition", new JSONArray(entity.clickPosition));
			}
			json.put("clickPeriodTime", entity.clickPeriodTime);
			json.put("showPeriodTime", entity.showPeriodTime);
			json.put("result", entity.result);
			json.put("resultReason", entity.resultReason);
			// The handler runs its own thread, so this returns at once; an exception thrown while
			// building the JSON is only logged.
			TvBlackADWebHandler handler = new TvBlackADWebHandler(Constants.url.getEvent_reportUrl(), activity);
			handler.addValue(json);
			handler.request(new HttpCallBack() {
				@Override
				public void onCallBack(String data, String msg) {
					TvBlackDebug.v(TAG, "report " + msg + ": " + data);
				}

				@Override
				public void error(String msg) {
					TvBlackDebug.e(TAG, "report failed: " + msg);
				}
			});
		} catch (Exception e) {
			TvBlackDebug.e(TAG, "reportEvent", e);
		}
	}

	/**
	 * Requests each tracker URL, its Constants.macro tokens replaced by the entity's values when
	 * changeUrl is set, then reports the entity.
	 */
	public static void reportEvent(final Activity activity, final List<String> trackerUrls,
			final boolean changeUrl, final ReportEntity entity) {
		// Captured before the thread starts; these are the display's pixel size, not the ad
		// view's, and they fill the show-area macros.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (trackerUrls != null) {
					for (String url : trackerUrls) {
						if (changeUrl) {
							url = replaceMacros(url, entity, width, height);
						}
						requestTracker(url);
					}
				}
				// Calls the two-argument overload from this worker thread, which starts yet
				// another thread for the POST.
				reportEvent(activity, entity);
			}
		}).start();
	}

	private static String replaceMacros(String url, ReportEntity e, int width, int height) {
		// With no click, all four coordinates become 0, so the click macros are still replaced.
		int[] click = e.clickPosition != null ? e.clickPosition : new int[4];
		// Each replace swaps every occurrence of a token; a URL with no tokens passes through
		// unchanged.
		return url.replace(Constants.macro.DISP_TIME, String.valueOf(e.dispTime))
				.replace(Constants.macro.DISP_STATUS, String.valueOf(e.dispStatus))
				.replace(Constants.macro.SCREEN_STATUS, String.valueOf(e.screenStatus))
				.replace(Constants.macro.EVENT_TYPE, String.valueOf(e.eventType))
				.replace(Constants.macro.RESULT_REASON, String.valueOf(e.resultReason))
				.replace(Constants.macro.RESULT, String.valueOf(e.result))
				.replace(Constants.macro.CLICK_DOWN_X, String.valueOf(click[0]))
				.replace(Constants.macro.CLICK_DOWN_Y, String.valueOf(click[1]))
				.replace(Constants.macro.CLICK_UP_X, String.valueOf(click[2]))
				.replace(Constants.macro.CLICK_UP_Y, String.valueOf(click[3]))
				.replace(Constants.macro.CLICK_PERIOD_TIME, String.valueOf(e.clickPeriodTime))
				.replace(Constants.macro.SHOW_PERIOD_TIME, String.valueOf(e.showPeriodTime))
				.replace(Constants.macro.SHOW_AREA_WIDTH, String.valueOf(width))
				.replace(Constants.macro.SHOW_AREA_HEIGHT, String.valueOf(height));
	}

	/**
	 * Only the status is needed: getResponseCode sends the GET and the body is never read. A
	 * failure is logged and the loop goes on to the next URL.
	 */
	private static void requestTracker(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TRACKER_TIMEOUT);
			conn.setReadTimeout(TRACKER_TIMEOUT);
			TvBlackDebug.v(TAG, "tracker " + conn.getResponseCode() + " " + url);
		} catch (Exception e) {
			TvBlackDebug.e(TAG, "tracker " + url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
