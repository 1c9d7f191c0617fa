/*
 * Loads blood sugar readings for the current member from the local SQLite database and delivers
 * them through the data callback instead of returning them. getData stores the day count, resets
 * the shared bounds and picks one of two paths. A count above zero runs a range query through
 * dealData, and any other count runs a newest-reading query through getLastBS. DataSaved, called
 * by the MedicalDBHelper this object registers with, makes the same choice again from the stored
 * day count. Range rows become chart entry series with per-point colours and x labels, or up to
 * twelve monthly averages for 360 days, while maxValue and minValue track the plotted range with
 * -1 meaning no value yet.
 */
package com.torvonex.medicalpad.app.data.chartdata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrerex.chart.data.Entry;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.common.MedicalStandard;
import com.torvonex.medicalpad.app.data.DataFactory;
import com.torvonex.medicalpad.app.data.db.MedicalDB;
import com.torvonex.medicalpad.app.data.db.MedicalDBHelper;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.util.DateUtil;
import com.torvonex.medicalpad.app.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BSChartDataNew extends DataFactory<BS> implements MedicalDBHelper.OnDataSavedListener {

    private static final String TAG = "BSChartDataNew";

    private Context context;
    private MedicalDBHelper helper;
    /**
     * Day count from the last getData call; the row parsers read it to choose HH:mm labels for 1
     * day and M/d labels otherwise, and DataSaved reads it to repeat the last load.
     */
    public int currentDays;
    private BS lastBS;
    /**
     * Largest and smallest plotted value of the current load, either raw readings or monthly
     * averages depending on the range; both start at -1, which the parsers treat as unset.
     */
    private float maxValue;
    private float minValue;

    public BSChartDataNew(Context context) {
        this.context = context;
        // In the shown code the helper field is used only for this listener registration; each
        // query opens its own MedicalDB.
        helper = new MedicalDBHelper(context);
        helper.setOnDataSavedListener(this);
    }

    @Override
    protected BS createData(Object... objs) {
        // Results reach callers through getDataCallback, so nothing is built here.
        return null;
    }

    @Override
    public BS getData(Object... objs) {
        // objs[0] must be a boxed Integer; with no argument or another type the cast or index
        // throws before any query runs, and the return value is always null.
        currentDays = (int) objs[0];
        // Resetting to -1 keeps bounds from an earlier load out of this one.
        maxValue = minValue = -1;
        if (currentDays > 0) {
            setDataId(2105348);
            dealData(currentDays);
        } else {
            setDataId(2105354);
            getLastBS();
        }
        return null;
    }

    /**
     * Runs the range query and fills fresh lists, using showData2 for 1, 7 or 30 days and
     * dataAboutYear for 360. It then sends valueList, xDatas, maxValue, minValue and colorIntList
     * to the callback. Any other positive count matches no case, so empty lists and the current
     * bounds are sent. An exception is logged and nothing is sent, and the database is closed in
     * every case.
     */
    private void dealData(int days) {
        String sql = produceSQL(days);
        SQLiteDatabase db = null;
        try {
            MedicalDB helper = new MedicalDB(context, "medical_data", null, 4);
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            Log.d(TAG, "dataCount = " + cursor.getCount());
            List<List<Entry>> valueList = new ArrayList<>();
            List<Entry> valueSubList = new ArrayList<>();
            List<String> xDatas = new ArrayList<>();
            List<Entry> data = new ArrayList<>();
            List<List<Integer>> colorIntList=new ArrayList<>();
            switch (days){
                case 1:
                case 7:
                case 30:
                    showData2(cursor,valueList,xDatas,colorIntList);
                    break;
                case 360:
                    // The year path adds no colours, so colorIntList is sent empty for 360 days.
                    dataAboutYear(cursor, data, valueList, xDatas);
                    break;
            }
            if (getDataCallback() != null) {
                // Guarantees the callback receives the range id whichever id was set last.
                if (getDataId() != 2105348){
                    setDataId(2105348);
                }
                getDataCallback().onDataReceive(getDataId(),new Object[]{valueList, xDatas,maxValue, minValue,colorIntList});
            }
        } catch (Exception x) {
            Log.e(TAG, LogUtil.parseException(x));
        } finally {
            if (db!=null){
                db.close();
            }
        }
    }

    // selects the current member's records from the start of the day (day - 1) days ago onwards
    private String produceSQL(int day) {
        // Doubling single quotes lets the card id sit inside the quoted SQL literal, for example
        // a'b becomes a''b.
        String cardID = String.valueOf(GlobalObject.getInstance().currentMember.cardid).replace("'", "''");
        Calendar time = Calendar.getInstance();
        time.setTime(new Date());
        // Example: day 7 moves back 6 days and the next line sets the clock fields to midnight, so
        // the range covers today plus six earlier days; day 1 gives an offset of 0, which is today
        // only.
        time.add(Calendar.DAY_OF_YEAR, -(day - 1));
        time.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long startTime = time.getTimeInMillis();
        Log.d(TAG, "SQL time = " + new SimpleDateFormat("yyyy-MM-dd").format(time.getTime()));
        String sql = "SELECT sugar,is_empty,_date FROM blood_sugar WHERE User_CardID='" + cardID
                + "' AND _date>" + startTime+" ORDER BY _date";
        return sql;
    }


    @SuppressLint("SimpleDateFormat")
    private void showData(Cursor cursor, List<Entry> valueSubList, List<List<Entry>> valueList, List<String> xDatas, List<List<Integer>> colorIntList) {
        int j = 0;
        List<Integer> colorIntSubList=new ArrayList<>();
        while (cursor.moveToNext()) {
            float bsValue = cursor.getFloat(cursor.getColumnIndex("sugar"));
            long timeDate = cursor.getLong(cursor.getColumnIndex("_date"));

            // A stored is_empty above 0 becomes isEmpty true, and that flag decides both the
            // series and the colour.
            boolean isEmpty = cursor.getInt(cursor.getColumnIndex("is_empty")) > 0;
            // The first reading seeds both bounds, and later readings only widen them.
            if (minValue == -1) {
                minValue = bsValue;
            }
            if (maxValue == -1) {
                maxValue = bsValue;
            }
            if (minValue > bsValue) {
                minValue = bsValue;
            }
            if (maxValue < bsValue) {
                maxValue = bsValue;
            }
            Entry entry = new Entry(j, bsValue);
            j++;
            BS bloodSugar = new BS();
            bloodSugar.bs = bsValue;
            bloodSugar.isEmpty = isEmpty;
            colorIntSubList.add(MedicalStandard.getBSColor(bloodSugar));
            valueSubList.add(entry);
            if (currentDays == 1) {
                xDatas.add(new SimpleDateFormat("HH:mm").format(timeDate));
            } else {
                xDatas.add(new SimpleDateFormat("M/d").format(timeDate));
            }
        }
        colorIntList.add(colorIntSubList);
        valueList.add(valueSubList);
    }
    @SuppressLint("SimpleDateFormat")
    private void showData2(Cursor cursor, List<List<Entry>> valueList, List<String> xDatas, List<List<Integer>> colorIntList) {
        int j = 0;
        List<Integer> colorIntEmpty=new ArrayList<>();
        List<Integer> colorIntFull=new ArrayList<>();

        List<Entry> empty=new ArrayList<>();
        List<Entry> full=new ArrayList<>();
        while (cursor.moveToNext()) {
            float bsValue = cursor.getFloat(cursor.getColumnIndex("sugar"));
            long timeDate = cursor.getLong(cursor.getColumnIndex("_date"));

            boolean isEmpty = cursor.getInt(cursor.getColumnIndex("is_empty")) > 0;
            if (minValue == -1) {
                minValue = bsValue;
            }
            if (maxValue == -1) {
                maxValue = bsValue;
            }
            if (minValue > bsValue) {
                minValue = bsValue;
            }
            if (maxValue < bsValue) {
                maxValue = bsValue;
            }
            // The flag is also stored on the entry itself.
            Entry entry = new Entry(j, bsValue,isEmpty);
            j++;
            BS bloodSugar = new BS();
            bloodSugar.bs = bsValue;
            bloodSugar.isEmpty = isEmpty;
            if (isEmpty){
                empty.add(entry);
                colorIntEmpty.add(MedicalStandard.getBSColor(bloodSugar));
            }else {
                full.add(entry);
                colorIntFull.add(MedicalStandard.getBSColor(bloodSugar));
            }
            if (currentDays == 1) {
                xDatas.add(new SimpleDateFormat("HH:mm").format(timeDate));
            } else {
                xDatas.add(new SimpleDateFormat("M/d").format(timeDate));
            }
        }
        // Only series that have points are added, with the empty series first when present, so
        // index i of colorIntList matches index i of valueList. With no rows, both lists stay
        // empty.
        if (empty.size()>0){
            colorIntList.add(colorIntEmpty);
            valueList.add(empty);
        }
        if (full.size()>0){
            colorIntList.add(colorIntFull);
            valueList.add(full);
        }
    }

    @Override
    public void DataSaved() {
        // Reloads with the day count from the last getData call, or the newest reading for zero
        // or less. minValue and maxValue are not reset here.
        if (currentDays > 0) {
            dealData(currentDays);
        } else {
            getLastBS();
        }
    }

    private String getLastBSSQL() {
        String cardID = String.valueOf(GlobalObject.getInstance().currentMember.cardid).replace("'", "''");
        // Newest reading by _date with no date limit; is_empty is not selected, so lastBS keeps
        // the BS default for that flag.
        String sql="SELECT sugar,_date FROM blood_sugar WHERE User_CardID='" + cardID+"' ORDER BY _date DESC LIMIT 1";

        return sql;
    }

    /**
     * Sends only lastBS, and only when a row exists; with no rows the callback is not called.
     * Errors are logged, and the database is closed in finally.
     */
    private void getLastBS(){
        String sql = getLastBSSQL();
        SQLiteDatabase db = null;
        try {
            MedicalDB helper = new MedicalDB(context, "medical_data", null, 4);
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()){
                lastBS=new BS();
                long date = cursor.getLong(cursor.getColumnIndex("_date"));
                float bs = cursor.getFloat(cursor.getColumnIndex("sugar"));
                lastBS.bs=bs;
                lastBS.timestamp=date;
                if (getDataCallback()!=null){
                    if (getDataId()!=2105354){
                        setDataId(2105354);
                    }
                    getDataCallback().onDataReceive(getDataId(),new Object[]{lastBS});
                }
            }
        }catch (Exception x) {
            Log.e(TAG, LogUtil.parseException(x));
        } finally {
            if (db!=null){
                db.close();
            }
        }

    }

    @SuppressLint("SimpleDateFormat")
    private void dataAboutYear(Cursor cursor, List<Entry> valueSubList, List<List<Entry>> valueList, List<String> xDatas) {
        SimpleDateFormat format = new SimpleDateFormat("yy/MM");
        int j = 0;
        for (int i = 11; i >= 0; i--) {
            float sum = 0;
            List<BS> bloodSugarList = new ArrayList<>();
            Calendar month = DateUtil.addTime(System.currentTimeMillis(), Calendar.MONTH, -i);
            long startTime = month.getTimeInMillis();
            while (cursor.moveToNext()) {
                long timeData = cursor.getLong(cursor.getColumnIndex("_date"));
                if (!DateUtil.isSameMonth(startTime, timeData)) {
                    // An earlier row outside the bucket's month is skipped. A later one is stepped
                    // back over, so the next bucket's moveToNext reads it again.
                    if (timeData < startTime) continue;// before the first month bucket
                    cursor.moveToPrevious();
                    break;
                }
                float bsValue = cursor.getFloat(cursor.getColumnIndex("sugar"));
                BS bloodSugar = new BS();
                bloodSugar.bs = bsValue;
                bloodSugar.timestamp = timeData;
                bloodSugarList.add(bloodSugar);
                sum += bsValue;
            }
            int length = bloodSugarList.size();
            if (length > 0) {
                // Example: readings 5.0, 6.0 and 7.0 sum to 18 over 3, an average of 6.0, and that
                // average is what updates the bounds.
                float avgBS = sum / length;
                if (maxValue == -1) {
                    maxValue = avgBS;
                }
                if (maxValue < avgBS) {
                    maxValue = avgBS;
                }
                if (minValue == -1) {
                    minValue = avgBS;
                }
                if (minValue > avgBS) {
                    minValue = avgBS;
                }
                Entry entry = new Entry(j, avgBS);
                valueSubList.add(entry);
                // The label is the first reading's month in yy/MM form.
                xDatas.add(format.format(bloodSugarList.get(0).timestamp));
                j++;
            }
        }
        valueList.add(valueSubList);

    }

}
