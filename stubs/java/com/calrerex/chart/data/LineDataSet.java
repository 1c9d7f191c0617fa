// Stand-in for the chart library's LineDataSet (the library's classes are not in the first
// commit): the entries of one line and how it is drawn, with a hole colour per point
// (setCircleColorHoles).
package com.calrerex.chart.data;

import android.graphics.Color;

import com.calrerex.chart.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

	public enum Mode {
		LINEAR, HORIZONTAL_BEZIER
	}

	public List<Entry> values;
	public int color = Color.rgb(140, 234, 255);
	public boolean drawCircleHole = true;
	/** Sizes in dp. */
	public float lineWidth = 2.5f;
	public float circleRadius = 8f;
	public float circleHoleRadius = 4f;
	public int circleColor = Color.rgb(140, 234, 255);
	/** The hole colour of each point by index; points past its end get a white hole. */
	public List<Integer> circleColorHoles = new ArrayList<>();
	public boolean drawCircles = true;
	public boolean drawValues = true;
	public Mode mode = Mode.LINEAR;
	/** In dp. */
	public float valueTextSize = 17f;
	public int valueTextColor = Color.BLACK;
	public IValueFormatter valueFormatter;

	public LineDataSet(List<Entry> values, String label) {
		this.values = values == null ? new ArrayList<Entry>() : values;
	}

	public void setValues(List<Entry> values) {
		this.values = values == null ? new ArrayList<Entry>() : values;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDrawCircleHole(boolean enabled) {
		drawCircleHole = enabled;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setCircleRadius(float radius) {
		circleRadius = radius;
	}

	public void setCircleHoleRadius(float radius) {
		circleHoleRadius = radius;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public void setCircleColorHoles(List<Integer> colors) {
		circleColorHoles = colors == null ? new ArrayList<Integer>() : colors;
	}

	public void setDrawCircles(boolean enabled) {
		drawCircles = enabled;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public void setDrawFilled(boolean filled) {
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public int getCircleHoleColor(int index) {
		Integer hole = index < circleColorHoles.size() ? circleColorHoles.get(index) : null;
		return hole == null ? Color.WHITE : hole;
	}
}
