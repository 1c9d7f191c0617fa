/*
 * Keeps one writable SQLite connection opened through MedicalDB and uses it to store, read back
 * and flag health readings, each row keyed by a member's card id and id. The save overloads turn a
 * reading into a row, serialising its state object into a blob with Object2Bytes, and then call
 * the single registered listener; the static fill methods rebuild a reading from a cursor row with
 * Bytes2Object. clearAll, clearAllByMember, the save methods and updateNonUploadData all
 * synchronise on one static lock, so these writes are serialised across every helper instance.
 * Upload tracking takes two calls: queryNonUploadData returns rows whose flag is 0, and
 * updateNonUploadData sets one row's flag to 1. queryLastMedicalData opens its own readable
 * connection and copies the newest reading of each kind into preferences.
 */
package com.torvonex.medicalpad.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.prefs.LastMedicalData;
import com.torvonex.medicalpad.app.model.BF;
import com.torvonex.medicalpad.app.model.BO;
import com.torvonex.medicalpad.app.model.BP;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.model.ECG;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MedicalDBHelper {

    public static final String DB_NAME = "medical_data";
    private static final String TAG = "MedicalDBHelper";
    /**
     * Only getInstance assigns this field. Calling the constructor directly gives a separate
     * instance with its own connection.
     */
    public static MedicalDBHelper helper;
    /**
     * The lock is static, so inserts and deletes made through different helper instances still
     * wait for each other.
     */
    private static final Object lock = new Object();
    /**
     * Stays null when opening the database failed. Every method checks for that and returns
     * quietly instead of throwing.
     */
    private SQLiteDatabase db;
    private static final boolean DEBUG = true;

    /**
     * The constructor reads this reference once, so the one-argument save overloads keep using
     * that Member even after GlobalObject later points currentMember at someone else.
     */
    private Member member;

    public MedicalDBHelper(Context context) {
        member = GlobalObject.getInstance().currentMember;
        // queryLastMedicalData opens the database with the same name and version 4, so the two
        // must be changed together.
        MedicalDB medicalDB = new MedicalDB(context, DB_NAME, null, 4);
        try {
            db = medicalDB.getWritableDatabase();
        } catch (Exception ex) {
            // The failure is only logged. The helper is still created, with db left null.
            Log.e(TAG, LogUtil.parseException(ex));
        }
    }

    @Deprecated
    public static synchronized MedicalDBHelper getInstance(Context context) {
        if (helper == null) {
            helper = new MedicalDBHelper(context);
        }
        return helper;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return db;
    }

    /**
     * Also reports true when the database was never opened, because db is then null.
     */
    public boolean isClosed() {
        if (db == null || !db.isOpen()) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * First empties the table, then deletes the table's row in sqlite_sequence. For AUTOINCREMENT
     * tables this makes SQLite start numbering new rows from 1 again.
     */
    public void clearAll(String tableName) {
        String sql = "DELETE FROM " + tableName;
        String sql2 = "DELETE FROM sqlite_sequence WHERE name = '" + tableName + "'";
        if (db != null) {
            synchronized (lock) {
                db.execSQL(sql);
                db.execSQL(sql2);
            }
        }
    }

    /**
     * Deletes only the rows whose User_CardID matches the given member. The table name itself is
     * still concatenated into the statement.
     */
    public void clearAllByMember(String tableName, Member member) {
        String sql = "DELETE FROM " + tableName;
        String column = "";
        String value = member.cardid;
        // Each of the five known table names maps to User_CardID.
        if (tableName.equals("blood_pressure")) {
            column = "User_CardID";
        }
        else if (tableName.equals("blood_sugar")) {
            column = "User_CardID";
        }
        else if (tableName.equals("ECG")) {
            column = "User_CardID";
        }
        else if (tableName.equals("body_fat")) {
            column = "User_CardID";
        }
        else if (tableName.equals("blood_oxygen")) {
            column = "User_CardID";
        }
        // the card id is bound as an argument instead of being quoted into the statement
        sql = sql + " WHERE " + column + "=?";
        if (DEBUG) {
            Log.d(TAG, "SQL = " + sql);
        }
        if (db != null) {
            synchronized (lock) {
                // The card id is passed as a String argument. A null member throws at the cardid
                // read, before the lock is taken.
                db.execSQL(sql, new Object[]{String.valueOf(value)});
            }
        }
    }

    /**
     * Picks the save overload from the object's runtime type and always uses upload flag 1. A null
     * object, or any other type, fails every instanceof test and raises IllegalArgumentException.
     */
    public void saveAny(Object object, Member currentMember) {
        if (object instanceof BP) {
            save((BP) object, currentMember);
        }
        else if (object instanceof BF) {
            save((BF) object, currentMember);
        }
        else if (object instanceof ECG) {
            save((ECG) object, currentMember);
        }
        else if (object instanceof BS) {
            save((BS) object, currentMember);
        }
        else if (object instanceof BO) {
            save((BO) object, currentMember);
        }
        else {
            throw new IllegalArgumentException("argument error");
        }
    }

    public void save(BP bloodPressure, Member currentMember) {
        // Defaults the upload flag to 1, so the row is not among those queryNonUploadData returns
        // when it is asked for _upload=0.
        save(bloodPressure, 1, currentMember);
    }

    public void save(BP bloodPressure, int upload, Member currentMember) {
        // A closed database or a null reading skips the insert without any error. A null
        // currentMember, by contrast, throws inside the lock.
        if (db == null || bloodPressure == null) {
            return;
        }

        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("User_CardID", currentMember.cardid);
            values.put("User_ID", currentMember.id);
            values.put("DP", bloodPressure.dp);
            values.put("SP", bloodPressure.sp);
            values.put("HR", bloodPressure.hr);
            values.put("_date", bloodPressure.timestamp);
            // If serialisation fails, Object2Bytes returns null and the _state column gets NULL.
            values.put("_state", Object2Bytes(bloodPressure.state));
            values.put("_upload", upload);
            db.insert("blood_pressure", null, values);
            // The listener runs while the lock is still held, after the insert. The result of
            // insert (-1 on failure) is not checked, so the listener also fires when no row was
            // written.
            if (listener != null) {
                listener.DataSaved();
            }
        }
    }

    public void save(BP bloodPressure) {
        // Uses the member captured in the constructor, not the one currently in GlobalObject.
        save(bloodPressure, member);
    }

    public void save(BF bodyFat, Member currentMember) {
        save(bodyFat, 1, currentMember);
    }

    public void save(BF bodyFat, int upload, Member currentMember) {
        if (db == null || bodyFat == null) {
            return;
        }

        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("User_CardID", currentMember.cardid);
            values.put("User_ID", currentMember.id);
            values.put("WEIGHT", bodyFat.weight);
            values.put("FAT", bodyFat.fat);
            values.put("WATER", bodyFat.water);
            values.put("MUSCLE", bodyFat.muscle);
            // body_fat stores its timestamp in _data rather than _date. fillBFFromCursor, getBFSQL
            // and queryLastMedicalData read the same column name.
            values.put("_data", bodyFat.timestamp);
            values.put("_state", Object2Bytes(bodyFat.state));
            values.put("_upload", upload);
            db.insert("body_fat", null, values);
            if (listener != null) {
                listener.DataSaved();
            }
        }
    }

    public void save(BF bodyFat) {
        save(bodyFat, member);
    }

    public void save(ECG ecg, Member currentMember) {
        save(ecg, 1, currentMember);
    }

    public void save(ECG ecg, int upload, Member currentMember) {
        if (db == null || ecg == null) {
            return;
        }

        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("User_CardID", currentMember.cardid);
            values.put("User_ID", currentMember.id);
            values.put("lead", ecg.lead);
            values.put("HR", ecg.hr);
            values.put("_date", ecg.timestamp);
            // int2byte packs the raw wave list into a blob. fillECGFromCursor reverses this with
            // byte2int.
            values.put("WAVE", ecg.int2byte(ecg.getEcgGraphRawList()));
            values.put("_state", Object2Bytes(ecg.state));
            values.put("_upload", upload);
            values.put("_graph", ecg.graphUrl);
            db.insert("ECG", null, values);
            if (listener != null) {
                listener.DataSaved();
            }
        }
    }

    public void save(ECG ecg) {
        save(ecg, member);
    }

    public void save(BO bloodOxygen, Member currentMember) {
        save(bloodOxygen, 1, currentMember);
    }

    public void save(BO bloodOxygen, int upload, Member currentMember) {
        if (db == null || bloodOxygen == null) {
            return;
        }

        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("User_CardID", currentMember.cardid);
            values.put("User_ID", currentMember.id);
            values.put("OXYGEN", bloodOxygen.bo);
            // blood_oxygen also uses _data for the timestamp, matching fillBOFromCursor and
            // getBOSQL.
            values.put("_data", bloodOxygen.timestamp);
            values.put("_state", Object2Bytes(bloodOxygen.state));
            values.put("_upload", upload);

            db.insert("blood_oxygen", null, values);
            if (listener != null) {
                listener.DataSaved();
            }
        }
    }

    public void save(BO bloodOxygen) {
        save(bloodOxygen, member);
    }

    public void save(BS bloodSugar, Member currentMember) {
        save(bloodSugar, 1, currentMember);
    }

    public void save(BS bloodSugar, int upload, Member currentMember) {
        if (db == null || bloodSugar == null) {
            return;
        }

        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("User_CardID", currentMember.cardid);
            values.put("User_ID", currentMember.id);
            values.put("sugar", bloodSugar.bs);
            // The boolean is stored as 1 or 0. Readers turn it back into a boolean with "> 0".
            values.put("is_empty", bloodSugar.isEmpty);
            values.put("_date", bloodSugar.timestamp);
            values.put("_state", Object2Bytes(bloodSugar.state));
            values.put("_upload", upload);
            db.insert("blood_sugar", null, values);
            if (listener != null) {
                listener.DataSaved();
            }
        }
    }

    public void save(BS bloodSugar) {
        save(bloodSugar, member);
    }

    public void close() {
        if (db != null) {
            // After this call db is null, so every later operation on this instance does nothing.
            // getInstance keeps returning this same instance.
            db.close();
            db = null;
        }
    }

    public interface OnDataSavedListener {
        /**
         * Called once after each insert made by the three-argument save methods.
         */
        public void DataSaved();
    }

    /**
     * Only one listener is held. Setting a new one replaces the previous one, and setting null
     * stops the notifications.
     */
    public OnDataSavedListener listener;

    public void setOnDataSavedListener(OnDataSavedListener listener) {
        this.listener = listener;
    }

    //查询数据库中最新的一条血压，血糖，血氧，心电，三合一的数据，并放入在偏好文件中存储
    public void queryLastMedicalData(Context context) {
        // One editor serves all five sections. Each section commits on its own, so the sections
        // already finished stay written if a later query fails.
        SharedPreferences preferences = new LastMedicalData(context).getPrefs();
        SharedPreferences.Editor editor = preferences.edit();
        SQLiteDatabase database = null;
        try {
            // This is a separate connection, not the db field, and the finally block closes it.
            database = new MedicalDB(context, DB_NAME, null, 4).getReadableDatabase();
            // The card id comes from the member in GlobalObject at call time. The one-argument
            // saves instead use the member captured in the constructor.
            String[] cardIdArgs = new String[]{String.valueOf(GlobalObject.getInstance().currentMember.cardid)};
            Cursor cursor = null;
            //血糖数据偏好设置
            cursor = database.rawQuery(getBSSQL(), cardIdArgs);
            // Each query sorts newest first, so the first row is the latest reading. With no rows,
            // the keys are removed so values from an earlier member or reading are not left
            // behind.
            if (cursor.moveToFirst()) {
                float sugar = cursor.getFloat(cursor.getColumnIndex("sugar"));
                // The query selects exactly is_empty, sugar and _date, so each of these
                // getColumnIndex lookups finds its column.
                boolean isempty = cursor.getInt(cursor.getColumnIndex("is_empty")) > 0;
                long date = cursor.getLong(cursor.getColumnIndex("_date"));
                editor.putFloat("bs_value", sugar)
                        .putLong("bs_date", date)
                        .putBoolean("bs_isempty", isempty).commit();
            } else {
                editor.remove("bs_value")
                        .remove("bs_date")
                        .remove("bs_isempty").commit();
            }

            // getBFSQL selects every column, which covers the four measurements and _data read
            // below.
            cursor = database.rawQuery(getBFSQL(), cardIdArgs);
            //体脂数据偏好设置
            if (cursor.moveToFirst()) {
                float weight = cursor.getFloat(cursor.getColumnIndex("WEIGHT"));
                float fat = cursor.getFloat(cursor.getColumnIndex("FAT"));
                long date = cursor.getLong(cursor.getColumnIndex("_data"));
                float water = cursor.getFloat(cursor.getColumnIndex("WATER"));
                float muscle = cursor.getFloat(cursor.getColumnIndex("MUSCLE"));
                editor.putFloat("bf_weight_value", weight)
                        .putFloat("bf_fat_value", fat)
                        .putFloat("bf_water_value", water)
                        .putFloat("bf_muscle_value", muscle)
                        .putLong("bf_date", date).commit();
            } else {
                editor.remove("bf_weight_value")
                        .remove("bf_fat_value")
                        .remove("bf_water_value")
                        .remove("bf_muscle_value")
                        .remove("bf_date").commit();
            }

            cursor = database.rawQuery(getECGSQL(), cardIdArgs);
            //心率e心电数据偏好设置
            if (cursor.moveToFirst()){
                int hr = cursor.getInt(cursor.getColumnIndex("HR"));
                long date = cursor.getLong(cursor.getColumnIndex("_date"));
                editor.putInt("ecg_hr_value",hr)
                .putLong("ecg_date",date).commit();
            } else {
                editor.remove("ecg_hr_value")
                        .remove("ecg_date")
                        .commit();
            }

            // Only OXYGEN and _data are selected, which is all this section reads.
            cursor = database.rawQuery(getBOSQL(), cardIdArgs);
            //血氧数据偏好设置
            if (cursor.moveToFirst()){
                float bo = cursor.getFloat(cursor.getColumnIndex("OXYGEN"));
                long date = cursor.getLong(cursor.getColumnIndex("_data"));
                editor.putFloat("bo_value",bo)
                        .putLong("bo_date",date).commit();
            } else {
                editor.remove("bo_value")
                        .remove("bo_date")
                        .commit();
            }

            // The blood pressure query brings SP, DP, HR and _date. The values go into three int
            // keys and one long key.
            cursor = database.rawQuery(getBPSQL(), cardIdArgs);
            //血压数据偏好设置
            if (cursor.moveToFirst()){
                int dp = cursor.getInt(cursor.getColumnIndex("DP"));
                int sp = cursor.getInt(cursor.getColumnIndex("SP"));
                int hr = cursor.getInt(cursor.getColumnIndex("HR"));
                long date = cursor.getLong(cursor.getColumnIndex("_date"));
                editor.putInt("bp_dp_value",dp)
                        .putInt("bp_sp_value",sp)
                        .putLong("bp_date",date)
                        .putInt("bp_hr_value",hr).commit();
            } else {
                editor.remove("bp_dp_value")
                        .remove("bp_sp_value")
                        .remove("bp_date")
                        .remove("bp_hr_value")
                        .commit();
            }

        } catch (Exception ex) {
            // Any exception ends the method without trying the remaining sections. Sections
            // committed before it stay in preferences.
            if (DEBUG) {
                Log.e(TAG, "catch exception");
            }
        } finally {
            database.close();
        }
    }

    /**
     * For table blood_pressure, column _upload and id 5 the statement becomes
     * "UPDATE blood_pressure SET _upload=1 WHERE _id=5". True means the statement ran, not that a
     * row matched.
     */
    public boolean updateNonUploadData(String tableName, String columnName, long id) {
        boolean result = false;
        // When the database is closed the method returns false without building the statement.
        synchronized (lock) {
            if (db != null && db.isOpen()) {
                //update table_name set column_name=1 where _id=id
                StringBuilder builder = new StringBuilder();
                builder.append("UPDATE ");
                builder.append(tableName);
                builder.append(" SET ");
                builder.append(columnName);
                builder.append("=");
                // The flag is always set to the literal 1. No other value can be written through
                // this method.
                builder.append("1 ");
                builder.append("WHERE _id=");
                builder.append(id);
                String sql = builder.toString();
                if (DEBUG) {
                    Log.d(TAG, "Update upload state sql = " + sql);
                }
                try {
                    db.execSQL(sql);
                    result = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
        }
        return result;
    }

    /**
     * Returns the rows of tableName whose flag is 0, or null when db is closed. This read does not
     * take the lock, and the caller must close the cursor.
     */
    public Cursor queryNonUploadData(String tableName, String columnName) {
        Cursor cursor = null;
        if (db != null && db.isOpen()) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT * FROM ");
            builder.append(tableName);
            builder.append(" WHERE ");
            builder.append(columnName);
            // Matches the rows saved through the three-argument save overloads with upload 0.
            builder.append("=0");
            String sql = builder.toString();
            cursor = db.rawQuery(sql, null);
        }
        return cursor;
    }

    /**
     * Reads the cursor's current row, which must hold DP, SP, HR, _date, _id, _state and User_ID.
     * A SELECT * row from queryNonUploadData fits this; the narrow preference queries do not. The
     * user id is returned rather than stored on the reading.
     */
    public static int fillBPFromCursor(Cursor cursor, BP bloodPressure) {
        int dp = cursor.getInt(cursor.getColumnIndex("DP"));
        int sp = cursor.getInt(cursor.getColumnIndex("SP"));
        int hr = cursor.getInt(cursor.getColumnIndex("HR"));
        long date = cursor.getLong(cursor.getColumnIndex("_date"));
        long _id = cursor.getLong(cursor.getColumnIndex("_id"));
        // If deserialising fails, Bytes2Object returns null and the reading's state becomes null.
        // The cast itself does not fail on null.
        BP.State state = (BP.State) Bytes2Object(cursor
                .getBlob(cursor.getColumnIndex("_state")));
        bloodPressure.dp = dp;
        bloodPressure.sp = sp;
        bloodPressure.hr = hr;
        bloodPressure.timestamp = date;
        bloodPressure.state = state;
        bloodPressure._id = _id;
        return cursor.getInt(cursor.getColumnIndex("User_ID"));
    }

    public static int fillBSFromCursor(Cursor cursor, BS bloodSugar) {
        float sugar = cursor.getFloat(cursor.getColumnIndex("sugar"));
        // Maps the stored 1/0 back to a boolean. Any positive value counts as true.
        boolean isempty = cursor.getInt(cursor.getColumnIndex("is_empty")) > 0;
        long date = cursor.getLong(cursor.getColumnIndex("_date"));
        long _id = cursor.getLong(cursor.getColumnIndex("_id"));
        BS.State state = (BS.State) Bytes2Object(cursor
                .getBlob(cursor.getColumnIndex("_state")));
        bloodSugar.isEmpty = isempty;
        bloodSugar.bs = sugar;
        bloodSugar.timestamp = date;
        bloodSugar.state = state;
        bloodSugar._id = _id;
        return cursor.getInt(cursor.getColumnIndex("User_ID"));
    }

    public static int fillECGFromCursor(Cursor cursor, ECG ecg) {
        int hr = cursor.getInt(cursor.getColumnIndex("HR"));
        long date = cursor.getLong(cursor.getColumnIndex("_date"));
        ECG.State state = (ECG.State) Bytes2Object(
                cursor.getBlob(cursor.getColumnIndex("_state")));
        int lead = cursor.getInt(cursor.getColumnIndex("lead"));
        // The WAVE blob is turned back into the raw list below with byte2int, the inverse of the
        // int2byte call in save.
        byte[] graph = cursor.getBlob(cursor.getColumnIndex("WAVE"));
        Log.d(TAG, "graph = " + graph.length);
        long _id = cursor.getLong(cursor.getColumnIndex("_id"));
        ecg.hr = hr;
        ecg.timestamp = date;
        ecg.state = state;
        ecg.lead = lead;
        Log.d(TAG, "lead = " + ecg.lead);
        // Restores the _graph text that save stored from graphUrl.
        ecg.graphUrl = cursor.getString(cursor.getColumnIndex("_graph"));
        ecg.setEcgGraphRawList(ecg.byte2int(graph));
        Log.d(TAG, "size = " + ecg.getEcgGraphRawList().size());
        ecg._id = _id;
        return cursor.getInt(cursor.getColumnIndex("User_ID"));
    }

    public static int fillBFFromCursor(Cursor cursor, BF bodyFat) {
        float weight = cursor.getFloat(cursor.getColumnIndex("WEIGHT"));
        float fat = cursor.getFloat(cursor.getColumnIndex("FAT"));
        // Reads _data, the timestamp column name used by body_fat.
        long date = cursor.getLong(cursor.getColumnIndex("_data"));
        float water = cursor.getFloat(cursor.getColumnIndex("WATER"));
        float muscle = cursor.getFloat(cursor.getColumnIndex("MUSCLE"));
        long _id = cursor.getLong(cursor.getColumnIndex("_id"));
        BF.State state = (BF.State) Bytes2Object(cursor
                .getBlob(cursor.getColumnIndex("_state")));
        bodyFat.water = water;
        bodyFat.muscle = muscle;
        bodyFat.fat = fat;
        bodyFat.weight = weight;
        bodyFat.timestamp = date;
        bodyFat.state = state;
        bodyFat._id = _id;
        return cursor.getInt(cursor.getColumnIndex("User_ID"));
    }

    public static int fillBOFromCursor(Cursor cursor, BO bloodOxygen) {
        float bo = cursor.getFloat(cursor.getColumnIndex("OXYGEN"));
        // Reads _data, the timestamp column name used by blood_oxygen.
        long date = cursor.getLong(cursor.getColumnIndex("_data"));
        long _id = cursor.getLong(cursor.getColumnIndex("_id"));
        BO.State state = (BO.State) Bytes2Object(
                cursor.getBlob(cursor.getColumnIndex("_state")));
        bloodOxygen.bo = bo;
        bloodOxygen.timestamp = date;
        bloodOxygen.state = state;
        bloodOxygen._id = _id;
        return cursor.getInt(cursor.getColumnIndex("User_ID"));
    }

    // the current member's card id is bound to the "?" placeholder by the caller
    private String getBSSQL(){
        StringBuilder builder = new StringBuilder();
        // Only is_empty, sugar and _date are selected, exactly the columns queryLastMedicalData
        // reads from this cursor.
        builder.append("select ");
        builder.append("is_empty");
        builder.append(",");
        builder.append("sugar");
        builder.append(",");
        builder.append("_date");
        builder.append(" from ");
        builder.append("blood_sugar");
        builder.append(" where ");
        builder.append("User_CardID");
        builder.append("=");
        builder.append("?");
        // Descending order puts the newest row first. There is no LIMIT, so every matching row is
        // returned, but only the first is read.
        builder.append(" order by ");
        builder.append("_date");
        builder.append(" desc");
        return builder.toString();
    }

    /**
     * Selects every column. " *" followed by "from " yields "select  *from body_fat", which SQLite
     * tokenises the same as "select * from".
     */
    private String getBFSQL(){
        StringBuilder builder = new StringBuilder();
        builder.append("select ");
        builder.append(" *");
        builder.append("from ");
        builder.append("body_fat");
        builder.append(" where ");
        builder.append("User_CardID");
        builder.append("=");
        builder.append("?");
        builder.append(" order by ");
        builder.append("_data");
        builder.append(" desc");
        return builder.toString();
    }

    private String getECGSQL(){
        StringBuilder builder = new StringBuilder();
        // Selects HR and _date only, so this cursor cannot be passed to fillECGFromCursor.
        builder.append("select ");
        builder.append("HR");
        builder.append(",");
        builder.append("_date");
        builder.append(" from ");
        builder.append("ECG");
        builder.append(" where ");
        builder.append("User_CardID");
        builder.append("=");
        builder.append("?");
        builder.append(" order by ");
        builder.append("_date");
        builder.append(" desc");
        return builder.toString();
    }

    private String getBOSQL(){
        StringBuilder builder = new StringBuilder();
        // Selects OXYGEN and _data for the latest blood oxygen value and its timestamp.
        builder.append("select ");
        builder.append("OXYGEN");
        builder.append(",");
        builder.append("_data");
        builder.append(" from ");
        builder.append("blood_oxygen");
        builder.append(" where ");
        builder.append("User_CardID");
        builder.append("=");
        builder.append("?");
        builder.append(" order by ");
        builder.append("_data");
        builder.append(" desc");
        return builder.toString();
    }

    private String getBPSQL(){
        StringBuilder builder = new StringBuilder();
        // Selects SP, DP, HR and _date, the four values queryLastMedicalData stores for blood
        // pressure.
        builder.append("select ");
        builder.append("SP");
        builder.append(",");
        builder.append("DP");
        builder.append(",");
        builder.append("HR");
        builder.append(",");
        builder.append("_date");
        builder.append(" from ");
        builder.append("blood_pressure");
        builder.append(" where ");
        builder.append("User_CardID");
        builder.append("=");
        builder.append("?");
        builder.append(" order by ");
        builder.append("_date");
        builder.append(" desc");
        return builder.toString();
    }

    /**
     * Uses Java serialisation, so obj must be Serializable. Otherwise writeObject throws an
     * IOException, which is caught, and null is returned. A null obj is written as a serialised
     * null.
     */
    public static byte[] Object2Bytes(Object obj) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] byteArray = null;
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            byteArray = bos.toByteArray();
            bos.close();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    public static Object Bytes2Object(byte[] byteArray) {
        // A null array throws NullPointerException here, outside the try. A NULL _state column
        // therefore reaches the fill methods' callers as an exception.
        ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
        Log.d(TAG,"size = " + byteArray.length);
        Object obj = null;
        try {
            Log.d(TAG,"read blob");
            ObjectInputStream ois = new ObjectInputStream(bis);
            // Any failure, including a class that cannot be found, is caught below, and the method
            // then returns null.
            obj = ois.readObject();
            Log.d(TAG,"get obj");
            bis.close();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (obj == null) {
            Log.d(TAG, "obj == null");
        }
        else {
            Log.d(TAG,"obj != null");
        }
        return obj;
    }

    /**
     * Overwrites only the WAVE column of the row whose _id equals ecg._id. The logged result is
     * the number of rows changed, 0 when no row has that id.
     */
    public void updateData (ECG ecg){
        if (db == null || ecg == null){
            return;
        }

        ContentValues values = new ContentValues();
        values.put("WAVE",ecg.int2byte(ecg.getEcgGraphRawList()));
        int result = db.update("ECG" , values , "_id" + "=?" , new String[]{String.valueOf(ecg._id)});
        Log.d(TAG,"result = " + result);
    }
}
