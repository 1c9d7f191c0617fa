// Stand-in for the chart library's ChartTouchListener (the library's classes are not in the
// first commit). The app names only its ChartGesture type: the last gesture a LineChart saw,
// handed to OnChartGestureListener. The stand-in LineChart handles its touches itself.
package com.calrerex.chart.listener;

public abstract class ChartTouchListener {

	public enum ChartGesture {
		NONE, DRAG, X_ZOOM, Y_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
	}
}
