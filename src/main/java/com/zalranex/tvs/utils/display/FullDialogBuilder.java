/*
 * Builds an untitled dialog in the fullscreen theme and stretches its window to match the parent;
 * the caller adds content and shows it.
 */
package com.zalranex.tvs.utils.display;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

public class FullDialogBuilder {

	/** A dialog without title that covers the whole screen. */
	public static Dialog buildFullDialog(Activity activity) {
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return dialog;
	}
}
