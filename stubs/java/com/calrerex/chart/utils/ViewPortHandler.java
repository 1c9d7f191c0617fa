// Stand-in for the chart library's ViewPortHandler (the library's classes are not in the first
// commit): the content area of a LineChart and its zoom and scroll along x. The visible part of
// the x range starts at a fraction (offsetX) of the range and spans 1/scaleX of it.
package com.calrerex.chart.utils;

import android.graphics.RectF;

public class ViewPortHandler {
	public final RectF content = new RectF();
	public float scaleX = 1f;
	public float minScaleX = 1f;
	public float offsetX;

	/** Zooms by the factor, keeping the point at the given fraction of the content's width in place. */
	public void zoom(float factorX, float focusX) {
		float newX = Math.max(minScaleX, scaleX * factorX);
		offsetX += focusX / scaleX - focusX / newX;
		scaleX = newX;
		clamp();
	}

	/** Moves the visible part with a finger move of dx pixels. */
	public void translate(float dx) {
		offsetX -= dx / content.width() / scaleX;
		clamp();
	}

	public void fitScreen() {
		scaleX = Math.max(1f, minScaleX);
		offsetX = 0;
		clamp();
	}

	private void clamp() {
		offsetX = Math.max(0, Math.min(offsetX, 1 - 1 / scaleX));
	}
}
