package com.zalranex.tvs.utils.display;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class WindowSizeUtils {

	private static final int DEVICE_TYPE_TV = 3;
	private static final int DEVICE_TYPE_PHONE = 4;
	private static final int DEVICE_TYPE_TABLET = 5;

	public static int dip2px(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	/**
	 * The request's device type: a TV by its UI mode, else a tablet from 600 dp on, else a phone.
	 */
	public static int getDeviceType(Activity activity) {
		UiModeManager ui = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
		if (ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
			return DEVICE_TYPE_TV;
		}
		if (activity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
			return DEVICE_TYPE_TABLET;
		}
		return DEVICE_TYPE_PHONE;
	}
}
