// Stand-in for the chart library's ViewPortHandler (the library's classes are not in the first
// commit): the content area of a LineChart and its zoom and scroll. The visible part of each
// axis range starts at a fraction (offsetX/offsetY) of the range and spans 1/scale of it.
package com.calrerex.chart.utils;

import android.graphics.RectF;

public class ViewPortHandler {
	public final RectF content = new RectF();
	public float scaleX = 1f, scaleY = 1f;
	public float minScaleX = 1f, minScaleY = 1f;
	public float offsetX, offsetY;

	/** Zooms by the factors, keeping the point at the given fractions of the content in place. */
	public void zoom(float factorX, float factorY, float focusX, float focusY) {
		float newX = Math.max(minScaleX, scaleX * factorX);
		float newY = Math.max(minScaleY, scaleY * factorY);
		offsetX += focusX / scaleX - focusX / newX;
		offsetY += (1 - focusY) / scaleY - (1 - focusY) / newY;
		scaleX = newX;
		scaleY = newY;
		clamp();
	}

	/** Moves the visible part with a finger move of dx, dy pixels. */
	public void translate(float dx, float dy) {
		offsetX -= dx / content.width() / scaleX;
		offsetY += dy / content.height() / scaleY;
		clamp();
	}

	public void fitScreen() {
		scaleX = Math.max(1f, minScaleX);
		scaleY = Math.max(1f, minScaleY);
		offsetX = offsetY = 0;
		clamp();
	}

	private void clamp() {
		offsetX = Math.max(0, Math.min(offsetX, 1 - 1 / scaleX));
		offsetY = Math.max(0, Math.min(offsetY, 1 - 1 / scaleY));
	}
}
