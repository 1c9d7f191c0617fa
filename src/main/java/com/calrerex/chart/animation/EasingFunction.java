package com.calrerex.chart.animation;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;

/**
 * Interface for Android Animation methods used for the easing framework.
 *
 */
@SuppressLint("NewApi")
public interface EasingFunction extends TimeInterpolator {

	/**
	 * Maps the elapsed fraction of an animation to its eased fraction.
	 */
	@Override
	public float getInterpolation(float input);
}
