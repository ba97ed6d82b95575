package com.brivelia.dev.common.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivelia.dev.common.util.Utils;

/**
 * App-wide preferences that need no Context at the call: the Application hands one over at start.
 */
public class PreferenceUtil {

	private static final String NAME = "vst_preference";

	private static SharedPreferences sPreferences;

	public static void init(Context context) {
		sPreferences = Utils.getSharedPreferences(context.getApplicationContext(), NAME);
	}

	public static String getString(String key) {
		return sPreferences.getString(key, null);
	}

	public static void putString(String key, String value) {
		sPreferences.edit().putString(key, value).commit();
	}
}
