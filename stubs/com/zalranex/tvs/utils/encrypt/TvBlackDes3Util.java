/*
 * Stand-in for the SDK's 3DES string decoder, which hides the SDK's hosts in Constants. It
 * decodes nothing: whatever it is asked, it returns the host the setting "tvblack.host" names,
 * e.g. -Dtvblack.host=http://127.0.0.1:8080/ (with the closing "/"), or "" when unset.
 */
package com.zalranex.tvs.utils.encrypt;

public class TvBlackDes3Util {

	public static String decodeDes3(String encoded) {
		return System.getProperty("tvblack.host", "");
	}
}
