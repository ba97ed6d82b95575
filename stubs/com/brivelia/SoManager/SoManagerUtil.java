/*
 * Stand-in for the platform's native location library (a .so that can't be had here). The
 * location comes from the setting "somanager.location", a query string such as
 * "country=中国&region=广东&city=深圳"; unset, no location is known.
 */
package com.brivelia.SoManager;

import android.net.Uri;
import android.os.Bundle;

public class SoManagerUtil {

	public interface SoLoadListenear {
		void loadingSuccess();
	}

	public static Bundle getLocationInfo() {
		String setting = System.getProperty("somanager.location");
		if (setting == null) {
			return null;
		}
		Uri uri = Uri.parse("?" + setting);
		Bundle bundle = new Bundle();
		for (String key : uri.getQueryParameterNames()) {
			bundle.putString(key, uri.getQueryParameter(key));
		}
		return bundle;
	}
}
