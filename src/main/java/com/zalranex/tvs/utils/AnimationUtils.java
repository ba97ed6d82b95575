/*
 * Fades a view out or in with an alpha animation. One shared hide animation and one shared show
 * animation are kept in static fields, so each call cancels the previous animation of the same
 * kind before it starts a new one.
 */
package com.zalranex.tvs.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtils {

	private static AlphaAnimation mHideAnimation = null;
	private static AlphaAnimation mShowAnimation = null;

	/*
	 * 渐隐动画
	 */
	public static void setHideAnimation(View view, int duration,
			Animation.AnimationListener listener) {
		// A null view or a negative duration returns at once and leaves any running animation
		// alone. A zero duration is accepted.
		if (null == view | duration < 0) {
			return;
		}
		if (mHideAnimation != null) {
			mHideAnimation.cancel();
		}
		mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
		mHideAnimation.setDuration(duration);
		// Fill-after keeps the view at alpha 0 once the fade ends, so it stays invisible until
		// another animation is started on it.
		mHideAnimation.setFillAfter(true);
		if (listener != null)
			mHideAnimation.setAnimationListener(listener);
		view.startAnimation(mHideAnimation);
	}

	/*
	 * 渐显动画
	 */
	public static void setShowAnimation(View view, int duration,
			Animation.AnimationListener listener) {
		if (null == view | duration < 0) {
			return;
		}
		if (mShowAnimation != null) {
			mShowAnimation.cancel();
		}
		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setDuration(duration);
		if (listener != null)
			mShowAnimation.setAnimationListener(listener);
		mShowAnimation.setFillAfter(true);
		view.startAnimation(mShowAnimation);
	}

}
