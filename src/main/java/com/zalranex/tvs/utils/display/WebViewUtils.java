package com.zalranex.tvs.utils.display;

import android.app.Activity;
import android.graphics.Color;
import android.webkit.WebView;

public class WebViewUtils {

	/** A WebView whose own background is transparent, so only the page paints. */
	public static WebView buildWebViewWithTransparentBackground(Activity activity) {
		WebView webView = new WebView(activity);
		webView.setBackgroundColor(Color.TRANSPARENT);
		return webView;
	}
}
