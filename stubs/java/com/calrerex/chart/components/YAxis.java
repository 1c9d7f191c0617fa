// Stand-in for the chart library's YAxis (the library's classes are not in the first commit): a y
// axis of a LineChart with its limit lines. The data is drawn against the left axis; the axis
// itself (labels, grid, zero line, axis line) is not drawn.
package com.calrerex.chart.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {
	public final List<LimitLine> limitLines = new ArrayList<>();

	public void setDrawZeroLine(boolean enabled) {
	}

	public void setAxisMinValue(float min) {
		axisMinimum = min;
	}

	public void setAxisMaxValue(float max) {
		axisMaximum = max;
	}

	public void removeAllLimitLines() {
		limitLines.clear();
	}

	public void addLimitLine(LimitLine line) {
		limitLines.add(line);
	}
}
