/*
 * Wraps a line chart view so it sets itself up once at construction: zoom and drag on the X axis
 * only, both Y axes hidden, legend off, and white X labels at the bottom. The chart registers
 * itself as its own gesture listener, and its single-tap callback passes the chart to an optional
 * OnChartSingleTappedListener. setData turns lists of entries into line data sets, reusing the
 * chart's existing sets by index. setYLimits replaces the horizontal reference lines on the left
 * axis. When a touch goes down, an ancestor six levels up is told not to intercept the gesture, so
 * the chart keeps horizontal drags.
 */
package com.torvonex.medicalpad.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calrerex.chart.components.Legend;
import com.calrerex.chart.components.LimitLine;
import com.calrerex.chart.components.XAxis;
import com.calrerex.chart.components.YAxis;
import com.calrerex.chart.data.Entry;
import com.calrerex.chart.data.LineData;
import com.calrerex.chart.data.LineDataSet;
import com.calrerex.chart.formatter.IAxisValueFormatter;
import com.calrerex.chart.formatter.IValueFormatter;
import com.calrerex.chart.linechart.LineChart;
import com.calrerex.chart.listener.ChartTouchListener;
import com.calrerex.chart.listener.OnChartGestureListener;

import java.util.List;

public class CLineChart extends LineChart implements OnChartGestureListener {

    public static final String TAG="CLineChart";

    public CLineChart(Context context) {
        this(context, null);
    }

