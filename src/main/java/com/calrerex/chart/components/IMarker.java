package com.calrerex.chart.components;

import android.graphics.Canvas;

import com.calrerex.chart.data.Entry;
import com.calrerex.chart.highlight.Highlight;
import com.calrerex.chart.utils.MPPointF;

/**
 * Interface that allows custom drawings onto the chart.
 *
 */
public interface IMarker {
	
	/**
	 * @return The desired (general) offset you wish the IMarker to have on the x- and y-axis. By returning x: -(width / 2) you will center the IMarker horizontally.
	 *		   By returning y: -(height / 2) you will center the IMarker vertically.
	 */
	public MPPointF getOffset();
	
	/**
	 * This method enables a specified custom IMarker to update it's content every time the IMarker is redrawn according to the Entry associated with it.
	 * 
	 * @param e
	 * @param highlight
	 */
	public void refreshContent(Entry e, Highlight highlight);

	/**
	 * Draws the IMarker on the given position on the screen with the given Canvas object.
	 *
	 * @param canvas
	 * @param posX
	 * @param posY
	 */
	public void draw(Canvas canvas, float posX, float posY);

	/**
	 * This method can be used to customize the offset of the IMarker being drawn at a specific position.
	 *
	 * @param posX the position on the x-axis (in pixels) where the marker is drawn
	 * @param posY the position on the y-axis (in pixels) where the marker is drawn
	 */
	public MPPointF getOffsetForDrawingAtPoint(float posX, float posY);
}
