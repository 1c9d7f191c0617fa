// Stand-in for the chart library's LineData (the library's classes are not in the first commit):
// the data sets a LineChart draws, and their x/y extent.
package com.calrerex.chart.data;

import com.calrerex.chart.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class LineData {
	public final List<LineDataSet> dataSets = new ArrayList<>();
	public float xMin, xMax, yMin, yMax;
	public int entryCount;

	public void addDataSet(LineDataSet set) {
		dataSets.add(set);
		notifyDataChanged();
	}

	/** The stand-in chart highlights no values, so there is nothing to turn on. */
	public void setHighlightEnabled(boolean enabled) {
	}

	public void setValueFormatter(IValueFormatter formatter) {
		for (LineDataSet set : dataSets) {
			set.valueFormatter = formatter;
		}
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public LineDataSet getDataSetByIndex(int index) {
		return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
	}

	/** Measures the data again after entries were changed. */
	public void notifyDataChanged() {
		xMin = yMin = Float.MAX_VALUE;
		xMax = yMax = -Float.MAX_VALUE;
		entryCount = 0;
		for (LineDataSet set : dataSets) {
			for (Entry e : set.values) {
				xMin = Math.min(xMin, e.x);
				xMax = Math.max(xMax, e.x);
				yMin = Math.min(yMin, e.y);
				yMax = Math.max(yMax, e.y);
				entryCount++;
			}
		}
	}
}
