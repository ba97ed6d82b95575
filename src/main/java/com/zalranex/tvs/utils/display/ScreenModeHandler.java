/*
 * Maps the orientation reported by PhoneInfoHandler to an int code: 0 for landscape and 1 for
 * anything else.
 */
package com.zalranex.tvs.utils.display;

import android.content.Context;

import com.zalranex.tvs.utils.other.PhoneInfoHandler;

public class ScreenModeHandler {
	
	public static final int VERTICAL_SCREEN = 1;
	public static final int HORIZONTAL_SCREEN = 0;
	
	public static int getScreenMode(Context context) {
		if (PhoneInfoHandler.isPhoneInLandscape(context)) {
			return HORIZONTAL_SCREEN;
		} else {
			return VERTICAL_SCREEN;
		}
	}

}
