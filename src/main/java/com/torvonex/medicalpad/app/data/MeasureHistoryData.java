/*
 * Loads the current member's stored measurements from the local medical_data SQLite database and
 * passes them to the data callback. getData picks a table from its DataType argument. It either
 * sends a raw Cursor over all of the member's rows, or copies the rows newer than a day window
 * into the shared models list and sends that list. Every query binds the card id of GlobalObject's
 * current member. currentDay must be set from getData's second argument before any produce*SQL
 * method runs. Bytes2Object is a separate helper that rebuilds an object from serialized bytes.
 */
package com.torvonex.medicalpad.app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.db.MedicalDB;
import com.torvonex.medicalpad.app.data.db.MedicalDBHelper;
import com.torvonex.medicalpad.app.model.BF;
import com.torvonex.medicalpad.app.model.BO;
import com.torvonex.medicalpad.app.model.BP;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.model.BaseModel;
import com.torvonex.medicalpad.app.model.DataType;
import com.torvonex.medicalpad.app.model.ECG;
import com.torvonex.medicalpad.app.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MeasureHistoryData extends DataFactory {
    public static final String TAG = "MeasureHistoryData";

    /**
     * Each add*ToModels call clears and refills this same list, and getData passes this instance
     * to the callback. A receiver that keeps it will see it emptied and refilled by the next call.
     */
    private ArrayList<BaseModel> models = new ArrayList<BaseModel>();

    private Context mContext;

    /**
     * When true, getData sends an unfiltered Cursor and returns at once. When false, rows are
     * filtered by currentDay and copied into models.
     */
    private boolean isCursorAdapter = false;

    /**
     * Number of calendar days, today included, that the list queries cover; overwritten from
     * extra[1] at the start of every getData call.
     */
    private int currentDay = 0;

    public MeasureHistoryData(Context context) {
        mContext = context;
        setDataId(10485760);
    }

    @Override
    protected Object createData(Object... params) {
        return null;
    }

    /**
     * extra[0] must be a DataType and extra[1] an Integer. Both casts run before the try, so a
     * missing or wrongly typed argument throws to the caller rather than being logged. Results
     * leave only through getDataCallback(); the method returns null on every path.
     */
    @Override
    public Object getData(Object... extra) {
        Log.d(TAG, "getData");
        DataType dataType = (DataType) extra[0];
        currentDay = (int) extra[1];
        SQLiteDatabase medicDB;
        try {
            // A failure while opening the database, running a query or reading a missing current
            // member is caught below and logged, and no callback follows.
            MedicalDB medicalDB = new MedicalDB(mContext, "medical_data", null, 4);
            medicDB = medicalDB.getReadableDatabase();
            switch (dataType) {
                //体重，体脂肪数据
                case BF_TYPE:
                case WEIGHT_TYPE:
                    // BF_TYPE and WEIGHT_TYPE both read body_fat. In every cursor branch the
                    // cursor is handed over open and is not closed here, so the receiver must
                    // close it.
                    if (isCursorAdapter) {

                        getDataCallback().onDataReceive(getDataId(), new Object[]{medicDB.rawQuery(getBFSQL(), cardIdArgs())});
                        return null;
                    } else {
                        addBFToModels(medicDB);
                    }
                    break;
                //血糖数据
                case BS_TYPE:
                    if (isCursorAdapter) {

                        getDataCallback().onDataReceive(getDataId(), new Object[]{medicDB.rawQuery(getBSSQL(), cardIdArgs())});
                        return null;
                    } else {
                        addBSToModels(medicDB);
                    }
                    break;
                //血压数据
                case BP_TYPE:
                    if (isCursorAdapter) {

                        getDataCallback().onDataReceive(getDataId(), new Object[]{medicDB.rawQuery(getBPSQL(), cardIdArgs())});
                        return null;
                    } else {
                        addBPToModels(medicDB);
                    }
                    break;

                //血氧数据
                case BO_TYPE:
                    if (isCursorAdapter) {

                        getDataCallback().onDataReceive(getDataId(), new Object[]{medicDB.rawQuery(getBOSQL(), cardIdArgs())});
                        return null;
                    } else {
                        addBOToModels(medicDB);
                    }
                    break;
                //心电数据
                case ECG_TYPE:
                    if (isCursorAdapter) {
                        getDataCallback().onDataReceive(getDataId(), new Object[]{medicDB.rawQuery(getECGSQL(), cardIdArgs())});
                        return null;
                    } else {
                        addECGToModels(medicDB);
                    }
                    break;

            }
            // A DataType outside these five cases falls through without clearing models, so the
            // callback gets whatever the previous call left in the list.
            Log.d(TAG, "break to onDataReceive");
            getDataCallback().onDataReceive(getDataId(), new Object[]{models});

        } catch (Exception e) {
            Log.d(TAG, LogUtil.parseException(e));
        }
        return null;
    }

    // 当前成员卡号，作为 SQL 绑定参数
    private String[] cardIdArgs() {
        // Throws NullPointerException when GlobalObject has no current member; getData's catch
        // turns that into a log line with no callback.
        return new String[]{String.valueOf(GlobalObject.getInstance().currentMember.cardid)};
    }

    /**
     * Each add*ToModels method clears models, runs the day-filtered query, and copies each row
     * into a new object through the matching MedicalDBHelper fill method. No rows leaves models
     * empty, and the callback still fires with it. If a fill throws, the cursor stays open and
     * models keeps the rows copied so far.
     */
    private void addBFToModels(SQLiteDatabase db) {
        models.clear();
        BF tmp = null;
        Cursor cursor = db.rawQuery(produceBFSQL(currentDay), cardIdArgs());
        while (cursor.moveToNext()) {
            tmp = new BF();
            MedicalDBHelper.fillBFFromCursor(cursor, tmp);
            models.add(tmp);
        }
        cursor.close();
    }

    private void addBSToModels(SQLiteDatabase db) {
        models.clear();
        BS tmp = null;
        Cursor cursor = db.rawQuery(produceBSSQL(currentDay), cardIdArgs());
        while (cursor.moveToNext()) {
            tmp = new BS();
            MedicalDBHelper.fillBSFromCursor(cursor, tmp);
            models.add(tmp);
        }
        cursor.close();
    }

    private void addBPToModels(SQLiteDatabase db) {
        models.clear();
        BP tmp = null;
        Cursor cursor = db.rawQuery(produceBPSQL(currentDay), cardIdArgs());
        Log.d(TAG, "size = " + cursor.getCount());
        while (cursor.moveToNext()) {
            tmp = new BP();
            MedicalDBHelper.fillBPFromCursor(cursor, tmp);
            models.add(tmp);
        }
        cursor.close();
    }

    private void addBOToModels(SQLiteDatabase db) {
        models.clear();
        BO tmp = null;
        Cursor cursor = db.rawQuery(produceBOSQL(currentDay), cardIdArgs());
        while (cursor.moveToNext()) {
            tmp = new BO();
            MedicalDBHelper.fillBOFromCursor(cursor, tmp);
            models.add(tmp);
        }
        cursor.close();
    }

    private void addECGToModels(SQLiteDatabase db) {
        models.clear();
        ECG tmp = null;
        Cursor cursor = db.rawQuery(produceECGSQL(currentDay), cardIdArgs());
        Log.d(TAG, "size = " + cursor.getCount());
        while (cursor.moveToNext()) {
            tmp = new ECG();
            MedicalDBHelper.fillECGFromCursor(cursor, tmp);
            models.add(tmp);
        }
        cursor.close();
    }

    /**
     * The get*SQL strings serve the cursor path. They return all of the member's rows, newest
     * first, with no day filter. Each sort column name must match its table's schema.
     */
    private String getBFSQL() {
        return "select  *from body_fat where User_CardID=?" +
                " order by _data desc";
    }

    private String getBSSQL() {
        return "select  *from blood_sugar where User_CardID=?" +
                " order by _date desc";
    }

    private String getBPSQL() {
        return "select  *from blood_pressure where User_CardID=?" +
                " order by _date desc";
    }

    private String getBOSQL() {
        return "select  *from blood_oxygen where User_CardID=?"
                + " order by _data desc";
    }

    private String getECGSQL() {
        Log.d(TAG, "in ecg");
        return "select  *from ECG where User_CardID=?"
                + " order by _date desc";
    }

    /**
     * bytes must be non-null, because the stream constructor and the length log run before the
     * try. Any read failure, such as an unknown class or truncated data, is printed and gives
     * null. The streams are closed only when the read succeeds.
     */
    public static Object Bytes2Object(byte[] bytes) {

        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = null;
        Log.d(TAG, "size = " + bytes.length);
        Object object = null;
        try {
            Log.d(TAG, "read blob");
            ois = new ObjectInputStream(bais);
            object = ois.readObject();
            Log.d(TAG, "get obj");
            bais.close();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (object == null) {
            Log.d(TAG, "obj == null");
        } else {
            Log.d(TAG, "obj != null");
        }
        return object;
    }

    /**
     * Every produce*SQL method builds the same lower bound: step back currentDay - 1 days, set
     * 00:00:00, and take epoch milliseconds in the default time zone. With currentDay = 7 the
     * bound is midnight six days ago, so today and the six days before it match. With 1, only
     * today's rows match. With 0, the bound is tomorrow's midnight and no earlier row matches. The
     * comparison is strict.
     */
    private String produceBFSQL(int currentDay) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // 查询N天的数据
        c.add(Calendar.DAY_OF_YEAR, -(currentDay - 1));
        // This six-field set leaves MILLISECOND at its current value, so the bound can be up to
        // 999 ms past midnight.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long time = c.getTimeInMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
        Log.d(TAG, "SQL time = " + sdf.format(c.getTime()));

        // Only the card id is bound. The bound is a computed long concatenated into the text, and
        // the formatter above only feeds the log line.
        return "SELECT *" + "FROM body_fat " + "WHERE User_CardID=? "
                + "AND _data>" + time + " "
                + "ORDER BY _data desc";

    }

    /**
     * Same bound as produceBFSQL, applied to blood_oxygen on its _data column.
     */
    private String produceBOSQL(int currentDay) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // 查询N天的数据
        c.add(Calendar.DAY_OF_YEAR, -(currentDay - 1));
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long time = c.getTimeInMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.d(TAG, "SQL time = " + sdf.format(c.getTime()));
        return "SELECT *" + "FROM blood_oxygen " + "WHERE User_CardID=? " + "AND _data>" + time
                + " "
                + "ORDER BY _data desc";
    }

    /**
     * Same bound, applied to blood_pressure on _date.
     */
    private String produceBPSQL(int currentDay) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // 查询N天的数据
        c.add(Calendar.DAY_OF_YEAR, -(currentDay - 1));
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long time = c.getTimeInMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Log.d(TAG, "SQL time = " + sdf.format(c.getTime()));

        return "SELECT *" + "FROM blood_pressure " + "WHERE User_CardID=? "
                + "AND _date>" + time + " "
                + "ORDER BY _date desc";
    }

    private String produceBSSQL(int currentDay) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // 查询N天的数据
        c.add(Calendar.DAY_OF_YEAR, -(currentDay - 1));
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long time = c.getTimeInMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Log.d(TAG, "SQL time = " + sdf.format(c.getTime()));

        return "SELECT *" + "FROM blood_sugar " + "WHERE User_CardID=? "
                + "AND _date>" + time + " "
                + "ORDER BY _date desc";
    }

    private String produceECGSQL(int currentDay) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // 查询N天的数据
        c.add(Calendar.DAY_OF_YEAR, -(currentDay - 1));
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long time = c.getTimeInMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Log.d(TAG, "SQL time = " + sdf.format(c.getTime()));

        return "SELECT *" + "FROM ECG " + "WHERE User_CardID=? " + "AND _date>" + time
                + " "
                + "ORDER BY _date desc";
    }
}
