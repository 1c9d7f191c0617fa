// Stand-in for the chart library's Entry (the library's classes are not in the first commit): one
// point of a data set, with an optional object the app hangs on it.
package com.calrerex.chart.data;

public class Entry {
	public final float x;
	public final float y;
	private final Object data;

	public Entry(float x, float y) {
		this(x, y, null);
	}

	public Entry(float x, float y, Object data) {
		this.x = x;
		this.y = y;
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
