package com.zalranex.tvs.utils;

import android.app.Activity;

import com.zalranex.tvs.constants.Constants;
import com.zalranex.tvs.entity.ADResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ResponseParseUtils {
	private static final String TAG = "ResponseParseUtils";

	/**
	 * Reads the first bid of the first seat in "seatbid". Returns null when there is no bid, the
	 * bid lacks its ids, its materiel type is unknown, or it has neither a page/image nor a video
	 * to show.
	 */
	public static ADResponse parseResponseJson(Activity activity, JSONObject response) {
		try {
			JSONArray seatbid = response.optJSONArray("seatbid");
			if (seatbid == null || seatbid.length() == 0) {
				return null;
			}
			JSONArray bids = seatbid.getJSONObject(0).optJSONArray("bid");
			if (bids == null || bids.length() == 0) {
				return null;
			}
			JSONObject bid = bids.getJSONObject(0);
			Constants.materielType type = Constants.materielType.valueOf(bid.getInt("materielType"));
			String html = bid.optString("html");
			String evUrl = bid.optString("evUrl");
			if (type == null || ("".equals(html) && "".equals(evUrl))) {
				return null;
			}
			return new ADResponse(bid.getString("requestId"), bid.getString("adId"), type, html, evUrl,
					bid.optInt("evDispTime"), bid.optInt("forcedDisplayTime"),
					bid.optString("requestBackData"), bid.optBoolean("changeUrl"),
					urls(bid, "displayTrackerUrl"), urls(bid, "displayStartTrackerUrl"),
					urls(bid, "displayFinishTrackerUrl"), urls(bid, "clickTrackerUrl"));
		} catch (JSONException e) {
			TvBlackDebug.e(TAG, "parseResponseJson", e);
			return null;
		}
	}

	private static ArrayList<String> urls(JSONObject bid, String key) throws JSONException {
		ArrayList<String> list = new ArrayList<String>();
		JSONArray array = bid.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}
}
