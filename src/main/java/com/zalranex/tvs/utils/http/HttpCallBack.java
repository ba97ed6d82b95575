package com.zalranex.tvs.utils.http;

/**
 * Result of a TvBlackADWebHandler request, delivered on the main thread.
 */
public interface HttpCallBack {

	/** The response body and status message; data is null when the request timed out. */
	void onCallBack(String data, String msg);

	/** The request failed for any other reason. */
	void error(String msg);
}
