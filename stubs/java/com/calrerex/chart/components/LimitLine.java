// Stand-in for the chart library's LimitLine (the library's classes are not in the first commit):
// a horizontal line at a y value with a label beside it.
package com.calrerex.chart.components;

import android.graphics.Color;

public class LimitLine {

	public enum LimitLabelPosition {
		LEFT_TOP, LEFT_BOTTOM
	}

	public final float limit;
	public final String label;
	public LimitLabelPosition labelPosition = LimitLabelPosition.LEFT_TOP;
	/** In dp. */
	public float textSize = 13f;
	public int textColor = Color.BLACK;
	/** In dp. */
	public float lineWidth = 2f;
	public int lineColor = Color.RED;

	public LimitLine(float limit, String label) {
		this.limit = limit;
		this.label = label;
	}

	public void setLabelPosition(LimitLabelPosition position) {
		labelPosition = position;
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setLineColor(int color) {
		lineColor = color;
	}
}
