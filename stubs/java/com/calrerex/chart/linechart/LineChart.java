// Stand-in for the chart library's LineChart (the library's classes are not in the first commit).
// A View that draws its data sets within the axis range, with the left axis' limit lines, per-point
// hole colours, values above the points, x labels through the axis' value formatter, a custom
// legend below the chart and the no-data text. The y axes themselves are not drawn. It zooms and
// scrolls along x only (drag, two-finger spread, fling) and reports taps and gestures to its
// OnChartGestureListener.
package com.calrerex.chart.linechart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import com.calrerex.chart.components.AxisBase;
import com.calrerex.chart.components.Legend;
import com.calrerex.chart.components.LegendEntry;
import com.calrerex.chart.components.LimitLine;
import com.calrerex.chart.components.XAxis;
import com.calrerex.chart.components.YAxis;
import com.calrerex.chart.data.Entry;
import com.calrerex.chart.data.LineData;
import com.calrerex.chart.data.LineDataSet;
import com.calrerex.chart.listener.ChartTouchListener.ChartGesture;
import com.calrerex.chart.listener.OnChartGestureListener;
import com.calrerex.chart.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Each draw derives the visible x range from the viewport's scale and offset and keeps it in
 * fields that drawDataSet and drawValues then read. Gestures therefore only move or zoom the
 * viewport and ask for a redraw. A fling is stepped frame by frame in computeScroll through the
 * OverScroller. Several setters below are accepted and ignored, so some library features do
 * nothing here.
 */
public class LineChart extends View {
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private final ViewPortHandler viewPort = new ViewPortHandler();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final float density;

	private LineData data;
	private OnChartGestureListener gestureListener;
	private int maxVisibleValueCount = 100;
	private boolean scaleXEnabled = true;
	private boolean dragEnabled = true, touchEnabled = true;
	private boolean dragDeceleration = true, autoScaleMinMax;
	private String noDataText = "No chart data available.";
	private int noDataTextColor = Color.rgb(247, 189, 51);
	private float phaseX = 1f;

	// the visible ranges of the last draw, for the gestures
	private float visibleXMin, visibleXRange;

	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private final OverScroller scroller;
	private ChartGesture lastGesture = ChartGesture.NONE;
	private float lastFlingX;
	private MotionEvent currentEvent;

