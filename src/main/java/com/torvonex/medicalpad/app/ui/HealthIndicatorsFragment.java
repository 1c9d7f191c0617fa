/*
 * Shows six health indicators (blood pressure, heart rate, blood sugar, body fat, oxygen and
 * weight) as line charts, each with a latest-value label, over a range of 1, 7, 30 or 360 days.
 * Each indicator has a pair of DataFactory objects queried on a thread pool: one with the selected
 * day span for its chart, and one always with 0. Results come back through onDataReceive, which
 * posts them to a Handler whose message code decides which chart or label to update. currentDay
 * holds the chosen span and is shared by the range buttons, the blood-sugar layout and the journal
 * opened on a chart tap. Loading starts in lazyLoad, repeats after an 800 ms delay when the page
 * becomes visible, and on swipe-to-refresh runs once the host activity calls back.
 */
package com.torvonex.medicalpad.app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrerex.chart.components.AxisBase;
import com.calrerex.chart.components.Legend;
import com.calrerex.chart.components.LegendEntry;
import com.calrerex.chart.data.Entry;
import com.calrerex.chart.formatter.IAxisValueFormatter;
import com.calrerex.chart.formatter.IValueFormatter;
import com.calrerex.chart.utils.ViewPortHandler;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.DataFactory;
import com.torvonex.medicalpad.app.data.IDataCallback;
import com.torvonex.medicalpad.app.data.chartdata.BFChartDataNew;
import com.torvonex.medicalpad.app.data.chartdata.BOChartDataNew;
import com.torvonex.medicalpad.app.data.chartdata.BPChartDataNew;
import com.torvonex.medicalpad.app.data.chartdata.BSChartDataNew;
import com.torvonex.medicalpad.app.data.chartdata.ECGChartDataNew;
import com.torvonex.medicalpad.app.model.BF;
import com.torvonex.medicalpad.app.model.BO;
import com.torvonex.medicalpad.app.model.BP;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.model.DataType;
import com.torvonex.medicalpad.app.model.ECG;
import com.torvonex.medicalpad.app.model.GuestMember;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.ui.base.BaseFragment;
import com.torvonex.medicalpad.app.util.DateUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.util.Utils;
import com.torvonex.medicalpad.app.view.CLineChart;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Acts as the data callback, range selector listener, chart tap listener and swipe-refresh
 * listener, so every event source in the layout ends up in this one class.
 */
