// Stand-in for the chart library's XAxis (the library's classes are not in the first commit): the
// x axis of a LineChart, its labels drawn below the chart through the value formatter.
package com.calrerex.chart.components;

import android.graphics.Typeface;

import com.calrerex.chart.formatter.IAxisValueFormatter;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	public float granularity;
	public XAxisPosition position = XAxisPosition.BOTTOM;
	public IAxisValueFormatter valueFormatter;
	public int labelCount = 6;

	public void setGranularity(float granularity) {
		this.granularity = granularity;
	}

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
	}

	public void setAxisMinimum(float min) {
		axisMinimum = min;
	}

	public void setAxisMaximum(float max) {
		axisMaximum = max;
	}

	public void setValueFormatter(IAxisValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public void setLabelCount(int count) {
		labelCount = Math.max(2, count);
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public void setTypeface(Typeface tf) {
		typeface = tf;
	}
}