	public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		density = context.getResources().getDisplayMetrics().density;
		gestureDetector = new GestureDetector(context, new Gestures());
		scaleDetector = new ScaleGestureDetector(context, new Scaling());
		scroller = new OverScroller(context);
	}

	public void setOnChartGestureListener(OnChartGestureListener listener) {
		gestureListener = listener;
	}

	public void setMaxVisibleValueCount(int count) {
		maxVisibleValueCount = count;
	}

	public void setScaleXEnabled(boolean enabled) {
		scaleXEnabled = enabled;
	}

	/**
	 * Ignored, so y never zooms, whereas the library's setter turns y scaling on or off.
	 */
	public void setScaleYEnabled(boolean enabled) {
	}

	/**
	 * Ignored; in the library, pinch zoom scales x and y together with two fingers.
	 */
	public void setPinchZoom(boolean enabled) {
	}

	/**
	 * Ignored, and a double tap never zooms here, whereas the library zooms in on double tap by
	 * default.
	 */
	public void setDoubleTapToZoomEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	/**
	 * Ignored: no description is ever drawn, unlike the library, which draws its description text
	 * on the chart.
	 */
	public void setDescription(String description) {
	}

	/**
	 * Ignored: no grid background is drawn, whereas the library fills one when this is on.
	 */
	public void setDrawGridBackground(boolean enabled) {
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	/** The y range follows the visible entries, unless the left axis has a fixed minimum/maximum. */
	public void setAutoScaleMinMaxEnabled(boolean enabled) {
		autoScaleMinMax = enabled;
	}

	public void setScaleMinima(float scaleX, float scaleY) {
		// scaleY is ignored here; the library sets a minimum y scale as well.
		viewPort.minScaleX = scaleX;
		viewPort.zoom(1f, 0f);
	}

	/** Whether a fling keeps scrolling after the finger leaves. */
	public void setDragDecelerationEnabled(boolean enabled) {
		dragDeceleration = enabled;
	}

	public void setNoDataText(String text) {
		noDataText = text;
	}

	public void setNoDataTextColor(int color) {
		noDataTextColor = color;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	public LineData getData() {
		return data;
	}

	public void setData(LineData data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/** Measures the data again and redraws. */
	public void notifyDataSetChanged() {
		if (data != null) {
			data.notifyDataChanged();
		}
		invalidate();
	}

	/** Draws the lines in from left to right over the given time. */
	public void animateX(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseX = (float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/** Undoes all zooming and scrolling. */
	public void fitScreen() {
		scroller.forceFinished(true);
		viewPort.fitScreen();
		invalidate();
	}

	/** Drops the data: getData() is null until data is set again. */
	public void clear() {
		data = null;
		invalidate();
	}

	private float dp(float value) {
		return value * density;
	}

	private boolean hasEntries() {
		return data != null && data.entryCount > 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null) {
			if (noDataText != null && noDataText.length() > 0) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(noDataTextColor);
				paint.setTextSize(dp(12));
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
			}
			return;
		}
		List<LegendEntry> legendEntries = legendEntries();
		boolean legendBelow = legend.enabled && !legendEntries.isEmpty();

		// x range, then the y range of the visible part
		float xMin = !Float.isNaN(xAxis.axisMinimum) ? xAxis.axisMinimum : hasEntries() ? data.xMin : 0;
		float xMax = !Float.isNaN(xAxis.axisMaximum) ? xAxis.axisMaximum : hasEntries() ? data.xMax : 1;
		if (xMax <= xMin) {
			xMax = xMin + 1;
		}
		visibleXRange = (xMax - xMin) / viewPort.scaleX;
		visibleXMin = xMin + viewPort.offsetX * (xMax - xMin);
		float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
		for (LineDataSet set : data.dataSets) {
			for (Entry e : set.values) {
				if (!autoScaleMinMax || (e.x >= visibleXMin && e.x <= visibleXMin + visibleXRange)) {
					yMin = Math.min(yMin, e.y);
					yMax = Math.max(yMax, e.y);
				}
			}
		}
		if (yMin > yMax) {
			yMin = 0;
			yMax = 1;
		}
		if (!Float.isNaN(axisLeft.axisMinimum)) {
			yMin = axisLeft.axisMinimum;
		}
		if (!Float.isNaN(axisLeft.axisMaximum)) {
			yMax = axisLeft.axisMaximum;
		}
		if (yMax <= yMin) {
			yMin -= 1;
			yMax += 1;
		}
		float visibleYRange = yMax - yMin;
		float visibleYMin = yMin;

		// the content area: the view less room for the x labels and the legend
		float margin = dp(5);
		float left = getPaddingLeft() + margin;
		float right = getWidth() - getPaddingRight() - margin;
		float top = getPaddingTop() + margin;
		float bottom = getHeight() - getPaddingBottom() - margin;
		if (xAxis.drawLabels) {
			bottom -= textHeight(xAxis.textSize) + dp(4);
		}
		if (legendBelow) {
			bottom -= Math.max(textHeight(9), dp(legend.formSize)) + dp(4);
		}
		RectF content = viewPort.content;
		content.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));

		// x labels
		float[] xLabels = labelPositions(visibleXMin, visibleXMin + visibleXRange, xAxis.labelCount, xAxis.granularity);
		setTextPaint(xAxis.textColor, xAxis.textSize, xAxis);
		paint.setTextAlign(Paint.Align.CENTER);
		for (float value : xLabels) {
			float x = px(value, visibleXMin, visibleXRange);
			if (xAxis.drawLabels) {
				String label = xAxis.format(xAxis.valueFormatter, value);
				canvas.drawText(label, x, content.bottom + dp(4) + textHeight(xAxis.textSize), paint);
			}
		}

		// limit lines and the data, within the content area
		canvas.save();
		canvas.clipRect(content);
		for (LimitLine line : axisLeft.limitLines) {
			float y = py(line.limit, visibleYMin, visibleYRange);
			drawLine(canvas, content.left, y, content.right, y, line.lineColor, line.lineWidth);
			if (line.label != null && line.label.length() > 0) {
				setTextPaint(line.textColor, line.textSize, null);
				paint.setTextAlign(Paint.Align.LEFT);
				float labelY = line.labelPosition == LimitLine.LimitLabelPosition.LEFT_TOP
						? y - dp(line.lineWidth) - dp(2) : y + dp(line.lineWidth) + textHeight(line.textSize);
				canvas.drawText(line.label, content.left + dp(4), labelY, paint);
			}
		}
		for (LineDataSet set : data.dataSets) {
			drawDataSet(canvas, set, visibleYMin, visibleYRange);
		}
		canvas.restore();
		if (data.entryCount < maxVisibleValueCount * viewPort.scaleX) {
			for (int i = 0; i < data.dataSets.size(); i++) {
				drawValues(canvas, data.dataSets.get(i), i, visibleYMin, visibleYRange);
			}
		}

		if (legendBelow) {
			drawLegend(canvas, legendEntries, getHeight() - getPaddingBottom() - margin);
		}
	}

	private void drawDataSet(Canvas canvas, LineDataSet set, float visibleYMin, float visibleYRange) {
		int count = (int) Math.ceil(set.values.size() * phaseX);
		if (count == 0) {
			return;
		}
		// the line
		path.reset();
		float prevX = 0, prevY = 0;
		for (int j = 0; j < count; j++) {
			Entry e = set.values.get(j);
			float x = px(e.x, visibleXMin, visibleXRange);
			float y = py(e.y, visibleYMin, visibleYRange);
			if (j == 0) {
				path.moveTo(x, y);
			} else if (set.mode == LineDataSet.Mode.HORIZONTAL_BEZIER) {
				float midX = prevX + (x - prevX) / 2;
				path.cubicTo(midX, prevY, midX, y, x, y);
			} else {
				path.lineTo(x, y);
			}
			prevX = x;
			prevY = y;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(set.color);
		paint.setStrokeWidth(dp(set.lineWidth));
		canvas.drawPath(path, paint);

		// the points, each with its hole colour
		for (int j = 0; set.drawCircles && j < count; j++) {
			Entry e = set.values.get(j);
			float x = px(e.x, visibleXMin, visibleXRange);
			float y = py(e.y, visibleYMin, visibleYRange);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(set.circleColor);
			canvas.drawCircle(x, y, dp(set.circleRadius), paint);
			if (set.drawCircleHole && set.circleHoleRadius < set.circleRadius) {
				paint.setColor(set.getCircleHoleColor(j));
				canvas.drawCircle(x, y, dp(set.circleHoleRadius), paint);
			}
		}
	}

	/** The values above the points inside the content area, which may reach out of it. */
	private void drawValues(Canvas canvas, LineDataSet set, int index, float visibleYMin, float visibleYRange) {
		int count = (int) Math.ceil(set.values.size() * phaseX);
		RectF content = viewPort.content;
		for (int j = 0; set.drawValues && j < count; j++) {
			Entry e = set.values.get(j);
			float x = px(e.x, visibleXMin, visibleXRange);
			float y = py(e.y, visibleYMin, visibleYRange);
			if (x >= content.left - 1 && x <= content.right + 1 && y >= content.top - 1 && y <= content.bottom + 1) {
				String text = set.valueFormatter != null
						? set.valueFormatter.getFormattedValue(e.y, e, index, viewPort) : String.valueOf(e.y);
				setTextPaint(set.valueTextColor, set.valueTextSize, null);
				paint.setTextAlign(Paint.Align.CENTER);
				float offset = set.drawCircles ? dp(set.circleRadius) : 0;
				canvas.drawText(text, x, y - offset - dp(3), paint);
			}
		}
	}

	private void drawLegend(Canvas canvas, List<LegendEntry> entries, float baseline) {
		setTextPaint(legend.textColor, 9, null);
		paint.setTextAlign(Paint.Align.LEFT);
		float gap = dp(8);
		float total = -gap;
		for (LegendEntry entry : entries) {
			total += dp(entry.formSize) + dp(4) + paint.measureText(entry.label) + gap;
		}
		float x = (getWidth() - total) / 2;
		float lineY = baseline - textHeight(9) / 3;
		for (LegendEntry entry : entries) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(entry.formColor);
			paint.setStrokeWidth(dp(entry.formLineWidth));
			paint.setPathEffect(entry.formLineDashEffect);
			canvas.drawLine(x, lineY, x + dp(entry.formSize), lineY, paint);
			paint.setPathEffect(null);
			x += dp(entry.formSize) + dp(4);
			setTextPaint(legend.textColor, 9, null);
			canvas.drawText(entry.label, x, baseline, paint);
			x += paint.measureText(entry.label) + gap;
		}
	}

	/** The custom legend's items; none until setCustom. */
	private List<LegendEntry> legendEntries() {
		// With no custom list this is empty and no legend is drawn, while the library builds its
		// legend from the data sets.
		List<LegendEntry> entries = new ArrayList<>();
		if (legend.custom != null) {
			for (LegendEntry entry : legend.custom) {
				entries.add(entry);
			}
		}
		return entries;
	}

	/**
	 * Label values from min to max: about count of them, at a step rounded to one significant digit
	 * and, with a granularity, to a multiple of it.
	 */
	private static float[] labelPositions(float min, float max, int count, float granularity) {
		double raw = (max - min) / count;
		if (raw <= 0 || Double.isNaN(raw) || Double.isInfinite(raw)) {
			return new float[0];
		}
		double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
		double step = Math.round(raw / magnitude) * magnitude;
		if (granularity > 0) {
			step = Math.max(1, Math.round(step / granularity)) * (double) granularity;
		}
		double first = Math.ceil(min / step) * step;
		int n = (int) Math.floor((max - first) / step) + 1;
		float[] values = new float[Math.max(0, n)];
		for (int i = 0; i < values.length; i++) {
			values[i] = (float) (first + i * step);
		}
		return values;
	}

	private float px(float x, float min, float range) {
		RectF content = viewPort.content;
		return content.left + (x - min) / range * content.width();
	}

	private float py(float y, float min, float range) {
		RectF content = viewPort.content;
		return content.bottom - (y - min) / range * content.height();
	}

	private float textHeight(float sizeDp) {
		return dp(sizeDp) * 0.8f;
	}

	private void setTextPaint(int color, float sizeDp, AxisBase axis) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextSize(dp(sizeDp));
		paint.setTypeface(axis != null ? axis.typeface : null);
	}

	private void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, int color, float widthDp) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(dp(widthDp));
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return false;
		}
		currentEvent = event;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			scroller.forceFinished(true);
			lastGesture = ChartGesture.NONE;
			if (gestureListener != null) {
				gestureListener.onChartGestureStart(event, lastGesture);
			}
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
			gestureListener.onChartGestureEnd(event, lastGesture);
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			viewPort.translate(scroller.getCurrX() - lastFlingX);
			lastFlingX = scroller.getCurrX();
			postInvalidateOnAnimation();
		}
	}

	private class Gestures extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Only reported: no value is highlighted here, unlike the library, which highlights
			// the tapped entry by default.
			lastGesture = ChartGesture.SINGLE_TAP;
			if (gestureListener != null) {
				gestureListener.onChartSingleTapped(e);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Only reported; the library would also zoom in here.
			lastGesture = ChartGesture.DOUBLE_TAP;
			if (gestureListener != null) {
				gestureListener.onChartDoubleTapped(e);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			lastGesture = ChartGesture.LONG_PRESS;
			if (gestureListener != null) {
				gestureListener.onChartLongPressed(e);
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!dragEnabled || !hasEntries() || scaleDetector.isInProgress()) {
				return false;
			}
			lastGesture = ChartGesture.DRAG;
			getParent().requestDisallowInterceptTouchEvent(true);
			viewPort.translate(-distanceX);
			if (gestureListener != null) {
				gestureListener.onChartTranslate(e2, -distanceX, -distanceY);
			}
			invalidate();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastGesture = ChartGesture.FLING;
			if (gestureListener != null) {
				gestureListener.onChartFling(e1, e2, velocityX, velocityY);
			}
			if (dragEnabled && dragDeceleration && hasEntries()) {
				lastFlingX = 0;
				scroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				postInvalidateOnAnimation();
			}
			return true;
		}
	}

	private class Scaling extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (!hasEntries() || !scaleXEnabled) {
				return false;
			}
			float factorX = spread(detector.getCurrentSpanX(), detector.getPreviousSpanX());
			float factorY = spread(detector.getCurrentSpanY(), detector.getPreviousSpanY());
			lastGesture = Math.abs(factorX - 1) >= Math.abs(factorY - 1) ? ChartGesture.X_ZOOM : ChartGesture.Y_ZOOM;
			RectF content = viewPort.content;
			viewPort.zoom(factorX, (detector.getFocusX() - content.left) / content.width());
			if (gestureListener != null) {
				// The y factor passed is fixed at 1 because only x zooms, while the library
				// reports its y scale too.
				gestureListener.onChartScale(currentEvent, factorX, 1f);
			}
			invalidate();
			return true;
		}

		private float spread(float current, float previous) {
			return previous > 10 && current > 10 ? current / previous : 1f;
		}
	}
}
