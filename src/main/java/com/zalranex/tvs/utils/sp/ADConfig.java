package com.zalranex.tvs.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in the SharedPreferences file "tvblack_ad_config".
 */
public class ADConfig {
	private static final String NAME = "tvblack_ad_config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void putValue(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).apply();
	}

	public static void putValue(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).apply();
	}

	/** "" when the key was never put. */
	public static String getString(Context context, String key) {
		return getSp(context).getString(key, "");
	}
}
