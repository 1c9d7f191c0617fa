// Stand-in for the chart library's IAxisValueFormatter (the library's classes are not in the
// first commit): turns an axis value into the label drawn for it.
package com.calrerex.chart.formatter;

import com.calrerex.chart.components.AxisBase;

public interface IAxisValueFormatter {

	String getFormattedValue(float value, AxisBase axis);
}
