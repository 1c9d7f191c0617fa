// Stand-in for the chart library's LegendEntry (the library's classes are not in the first
// commit): one item of a custom legend.
package com.calrerex.chart.components;

import android.graphics.DashPathEffect;

public class LegendEntry {
	public final String label;
	public final Legend.LegendForm form;
	/** In dp. */
	public final float formSize;
	/** In dp. */
	public final float formLineWidth;
	public final DashPathEffect formLineDashEffect;
	public final int formColor;

	public LegendEntry(String label, Legend.LegendForm form, float formSize, float formLineWidth,
					   DashPathEffect formLineDashEffect, int formColor) {
		this.label = label;
		this.form = form;
		this.formSize = formSize;
		this.formLineWidth = formLineWidth;
		this.formLineDashEffect = formLineDashEffect;
		this.formColor = formColor;
	}
}
