/*
 * Reads the current member's body-fat readings from the local body_fat table and delivers them
 * through the data callback; getData itself always returns null. A positive day count from getData
 * builds one chart series with x labels, colors and min/max values, for fat as a percent or for
 * raw weight. Zero or a negative count reports only the newest reading. The object also listens
 * for MedicalDBHelper saves and reruns whichever mode currentDays last selected. minValue and
 * maxValue use -1 to mean "not yet set" and are reset at the start of each getData.
 */
package com.torvonex.medicalpad.app.data.chartdata;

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
import com.torvonex.medicalpad.app.model.BF;
import com.torvonex.medicalpad.app.util.DateUtil;
import com.torvonex.medicalpad.app.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BFChartDataNew extends DataFactory<BF> implements MedicalDBHelper.OnDataSavedListener{
    private BF lastBF;
    private Context context;
    /**
     * Chooses the series and the data ids; only the two-argument constructor sets it.
     */
    private FATORWEIGHT fatorweight;
    private MedicalDBHelper helper;
    private static final String TAG = "BFChartDataNew";
    public enum FATORWEIGHT{
        FAT,WEIGHT;
    }
    /**
     * Day span from the last getData call. It also selects HH:mm labels for a one-day span and M/d
     * labels otherwise.
     */
    public int currentDays;

    private float maxValue;
    private float minValue;

    public BFChartDataNew(Context c,FATORWEIGHT fatorweight) {
        context = c;
        this.fatorweight = fatorweight;
        helper = new MedicalDBHelper(c);
        helper.setOnDataSavedListener(this);
    }


    public BFChartDataNew(Context c) {
        context = c;
        helper = new MedicalDBHelper(c);
        helper.setOnDataSavedListener(this);
    }

    /**
     * params[0] must be an Integer. Results arrive only through the callback.
     */
    public BF getData(Object... params) {
        currentDays = (Integer) params[0];
        // Resetting here keeps extremes from an earlier span out of the new chart.
        minValue = maxValue = -1;
        if(currentDays > 0)
            dealData(currentDays);
        else{
            getLastBF();
        }
        return null;
    }

    private void getLastBF(){
        String cardID = GlobalObject.getInstance().currentMember.cardid;
        String str = getLastBFSQL();

        SQLiteDatabase db = null;
        try{
            db = new MedicalDB(context, "medical_data", null, 4).getReadableDatabase();
            Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(cardID)});
            // When the member has no rows, no BF is built and the callback is not called.
            if(cursor.moveToFirst()){
                lastBF = new BF();
                long timestamp = cursor.getLong(cursor.getColumnIndex("_data"));
                float fat = cursor.getFloat(cursor.getColumnIndex("FAT"));
                float weight = cursor.getFloat(cursor.getColumnIndex("WEIGHT"));


                Log.d(TAG, "weight = " + weight);

                lastBF.fat = fat;
                lastBF.weight = weight;
                lastBF.timestamp = timestamp;

                // These latest-reading ids differ from the chart ids set in dealData, so the
                // receiver can tell the two payloads apart.
                if(getDataCallback() != null){
                    switch (fatorweight) {
                        case FAT:
                            setDataId(2105351);
                            break;
                        case WEIGHT:
                            setDataId(2105355);
                            break;
                    }

                    getDataCallback().onDataReceive(getDataId(),new Object[]{lastBF});

                }
            }

        }catch (Exception ex) {
            Log.e(TAG, LogUtil.parseException(ex));
        }finally {
            if(db != null){
                db.close();
            }
        }
    }


    private void dealData(int days) {
        String cardID = GlobalObject.getInstance().currentMember.cardid;
        String str = produceSQL(days);

        SQLiteDatabase db = null;
        List<List<Integer>> colors;
        try{
            db = new MedicalDB(context, "medical_data", null, 4).getReadableDatabase();
            Cursor cursor = db.rawQuery(str, new String[]{String.valueOf(cardID)});

            List<List<Entry>> lists ;
            Log.d(TAG, "dataCount = "+cursor.getCount());
            colors = new ArrayList<List<Integer>>();
            List<Entry> entry = new ArrayList<Entry>();
            lists = new ArrayList<List<Entry>>();
            List<String> xVals = new ArrayList<String>();

			// Spans other than 1, 7, 30 and 360 fill nothing, yet the callback below still fires
			// with empty lists and min and max left at -1.
			switch (fatorweight) {  // 因为分了FAT和WEIGHT 因此数据部分 必不相同
                case FAT:
                    setDataId(2105345);
                    switch (days) {  //根据天数不同，展示不同的数据
                        case 1:
                        case 7:
                        case 30:
                            showData(cursor, entry, lists, xVals,colors);
                            break;
                        case 360:
                            dataAboutYear(cursor, entry, lists, xVals);
                            break;
                        default:
                            break;
                    }

                    break;
                case WEIGHT:
                    setDataId(2105349);
                    switch (days) {
                        case 1:
                        case 7:
                        case 30:
                            showWeightData(cursor, entry, lists, xVals,colors);
                            break;
                        case 360:
                            dataAboutYear(cursor, entry, lists, xVals);
                            break;
                    }
                    break;
            }

            // Payload order is lists, xVals, maxValue, minValue, colors. For the 360-day span
            // colors stays empty, because dataAboutYear adds no color list.
            if(getDataCallback() != null)
                getDataCallback().onDataReceive(getDataId(),new Object[]{lists,xVals,maxValue,minValue,colors});
        }catch (Exception ex) {
            Log.e(TAG, LogUtil.parseException(ex));
        }finally {
            if(db != null){
                db.close();
            }
        }

    }

    @Override
    public void DataSaved() {
        Log.e(TAG,"DataSaved");
        // Reruns what the last getData asked for: the chart span, or the latest reading.
        if(currentDays > 0)
            dealData(currentDays);
        else
            getLastBF();
    }

    private String  produceSQL(int days) {
        // The cutoff is midnight at the start of the day (days - 1) days back. So days = 1 covers
        // today only, and days = 7 covers today plus the six days before.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DAY_OF_YEAR, -(days - 1));

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        cal.set(year, month, day, 0, 0, 0);

        // The cutoff is written into the SQL as a number with a strict >, while the card id is
        // bound as a parameter.
        long time = cal.getTimeInMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
        Log.d(TAG, "SQL time = " + format.format(cal.getTime()));

        // 卡号通过参数绑定传入
        String str = "SELECT FAT,WEIGHT,_data FROM body_fat WHERE User_CardID=?"
                + " AND _data>"
                + time + " ORDER BY _data";
        return str;
    }
    /**
     * 处理体脂数据
     */
    private void showData(Cursor cursor,List entry,List<List<Entry>> lists,List<String> xVals,List colors){
        // Builds a single series in query order (oldest first). Entry x values are running indexes
        // 0, 1, 2 and so on, matched one to one with xVals and the color list.
        int i = 0;
        List<Integer> subColorList = new ArrayList<Integer>();
        while(cursor.moveToNext()){
            float fat = cursor.getFloat(cursor.getColumnIndex("FAT"));
            long time = cursor.getLong(cursor.getColumnIndex("_data"));


            // FAT is stored as a fraction and charted as a percent: 0.235 becomes 23.5, and min
            // and max track the percent.
            float fatPercent = fat * 100;
            Log.e(TAG, "fat : " + fatPercent);
            SimpleDateFormat format = new SimpleDateFormat("M/d");
            Log.e(TAG, "time : " + format.format(time));


            if(minValue == -1){
                minValue = fatPercent;
            }
            if(maxValue == -1){
                maxValue = fatPercent;
            }


            if(minValue>fatPercent){
                minValue = fatPercent;
            }
            if(maxValue<fatPercent){
                maxValue = fatPercent;
            }
            // The color lookup gets the unscaled fraction, not the percent.
            int color = MedicalStandard.getBFColor(fat);

            subColorList.add(color);
            entry.add(new Entry(i++,fatPercent));
            if(currentDays == 1)
                xVals.add(new SimpleDateFormat("HH:mm").format(time));
            else
                xVals.add(new SimpleDateFormat("M/d").format(time));
        }

        colors.add(subColorList);
        lists.add(entry);
    }
    /*
     * 处理体重数据
     */
    private void showWeightData(Cursor cursor,List entry,List<List<Entry>> lists,List<String> xVals,List colors){
        // Same walk as showData, but weight is charted and colored unscaled.
        int i = 0;
        List<Integer> subColorList = new ArrayList<Integer>();
        while(cursor.moveToNext()){
            float weight = cursor.getFloat(cursor.getColumnIndex("WEIGHT"));
            long time = cursor.getLong(cursor.getColumnIndex("_data"));
            // The weight is charted unscaled.
            Log.e(TAG, "weight : " + weight);
            SimpleDateFormat format = new SimpleDateFormat("M/d");
            Log.e(TAG, "time : " + format.format(time));

            if(minValue == -1){
                minValue = weight;
            }
            if(maxValue == -1){
                maxValue = weight;
            }

            if(minValue>weight){
                minValue = weight;
            }
            if(maxValue<weight){
                maxValue = weight;
            }
            entry.add(new Entry(i++,weight));
            int color = MedicalStandard.getWeightColor(weight);
            subColorList.add(color);
            if(currentDays == 1)
                xVals.add(new SimpleDateFormat("HH:mm").format(time));
            else
                xVals.add(new SimpleDateFormat("M/d").format(time));

        }
        colors.add(subColorList);
        lists.add(entry);
    }

    /**
     * Newest row only, by descending _data.
     */
    private String getLastBFSQL(){
        String str = "select FAT,WEIGHT,_data from body_fat where User_CardID=?"
                + " order by _data desc limit 1";
        return str;
    }

    /**
     * Averages readings per calendar month over twelve buckets, from eleven months back up to the
     * current month, walking the cursor once. Each bucket reads rows forward and sums those
     * DateUtil.isSameMonth matches to the bucket time. It skips rows that fall before the bucket
     * time. On the first later row it steps the cursor back one and stops, so the next bucket
     * rereads that row. With rows in months A, A, B, bucket A sums two rows, then stops on B, and
     * bucket B starts again from B.
     */
    private void dataAboutYear(Cursor cursor,List entry,List<List<Entry>> lists,List<String> xVals){
        SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yy/MM");
        int j = 0;
        for(int i=11;i>=0;i--){
            boolean end = false;
            int eachMonthDays = 0;
            float subFat = 0;
            float subWeight = 0;
            Calendar cal = DateUtil.addTime(System.currentTimeMillis(), Calendar.MONTH, -i);
            long comparedTime = cal.getTimeInMillis();
            String tempTag = "";
            while(cursor.moveToNext()){
                long time = cursor.getLong(cursor.getColumnIndex("_data"));
                float fat = cursor.getFloat(cursor.getColumnIndex("FAT"));
                float weight = cursor.getFloat(cursor.getColumnIndex("WEIGHT"));
                if(DateUtil.isSameMonth(comparedTime, time)){
                    tempTag = yearMonthFormat.format(time);
                    eachMonthDays ++;
                    subFat =  subFat + fat;
                    subWeight = subWeight + weight;
                }else{
                    if(time < comparedTime) continue;// before the first month bucket
                    cursor.moveToPrevious();
                    break;
                }
            }

            // Empty months add no entry and no label, so x indexes j stay consecutive across
            // months that have data.
            if(eachMonthDays > 0){
                // With fat readings 0.20 and 0.30 in one month, the average 0.25 is charted as
                // 25.0.
                float tempFAT = subFat / eachMonthDays;
                float tempWeight = subWeight / eachMonthDays;

                switch (fatorweight) {
                    case FAT:
                        if(maxValue == -1){
                            maxValue = tempFAT*100;
                        }
                        if(maxValue < tempFAT*100){
                            maxValue = tempFAT*100;
                        }
                        if(minValue == -1){
                            minValue = tempFAT*100;
                        }
                        if(minValue > tempFAT*100){
                            minValue = tempFAT*100;
                        }
                        entry.add(new Entry(j++,tempFAT*100));
                        break;
                    case WEIGHT:
                        if(maxValue == -1){
                            maxValue = tempWeight;
                        }
                        if(maxValue < tempWeight){
                            maxValue = tempWeight;
                        }
                        if(minValue == -1){
                            minValue = tempWeight;
                        }
                        if(minValue > tempWeight){
                            minValue = tempWeight;
                        }
                        entry.add(new Entry(j++,tempWeight));
                        break;
                }

                // The label is the yy/MM of the last row matched in this bucket.
                xVals.add(tempTag);
            }
        }
        lists.add(entry);
    }

    @Override
    protected BF createData(Object... params) {
        return null;
    }
}
