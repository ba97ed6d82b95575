package com.zalranex.tvs.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoGetter {

	/** ISO 3166-1 code of the network's country, such as "cn"; "" when unknown. */
	public static String getISOCountryCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = tm.getNetworkCountryIso();
		return iso == null ? "" : iso;
	}
}
