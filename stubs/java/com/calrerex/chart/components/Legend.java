// Stand-in for the chart library's Legend (the library's classes are not in the first commit): a
// row of the custom legend's items, centred below the chart. Without a custom list there is none.
package com.calrerex.chart.components;

import android.graphics.Color;

public class Legend {

	public enum LegendForm {
		LINE
	}

	public enum LegendPosition {
		BELOW_CHART_CENTER
	}

	public enum LegendOrientation {
		HORIZONTAL
	}

	public enum LegendHorizontalAlignment {
		CENTER
	}

	public enum LegendVerticalAlignment {
		BOTTOM
	}

	public boolean enabled = true;
	/** In dp. */
	public float formSize = 8f;
	public int textColor = Color.BLACK;
	/** Null until setCustom. */
	public LegendEntry[] custom;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setForm(LegendForm form) {
	}

	public void setFormSize(float size) {
		formSize = size;
	}

	/** Below the chart, centred: the one position there is. */
	public void setPosition(LegendPosition position) {
	}

	public void setDrawInside(boolean drawInside) {
	}

	/** Items are laid out in a row: the one orientation there is. */
	public void setOrientation(LegendOrientation orientation) {
	}

	/** The row is centred: the one alignment there is. */
	public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
	}

	/** The row is at the bottom: the one alignment there is. */
	public void setVerticalAlignment(LegendVerticalAlignment alignment) {
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setCustom(LegendEntry[] entries) {
		custom = entries;
	}
}
