package com.zalranex.tvs.s;

/**
 * Callbacks of a splash ad, all delivered on the main thread.
 */
public interface SplashADListener {

	/** The ad is on screen. */
	void onShow();

	/** No ad could be shown; msg is the message of the Failed that stopped it. */
	void onFail(String msg);

	/** The ad is gone: true when its time ran out, false when the user closed it. */
	void onClose(boolean finish);
}