    public CLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this registration none of the gesture callbacks below would run, and single taps
        // would never reach onChartSingleTappedListener.
        setOnChartGestureListener(this);
        chartSetting();
    }

    private void chartSetting() {
        this.setMaxVisibleValueCount(20);
        // Pinch and scale gestures change only the X axis; the Y range follows the visible data
        // through setAutoScaleMinMaxEnabled below.
        this.setScaleYEnabled(false);
        this.setScaleXEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        this.setPinchZoom(false);

        this.setDoubleTapToZoomEnabled(false);
        this.setDragEnabled(true);

        this.setDescription(null);

        this.setDrawGridBackground(false);
        // enable touch gestures
        this.setTouchEnabled(true);

        //Y轴根据当前显示的内容自适应最大最小值
        this.setAutoScaleMinMaxEnabled(true);

        this.setScaleMinima(1f, 1f);
        this.setDragDecelerationEnabled(true);

        this.setNoDataText("没有数据");
        this.setNoDataTextColor(Color.WHITE);

        //图上展示数据值的最多个数
        this.setMaxVisibleValueCount(12);

        XAxis xAxis = this.getXAxis();

        xAxis.setDrawLabels(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setTextColor(Color.WHITE);
        xAxis.setAvoidFirstLastClipping(false);

        YAxis leftAxis = this.getAxisLeft();

        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        // Neither Y axis draws labels, lines or grid, so the Y range shows only through the
        // plotted lines and any limit lines.
        leftAxis.setDrawLabels(false);

        YAxis rightAxis = this.getAxisRight();
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        Legend l = this.getLegend();

        // With the legend disabled, the form, size and position set below have no visible effect
        // unless it is enabled again.
        l.setEnabled(false);
        l.setForm(Legend.LegendForm.LINE);
        l.setFormSize(10);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
    }

    /**
     * @description 设置X轴最小值
     */
    public void setXaxisMinValue(float minValue) {
        XAxis xAxis = this.getXAxis();
        xAxis.setAxisMinimum(minValue);
    }


    /**
     * @description 设置X轴最大值
     */
    public void setXaxisMaxValue(float maxValue) {
        XAxis xAxis = this.getXAxis();
        xAxis.setAxisMaximum(maxValue);
    }

    /**
     * @description 设置Y轴最小值
     */
    public void setYaxisMinValue(float minValue) {
        YAxis leftAxis = this.getAxisLeft();
        // Only the left axis gets this bound; the right axis keeps its own range.
        leftAxis.setAxisMinValue(minValue);
    }

    /**
     * @description 设置Y轴最大值
     */
    public void setYaxisMaxValue(float maxValue) {
        YAxis leftAxis = this.getAxisLeft();
        leftAxis.setAxisMaxValue(maxValue);
    }

    /**
     * @description 设置X轴刻度展示格式
     */
    public void setXaxisValueFormatter(IAxisValueFormatter formatter) {
        XAxis xAxis = this.getXAxis();
        xAxis.setValueFormatter(formatter);
    }

    /**
     * @description 设置X轴刻度展示个数
     */
    public void setXaxisLableCount(int count) {
        XAxis xAxis = this.getXAxis();
        xAxis.setLabelCount(count);
    }

    /**
     * @description 设置X轴刻度文本颜色
     */
    public void setXaxisLableTextColor(int color) {
        XAxis xAxis = this.getXAxis();
        xAxis.setTextColor(color);
    }

    /**
     * @description 设置X轴刻度文本大小
     */
    public void setXaxisLableTextSize(float size) {
        XAxis xAxis = this.getXAxis();
        xAxis.setTextSize(size);
    }

    /**
     * @description 设置X轴刻度文本字体
     */
    public void setXaxisLableTextTypeface(Typeface tf) {
        XAxis xAxis = this.getXAxis();
        xAxis.setTypeface(tf);
    }

    /**
     * This does nothing before data is set, so call it after setData. A later setData builds new
     * LineDataSet objects for indexes the old data lacked, and those get no formatter from this
     * call.
     */
    public void setDataValueFormatter(IValueFormatter formatter) {
        if (this.getData() != null) {
            this.getData().setValueFormatter(formatter);
        }
    }

    /**
     * @param values     Y轴参考值大小以数组记录(按照从大到小的顺序，不能出现重复值)
     * @param labels     Y轴参考值描述以数组记录
     * @param textColors Y轴参考值描述文本颜色以数组记录
     * @param lineColors Y轴参考值参考线颜色以数组记录
     * @description 设置y轴参考值
     */
    public void setYLimits(float[] values, String[] labels, int[] textColors
            , int[] lineColors) {

        // All four arrays must have the same length; for example, three values with two labels
        // throws here before any existing limit line is removed.
        if (values.length != labels.length || labels.length != textColors.length
                || textColors.length != lineColors.length) {
            throw new IllegalArgumentException("所传集合或者数组的长度应该相等");
        }

        YAxis leftAxis = this.getAxisLeft();
        // Earlier limit lines are removed first, so each call replaces the set rather than adding
        // to it.
        leftAxis.removeAllLimitLines();
        for (int i = 0; i < values.length; i++) {
            LimitLine ll = new LimitLine(values[i], labels[i]);
            // The first value, which is the largest by the documented order, puts its label above
            // its line, and every other label goes below its line.
            if (i == 0) {
                ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            } else {
                ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
            }
            ll.setTextSize(10f);
            // Label text is fully transparent, so the lines appear without visible captions.
            ll.setTextColor(Color.TRANSPARENT);
            ll.setLineWidth(1f);
            ll.setLineColor(lineColors[i]);
            leftAxis.addLimitLine(ll);
        }
    }

    /**
     * @param entries        数据集合
     * @param entriesColors  数据线颜色
     * @param entriesHoleClo 数据点环绕色
     */
    public void setData(List<List<Entry>> entries, int[] entriesColors,
                        List<List<Integer>> entriesHoleClo) {
        // Only entries and entriesColors are checked against each other. A non-empty
        // entriesHoleClo must still hold an item for each newly styled index, or get(i) throws.
        if (entries.size() != entriesColors.length) {
            throw new IllegalArgumentException("所传集合或者数组的长度应该相等");
        }

        LineData data = new LineData();
        for (int i = 0; i < entries.size(); i++) {
            // When the chart already holds an i-th data set, it gets the new values in place, keeps
            // its styling and goes into the new data. The styling branch below only runs for an
            // index the chart holds no data set for.
            if (this.getData() != null &&
                    this.getData().getDataSetCount() > i) {
                LineDataSet temp = (LineDataSet) this.getData().getDataSetByIndex(i);
                temp.setValues(entries.get(i));
                data.addDataSet(temp);
                // Both the data object and the chart are told the values changed so cached ranges
                // are recomputed. Old data sets at indexes beyond entries.size() are not copied
                // into the new data, so they are dropped.
                getData().notifyDataChanged();
                notifyDataSetChanged();
            } else {
                LineDataSet set = new LineDataSet(entries.get(i), "");
                set.setColor(entriesColors[i]);
                set.setDrawCircleHole(true);

                set.setLineWidth(1f);
                set.setCircleRadius(3f);
                set.setCircleHoleRadius(2.0f);
                // An empty list leaves every new set with its default hole colours.
                if (entriesHoleClo.size() > 0) {
                    set.setCircleColorHoles(entriesHoleClo.get(i));
                }
                set.setCircleColor(entriesColors[i]);
                set.setDrawCircles(true);
                set.setDrawValues(true);
                set.setDrawFilled(false);

                set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

                set.setValueTextSize(10f);
                set.setValueTextColor(Color.WHITE);
                data.addDataSet(set);
            }
        }
        // With highlighting off, taps never mark a value.
        data.setHighlightEnabled(false);
        // This resolves to the chart's own setData(LineData) overload, not to this method.
        this.setData(data);
        // Every call replays a 300 ms reveal along the X axis, including calls that only refresh
        // values.
        animateX(300);
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        // The listener receives the chart itself as the view.
        Log.d(TAG,"onChartSingleTapped");
        if (onChartSingleTappedListener != null) {
            onChartSingleTappedListener.onChartSingleTapped(this);
        }
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    /**
     * A null listener means single taps are only logged.
     */
    public OnChartSingleTappedListener onChartSingleTappedListener;

    public interface OnChartSingleTappedListener {
        public void onChartSingleTapped(View view);
    }

    private int mLastX, mLastY;

    public void setOnChartSingleTappedListener(OnChartSingleTappedListener chartSingleTappedListener) {
        this.onChartSingleTappedListener = chartSingleTappedListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = (int) event.getY();
                mLastX = (int) event.getX();
                //保证控件能滑动，不受父控件左右滑动影响
                this.getParent().getParent().getParent().getParent().getParent().getParent()
                        .requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                mLastY = (int) event.getY();
                mLastX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Every event still goes to the chart's own handling, so dragging and zooming keep
        // working.
        return super.dispatchTouchEvent(event);
    }
}
