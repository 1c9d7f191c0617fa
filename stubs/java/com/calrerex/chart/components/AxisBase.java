// Stand-in for the chart library's AxisBase (the library's classes are not in the first commit):
// what the x and y axes of a LineChart share. The public fields are read by LineChart when it
// draws.
package com.calrerex.chart.components;

import android.graphics.Color;
import android.graphics.Typeface;

import com.calrerex.chart.formatter.IAxisValueFormatter;

public abstract class AxisBase {
	public boolean drawLabels = true;
	public int textColor = Color.BLACK;
	/** In dp. */
	public float textSize = 10f;
	public Typeface typeface;
	/** NaN until set: the range then follows the data. */
	public float axisMinimum = Float.NaN;
	public float axisMaximum = Float.NaN;

	public void setDrawLabels(boolean enabled) {
		drawLabels = enabled;
	}

	public void setDrawAxisLine(boolean enabled) {
	}

	public void setDrawGridLines(boolean enabled) {
	}

	/** Labels of a value that the formatter doesn't cover are the value itself. */
	public String format(IAxisValueFormatter formatter, float value) {
		if (formatter != null) {
			return formatter.getFormattedValue(value, this);
		}
		return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
	}
}
