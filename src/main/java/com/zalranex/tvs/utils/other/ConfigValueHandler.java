package com.zalranex.tvs.utils.other;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalranex.tvs.constants.Constants;

public class ConfigValueHandler {

	/**
	 * The host app's channel: the manifest meta-data "ChannelID" of its application, "" when it
	 * has none.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(Constants.KEY_CHANNEL) != null) {
				return String.valueOf(info.metaData.get(Constants.KEY_CHANNEL));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}
}