public class HealthIndicatorsFragment extends BaseFragment<MainActivity>
        implements IDataCallback, RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, CLineChart.OnChartSingleTappedListener, SwipeRefreshLayout.OnRefreshListener {
    private static final int MESSAGE_LOAD_DATA = 0x11;
    public static final String TAG = HealthIndicatorsFragment.class.getSimpleName();

    private CLineChart bpChart;
    private CLineChart hrChart;
    private CLineChart bsChart;
    private CLineChart bfChart;
    private CLineChart boChart;
    private CLineChart weightChart;

    private RadioGroup radioGroup;

    private Toolbar toolbar;
    private ImageView headIconImg;

    /**
     * Chart factories, each queried with currentDay; weightData is a body-fat factory built in
     * weight mode.
     */
    private DataFactory bpData;
    private DataFactory hrData;
    private DataFactory boData;
    private DataFactory bfData;
    private DataFactory bsData;
    private DataFactory weightData;

    /**
     * Companion factories for the same six indicators, always queried with a day count of 0 and
     * re-created together with the chart factories in initData.
     */
    private DataFactory lastBpData;
    private DataFactory lastbfData;
    private DataFactory lastboData;
    private DataFactory lastbsData;
    private DataFactory lastECGData;
    private DataFactory lastweightData;

    /**
     * Day span of the selected range, assigned in onCheckedChanged. It is read when blood-sugar
     * results are drawn (the 360 branch) and when a chart tap opens the journal, so it must change
     * together with every new range request.
     */
    private int currentDay = 7;

    private TextView bpValue;
    private TextView bpTime;

    private TextView hrValue;
    private TextView hrTime;

    private TextView bsValue;
    private TextView bsTime;

    private TextView bfValue;
    private TextView bfTime;

    private TextView boValue;
    private TextView boTime;

    private TextView weightValue;
    private TextView weightTime;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Handed to the host activity by onRefresh. When run, it re-issues every query and hides the
     * swipe spinner; it touches views, so the caller has to run it on the thread that owns them.
     */
    private Runnable downLoadFinish = new Runnable() {

        @Override
        public void run() {

            queryDataFromDataBase();

            refreshLayout.setRefreshing(false);

        }
    };

    /**
     * Created without a Looper, so it is bound to the thread that builds the fragment, and view
     * updates from pool-thread results happen there. Message codes 2105344 to 2105349 redraw a
     * chart from the five-element result array; 2105350 to 2105355 fill a value and time label
     * from the single model in objects[0].
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the fragment has left its activity are dropped.
            if (getActivity() == null) return;
            Object[] objects = (Object[]) msg.obj;
            switch (msg.what) {
                case 2105344:
                    // Only the pressure chart caps visible value labels at 24 points.
                    bpChart.setMaxVisibleValueCount(24);
                    // The pressure chart passes three label colours where the other charts pass
                    // one.
                    inflateDataToChart(bpChart, objects, "%.0f", new int[]{-1, -1}, new int[]{-1, -1}, new int[]{-1, -1});
                    break;
                case 2105345:
                    inflateDataToChart(bfChart, objects, "%.1f", new int[]{-1, -1}, new int[]{-1, -1}, new int[]{-1});
                    break;
                case 2105346:
                    inflateDataToChart(hrChart, objects, "%.0f", new int[]{-1, -1}, new int[]{-1, -1}, new int[]{-1});
                    break;
                case 2105347:
                    inflateDataToChart(boChart, objects, "%.0f", new int[]{-1, -1}, new int[]{-1, -1}, new int[]{-1});
                    break;
                case 2105348:
                    int[] colors;

                    // Year view uses a fixed 118 dp height and an empty custom legend. This undoes
                    // the legend and height that handleNonYearData set for a shorter range.
                    if (currentDay == 360) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                Utils.convertDpToPixel(getActivity(), 118));
                        bsChart.setLayoutParams(params);
                        bsChart.getLegend().setCustom(new LegendEntry[0]);
                        inflateDataToChart(bsChart, objects, "%.1f", new int[]{-1, -1}, new int[]{-1, -1}, new int[]{-1});
                    } else {
                        // Shorter ranges get the two-entry legend and series colours chosen from
                        // the data.
                        colors = handleNonYearData(objects);
                        inflateDataToChart(bsChart, objects, "%.1f", new int[]{-1, -1}, new int[]{-1, -1}, colors);
                    }
                    break;
                case 2105349:
                    inflateDataToChart(weightChart, objects, "%.1f", new int[]{-1, -1}, new int[]{-1, -1}, new int[]{-1});
                    break;
                case 2105353:
                    // The oxygen value is scaled by 100 and rounded to a whole percent, e.g. 0.5
                    // shows as 50%.
                    boValue.setText(String.format("%.0f", ((BO) objects[0]).bo * 100) + "%");
                    boTime.setText(getTimeString(((BO) objects[0]).timestamp));
                    break;
                case 2105351:
                    // Fat is scaled the same way but keeps one decimal, e.g. 0.234 becomes 23.4
                    // and shows as 23.4%.
                    bfValue.setText(String.format("%.1f", ((BF) objects[0]).fat * 100) + "%");
                    bfTime.setText(getTimeString(((BF) objects[0]).timestamp));
                    break;
                case 2105350:
                    // Pressure shows as sp/dp followed by the unit, e.g. sp 120 and dp 80 give
                    // 120/80mmHg.
                    bpValue.setText(String.valueOf(((BP) objects[0]).sp) + "/" + String.valueOf(((BP) objects[0]).dp) + "mmHg");
                    bpTime.setText(getTimeString(((BP) objects[0]).timestamp));
                    break;
                case 2105354:
                    bsValue.setText(String.format("%.1f", ((BS) objects[0]).bs) + "mmol/L");
                    bsTime.setText(getTimeString(((BS) objects[0]).timestamp));
                    break;
                case 2105352:
                    hrValue.setText(String.valueOf(((ECG) objects[0]).hr) + "BPM");
                    hrTime.setText(getTimeString(((ECG) objects[0]).timestamp));
                    break;
                case 2105355:
                    // Weight reads the weight field of a BF model, the same model type the
                    // body-fat label reads fat from.
                    weightValue.setText(String.format("%.1f", ((BF) objects[0]).weight) + "kg");
                    weightTime.setText(getTimeString(((BF) objects[0]).timestamp));
                    break;
            }
        }
    };

    /**
     * Counts lazyLoad calls. While it is 0, setUserVisibleHint skips its delayed reload and leaves
     * the first load to lazyLoad.
     */
    private int lazyLoadCount = 0;

    /**
     * Sets up the blood-sugar chart's bottom legend and height for a non-year range and returns
     * the line colours for its series. A single series is yellow when the Boolean stored as its
     * first point's data is true and white otherwise; with no series it returns white.
     */
    private int[] handleNonYearData(Object[] objects){
        Legend legend = bsChart.getLegend();
        legend.setEnabled(true);
        legend.setDrawInside(false);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setTextColor(Color.WHITE);

        LegendEntry itemBefore = new LegendEntry("饭后", Legend.LegendForm.LINE, 16f, 1f, null, Color.WHITE);
        LegendEntry itemAfter = new LegendEntry("饭前", Legend.LegendForm.LINE, 16f, 1f, null, 0xFFF8E71C);
        legend.setCustom(new LegendEntry[]
                {
                        itemBefore, itemAfter
                });

        // Same series list that inflateDataToChart later reads from objects[0]; the generic cast
        // is unchecked.
        List<List<Entry>> entries = (List<List<Entry>>) objects[0];
        // The taller 148 dp is used only when at least one series will be drawn; with no series
        // the chart shrinks to the 118 dp also used in year view.
        if (entries.size() > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    Utils.convertDpToPixel(getActivity(), 148));
            bsChart.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    Utils.convertDpToPixel(getActivity(), 118));
            bsChart.setLayoutParams(params);
        }

        // With two series, the first is drawn yellow and the second white, matching the legend
        // entries.
        if (entries.size() == 2) {
            return new int[]{0xFFF8E71C, Color.WHITE};
        } else if (entries.size() > 0) {
            // Precondition: the first series holds at least one point, and that point carries a
            // Boolean as its data.
            boolean isBeforeMeal = (boolean) entries.get(0).get(0).getData();
            if (isBeforeMeal) {
                return new int[]{0xFFF8E71C};
            } else {
                return new int[]{Color.WHITE};
            }
        } else {
            return new int[]{Color.WHITE};
        }

    }

    /**
     * Formats a timestamp relative to now. A time from today, yesterday or the day before gets the
     * matching prefix plus HH:mm, e.g. a reading from this morning at 08:05 gives the today prefix
     * followed by 08:05. Any other time gets the full yyyy-MM-dd HH:mm.
     */
    private String getTimeString(long time) {
        String s = "";

        if (DateUtil.isSameDay(System.currentTimeMillis(), time)) {
            s += "今天" + new SimpleDateFormat("HH:mm").format(time);
        } else if (DateUtil.isYesterday(System.currentTimeMillis(), time)) {
            s += "昨天" + new SimpleDateFormat("HH:mm").format(time);
        } else if (DateUtil.isSameDay(System.currentTimeMillis() - 172800000L, time)) {
            s += "前天" + new SimpleDateFormat("HH:mm").format(time);
        } else {
            s = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
        }

        return s;
    }

    /**
     * Copies the caller's bundle into a new Bundle, so later puts on the caller's bundle do not
     * change the fragment's arguments.
     */
    public static HealthIndicatorsFragment newInstance(Bundle bundle) {

        Bundle args = new Bundle(bundle);

        HealthIndicatorsFragment fragment = new HealthIndicatorsFragment();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Posted with a delay by setUserVisibleHint and removed when the page is hidden or destroyed,
     * so the reload fires only if the page stays visible for the whole delay.
     */
    private Runnable loadDataRunnable = new Runnable() {
        @Override
        public void run() {
            initData();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Removes a pending delayed reload so that initData is not started after destruction.
        handler.removeCallbacks(loadDataRunnable);

    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        lazyLoadCount++;

        if (lazyLoadCount == 1) {
            initData();
        } else if (mActivity != null) {
            mActivity.bindDataSyncService(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            });
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible() also requires the fragment to be added with its view shown, so a hint that
        // arrives before the view exists does nothing here.
        if (isVisibleToUser && isVisible()) {
            initHeadPicture();
            if (lazyLoadCount <= 0)
                return;
            // Switching away within the 800 ms cancels this reload through the else branch.
            handler.postDelayed(loadDataRunnable, 800);

        } else {
            handler.removeCallbacks(loadDataRunnable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        View view = inflater.inflate(R.layout.fragment_health_indicator, container, false);
        initView(view);
        initEvent();
        return view;
    }

    private void initEvent() {

        radioGroup.setOnCheckedChangeListener(this);

        bpChart.setOnChartSingleTappedListener(this);
        hrChart.setOnChartSingleTappedListener(this);
        bsChart.setOnChartSingleTappedListener(this);
        bfChart.setOnChartSingleTappedListener(this);
        boChart.setOnChartSingleTappedListener(this);
        weightChart.setOnChartSingleTappedListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Builds a fresh pair of factories per indicator, replacing any from an earlier call, and
     * starts both queries on the pool: the companion with 0 and the chart factory with currentDay.
     * Body fat and weight share BFChartDataNew and are told apart by the FATORWEIGHT mode.
     */
    private void initData() {
        bpData = new BPChartDataNew(getActivity());
        bpData.setDataCallback(this);
        lastBpData = new BPChartDataNew(getActivity());
        lastBpData.setDataCallback(this);
        getData(lastBpData, 0);
        getData(bpData, currentDay);

        hrData = new ECGChartDataNew(getActivity());
        hrData.setDataCallback(this);
        lastECGData = new ECGChartDataNew(getActivity());
        lastECGData.setDataCallback(this);
        getData(lastECGData, 0);
        getData(hrData, currentDay);

        bsData = new BSChartDataNew(getActivity());
        bsData.setDataCallback(this);
        lastbsData = new BSChartDataNew(getActivity());
        lastbsData.setDataCallback(this);
        getData(lastbsData, 0);
        getData(bsData, currentDay);

        bfData = new BFChartDataNew(getActivity(), BFChartDataNew.FATORWEIGHT.FAT);
        bfData.setDataCallback(this);
        lastbfData = new BFChartDataNew(getActivity(), BFChartDataNew.FATORWEIGHT.FAT);
        lastbfData.setDataCallback(this);
        getData(lastbfData, 0);
        getData(bfData, currentDay);

        weightData = new BFChartDataNew(getActivity(), BFChartDataNew.FATORWEIGHT.WEIGHT);
        weightData.setDataCallback(this);
        lastweightData = new BFChartDataNew(getActivity(), BFChartDataNew.FATORWEIGHT.WEIGHT);
        lastweightData.setDataCallback(this);
        getData(lastweightData, 0);
        getData(weightData, currentDay);

        boData = new BOChartDataNew(getActivity());
        boData.setDataCallback(this);
        lastboData = new BOChartDataNew(getActivity());
        lastboData.setDataCallback(this);
        getData(lastboData, 0);
        getData(boData, currentDay);
    }


    @Override
    public void onResume() {
        super.onResume();

        toolbar.setTitle("健康指标");


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Shows the current member's icon, or a guest icon when GlobalObject has no current member.
     */
    private void initHeadPicture() {
        Member member = GlobalObject.getInstance().currentMember;
        headIconImg.setImageDrawable(member == null ? new GuestMember(getActivity()).icon : member.icon);
    }

    /**
     * Looks up every view and sets placeholders (zero values and dashed times) that stay until the
     * first result arrives. Also installs the toolbar as the action bar, which requires the host
     * to be an AppCompatActivity or the cast fails.
     */
    private void initView(View rootView) {

        radioGroup = (RadioGroup) rootView.findViewById(R.id.id_radio_group);

        toolbar = (Toolbar) rootView.findViewById(R.id.id_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        headIconImg = (ImageView) rootView.findViewById(R.id.id_head_img);

        bpChart = (CLineChart) rootView.findViewById(R.id.id_bp_chart);
        hrChart = (CLineChart) rootView.findViewById(R.id.id_hr_chart);
        bsChart = (CLineChart) rootView.findViewById(R.id.id_bs_chart);
        bfChart = (CLineChart) rootView.findViewById(R.id.id_bf_chart);
        boChart = (CLineChart) rootView.findViewById(R.id.id_bo_chart);
        weightChart = (CLineChart) rootView.findViewById(R.id.id_weight_chart);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_to_refresh);

        bpValue = (TextView) rootView.findViewById(R.id.id_bp_value);
        bpValue.setText("0/0mmHg");
        bpTime = (TextView) rootView.findViewById(R.id.id_bp_time);
        bpTime.setText("- - - - -");

        hrValue = (TextView) rootView.findViewById(R.id.id_hr_value);
        hrValue.setText("0BPM");
        hrTime = (TextView) rootView.findViewById(R.id.id_hr_time);
        hrTime.setText("- - - - -");

        bsValue = (TextView) rootView.findViewById(R.id.id_bs_value);
        bsValue.setText("0mmol/L");
        bsTime = (TextView) rootView.findViewById(R.id.id_bs_time);
        bsTime.setText("- - - - -");

        bfValue = (TextView) rootView.findViewById(R.id.id_bf_value);
        bfValue.setText("0.0%");
        bfTime = (TextView) rootView.findViewById(R.id.id_bf_time);
        bfTime.setText("- - - - -");

        boValue = (TextView) rootView.findViewById(R.id.id_bo_value);
        boValue.setText("0%");
        boTime = (TextView) rootView.findViewById(R.id.id_bo_time);
        boTime.setText("- - - - -");

        weightValue = (TextView) rootView.findViewById(R.id.id_weight_value);
        weightValue.setText("0.0kg");
        weightTime = (TextView) rootView.findViewById(R.id.id_weight_time);
        weightTime.setText("- - - - -");
    }

    @Override
    public void onDataReceive(int what, Object[] objects) {
        Log.d(TAG, "onDataReceive");
        Message message = Message.obtain();
        message.what = what;
        message.obj = objects;
        handler.sendMessage(message);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.d(TAG, "checkedId = " + checkedId);
        // Re-queries only the six chart factories for the new range; the companion factories are
        // not touched. currentDay is assigned in this same call, so if the handler runs on the
        // main thread, it already sees the new range when it processes the results. Factories
        // still null before initData are skipped by getData.
        switch (checkedId) {
            case R.id.id_day:
                getData(bpData, 1);
                getData(hrData, 1);
                getData(bsData, 1);
                getData(bfData, 1);
                getData(boData, 1);
                getData(weightData, 1);
                currentDay = 1;
                break;
            case R.id.id_week:
                getData(bpData, 7);
                getData(hrData, 7);
                getData(bsData, 7);
                getData(bfData, 7);
                getData(boData, 7);
                getData(weightData, 7);
                currentDay = 7;
                break;
            case R.id.id_month:
                getData(bpData, 30);
                getData(hrData, 30);
                getData(bsData, 30);
                getData(bfData, 30);
                getData(boData, 30);
                getData(weightData, 30);
                currentDay = 30;
                break;
            case R.id.id_year:
                getData(bpData, 360);
                getData(hrData, 360);
                getData(bsData, 360);
                getData(bfData, 360);
                getData(boData, 360);
                getData(weightData, 360);
                currentDay = 360;
                break;
            default:
                break;
        }


    }

    /**
     * Resets the chart, pads the data's min and max into Y bounds and limit lines, sets a slightly
     * widened X range, and attaches the series and formatters. format is used both for the limit
     * labels and for every point value.
     */
    private void inflateDataToChart(final CLineChart chart, Object[] objects,
                                    String format, int[] limitColors, int[] limitFillColors, int[] labelColors) {

        // objects follows the layout the chart factories send: [0] series list, [1] x-axis labels,
        // [2] max value, [3] min value, [4] per-point hole colours. Casts fail if a factory sends a
        // different shape.
        float miniValue = (float) objects[3];
        float maxValue = (float) objects[2];

        chart.fitScreen();
        chart.clear();

        Log.d(TAG, "original miniValue = " + miniValue);
        Log.d(TAG, "original maxValue = " + maxValue);

        // A flat series would give a zero range, so it is widened by 1 each way, e.g. 5 and 5
        // become 4 and 6.
        if (miniValue == maxValue) {
            miniValue -= 1;
            maxValue += 1;
        }

        // The clamp happens before padding, so the final minimum can still be below zero.
        if (miniValue < 0) {
            miniValue = 0;
        }

        // Pad both ends by a share of the original range
        float range = maxValue - miniValue;

        // The minimum drops by 20% of the range and the maximum rises by 30%. For example, 4..6
        // has range 2 and becomes 3.6..6.6, while -2..10 is clamped to 0..10, has range 10 and
        // becomes -2..13.
        miniValue -= range * 0.2f;

        maxValue += range * 0.3f;

        Log.d(TAG, "final miniValue = " + miniValue);
        Log.d(TAG, "final maxValue = " + maxValue);

        chart.setYaxisMaxValue(maxValue);
        chart.setYaxisMinValue(miniValue);

        final List<String> lableList = (List<String>) objects[1];

        Log.d(TAG, "size = " + lableList.size());

        // Adds a 1% per-label margin at each end, e.g. 7 labels give -0.07 to 6.07. With one label
        // or none, the upper end is fixed at 1.
        chart.setXaxisMinValue(0.0f - lableList.size() * 0.01f);
        if (lableList.size() > 1) {
            chart.setXaxisMaxValue((lableList.size() - 1) + lableList.size() * 0.01f);
        } else {
            chart.setXaxisMaxValue(1f);
        }

        List<List<Entry>> entries = (List<List<Entry>>) objects[0];

        List<List<Integer>> pointColors = (List<List<Integer>>) objects[4];

        String maxValueStr = String.format(format, maxValue);
        String miniValueStr = String.format(format, miniValue);

        // The padded bounds are drawn as the chart's two Y limits, labelled with the same format
        // as the point values.
        chart.setYLimits(new float[]{miniValue, maxValue},
                new String[]{miniValueStr, maxValueStr}, limitColors, limitFillColors);

        // With no series or no labels, the chart stays cleared and only the limits and value
        // formatter are applied.
        if (entries.size() > 0 && lableList.size() > 0) {
            chart.setData(entries, labelColors, pointColors);

            chart.setXaxisValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {

                    // The cast truncates toward zero, so 2.9 maps to label 2 and the -0.07 margin
                    // maps to label 0. Only values of -1 or below, or past the last label, get an
                    // empty string.
                    int pos = (int) value;

                    if (pos >= lableList.size() || pos < 0) {
                        return "";
                    }

                    return lableList.get(pos);
                }
            });
        }

        chart.setDataValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.format(format, value);
            }
        });

    }


    /**
     * Runs one factory query on the shared pool, off the caller's thread; results return through
     * onDataReceive. A null factory, as before initData, is ignored.
     */
    private void getData(final DataFactory data, final int day) {
        if (data == null)
            return;
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                data.getData(day);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    @Override
    public void onChartSingleTapped(View v) {
        switch (v.getId()) {
            case R.id.id_bf_chart:
                Log.d(TAG, "bf onChartSingleTapped");
                HealthJournalActivity.actionStart(getActivity(), DataType.BF_TYPE, currentDay);
                break;
            case R.id.id_bo_chart:
                Log.d(TAG, "bo onChartSingleTapped");
                HealthJournalActivity.actionStart(getActivity(), DataType.BO_TYPE, currentDay);
                break;
            case R.id.id_bp_chart:
                Log.d(TAG, "bp onChartSingleTapped");
                HealthJournalActivity.actionStart(getActivity(), DataType.BP_TYPE, currentDay);
                break;
            case R.id.id_bs_chart:
                Log.d(TAG, "bs onChartSingleTapped");
                HealthJournalActivity.actionStart(getActivity(), DataType.BS_TYPE, currentDay);
                break;
            case R.id.id_hr_chart:
                Log.d(TAG, "hr onChartSingleTapped");
                HealthJournalActivity.actionStart(getActivity(), DataType.ECG_TYPE, currentDay);
                break;
            case R.id.id_weight_chart:
                Log.d(TAG, "weight onChartSingleTapped");
                HealthJournalActivity.actionStart(getActivity(), DataType.WEIGHT_TYPE, currentDay);
                break;
            default:
                break;
        }
        Log.d(TAG, "onChartSingleTapped");
    }

    /**
     * Re-runs all twelve queries on the existing factories without rebuilding them, unlike
     * initData. Before initData every call here is skipped.
     */
    public void queryDataFromDataBase() {
        getData(lastBpData, 0);
        getData(lastbfData, 0);
        getData(lastboData, 0);
        getData(lastECGData, 0);
        getData(lastweightData, 0);
        getData(lastbsData, 0);

        getData(bfData, currentDay);
        getData(bsData, currentDay);
        getData(boData, currentDay);
        getData(bpData, currentDay);
        getData(hrData, currentDay);
        getData(weightData, currentDay);

    }

    @Override
    public void update() {
        queryDataFromDataBase();
        initHeadPicture();
    }

    @Override
    public void onRefresh() {
        if (mActivity instanceof OnRefreshListener) {
            ((OnRefreshListener) mActivity).onRefresh(downLoadFinish);
        }
    }

    /**
     * Contract for the host activity: do its own refresh work, then run the given Runnable, which
     * reloads all queries and stops the spinner.
     */
    public interface OnRefreshListener{
        void onRefresh(Runnable run);
    }
}
