package com.zalranex.tvs.utils.other;

import android.content.Context;

public class AppInfoHandler {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** The host app's versionName, "" when the package manager can't tell it. */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
