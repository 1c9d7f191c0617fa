// Stand-in for the chart library's IValueFormatter (the library's classes are not in the first
// commit): turns an entry's value into the text drawn above its point.
package com.calrerex.chart.formatter;

import com.calrerex.chart.data.Entry;
import com.calrerex.chart.utils.ViewPortHandler;

public interface IValueFormatter {

	String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
