/*
 * Stores health measurements in SQLite across five tables: blood pressure, body fat, ECG, blood
 * sugar and blood oxygen. Each table has an autoincrement _id, a text card id, an integer user id,
 * its measurement columns and a timestamp. onCreate builds the version-1 tables, and both onCreate
 * and onUpgrade then hand a starting version to doChangeList. doChangeList adds the later columns
 * step by step until it reaches the version given to the constructor.
 */
package com.torvonex.medicalpad.app.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MedicalDB extends SQLiteOpenHelper
{

  public static final String DB_NAME = "medical_data";
  //用户信息
  public static final int TYPE_USERLDATA = 1;
  //血压
  public static final String TABLE_NAME_BP = "blood_pressure";
  public static final String BP_COLUMN_MAIN_ID = "_id";
  public static final String BP_COLUMN_USER_ID = "User_ID";
  public static final String BP_COLUMN_CARD_ID = "User_CardID";
  public static final String BP_COLUMN_SP = "SP";
  public static final String BP_COLUMN_DP = "DP";
  public static final String BP_COLUMN_HR = "HR";
  public static final String BP_COLUMN_TIMESTAMP = "_date";
  /**
   * The _upload and _state columns are not in CREATE_TABLE_BP; doChangeList adds them, so they
   * exist only once the target version is at least 3 and 2 respectively.
   */
  public static final String BP_COLUMN_UPLOAD_STATE = "_upload";
  public static final String BP_COLUMN_MEASURE_STATE = "_state";
  //体脂称
  public static final String TABLE_NAME_BF = "body_fat";
  public static final String BF_COLUMN_MAIN_ID = "_id";
  public static final String BF_COLUMN_USER_ID = "User_ID";
  public static final String BF_COLUMN_CARD_ID = "User_CardID";
  public static final String BF_COLUMN_WEIGHT = "WEIGHT";
  public static final String BF_COLUMN_WATER = "WATER";
  public static final String BF_COLUMN_FAT = "FAT";
  public static final String BF_COLUMN_MUSCLE = "MUSCLE";
  /**
   * The body-fat and blood-oxygen tables name their timestamp column _data, while the other three
   * use _date, so queries should use each table's own constant.
   */
  public static final String BF_COLUMN_TIMESTAMP = "_data";
  public static final String BF_COLUMN_UPLOAD_STATE = "_upload";
  public static final String BF_COLUMN_MEASURE_STATE = "_state";
  //心电
  public static final String TABLE_NAME_ECG = "ECG";
  public static final String ECG_COLUMN_MAIN_ID = "_id";
  public static final String ECG_COLUMN_USER_ID = "User_ID";
  public static final String ECG_COLUMN_CARD_ID = "User_CardID";
  public static final String ECG_COLUMN_LEAD = "lead";
  public static final String ECG_COLUMN_WAVE = "WAVE";
  public static final String ECG_COLUMN_HR = "HR";
  public static final String ECG_COLUMN_TIMESTAMP = "_date";
  public static final String ECG_COLUMN_UPLOAD_STATE = "_upload";
  public static final String ECG_COLUMN_MEASURE_STATE = "_state";
  /**
   * The _graph column exists only on the ECG table and is added only once the target version
   * reaches 4.
   */
  public static final String ECG_COLUMN_GRAPH_URL = "_graph";
  //血糖
  public static final String TABLE_NAME_BS = "blood_sugar";
  public static final String BS_COLUMN_MAIN_ID = "_id";
  public static final String BS_COLUMN_USER_ID = "User_ID";
  public static final String BS_COLUMN_CARD_ID = "User_CardID";
  public static final String BS_COLUMN_ISEMPTY = "is_empty";    //是否是空腹血糖
  public static final String BS_COLUMN_SUGAR = "sugar";
  public static final String BS_COLUMN_TIMESTAMP = "_date";
  public static final String BS_COLUMN_UPLOAD_STATE = "_upload";
  public static final String BS_COLUMN_MEASURE_STATE = "_state";
  //血氧
  public static final String TABLE_NAME_BO = "blood_oxygen";
  public static final String BO_COLUMN_MAIN_ID = "_id";
  public static final String BO_COLUMN_USER_ID = "User_ID";
  public static final String BO_COLUMN_CARD_ID = "User_CardID";
  public static final String BO_COLUMN_OXYGEN = "OXYGEN";
  public static final String BO_COLUMN_TIMESTAMP = "_data";
  public static final String BO_COLUMN_UPLOAD_STATE = "_upload";
  public static final String BO_COLUMN_MEASURE_STATE = "_state";
  /**
   * These names match the _id and User_ID columns of all five tables, so they can be used with any
   * of them.
   */
  public static final String DATA_COLUMN_MAIN_ID = "_id";
  public static final String DATA_COLUMN_USER_ID = "User_ID";
  /**
   * These statements build only the version-1 schema, with no _state, _upload or _graph columns;
   * everything later comes from doChangeList.
   */
  private static final String CREATE_TABLE_BP = (("create table " + "blood_pressure") + "(") + "_id" + " integer primary key autoincrement," + "User_CardID" + " text," + "User_ID" + " integer," + "SP" + " integer," + "DP" + " integer," + "HR" + " integer," + "_date" + " integer" +
      ")";
  private static final String CREATE_TABLE_BF = (("create table " + "body_fat") + "(") + "_id" + " integer primary key autoincrement," + "User_CardID" + " text," + "User_ID" + " integer," + "WEIGHT" + " real," + "WATER" + " real," + "FAT" + " real," + "MUSCLE" + " real," + "_data" + " integer" +
      ")";
  private static final String CREATE_TABLE_ECG = (("create table " + "ECG") + "(") + "_id" + " integer primary key autoincrement," + "User_CardID" + " text," + "User_ID" + " integer," + "lead" + " integer," + "WAVE" + " blob," + "HR" + " integer," + "_date" + " integer" +
      ")";
  private static final String CREATE_TABLE_BS = (("create table " + "blood_sugar") + "(") + "_id" + " integer primary key autoincrement," + "User_CardID" + " text," + "User_ID" + " integer," + "is_empty" + " boolean," + "sugar" + " real," + "_date" + " integer" +
      ")";
  private static final String CREATE_TABLE_BO = (("create table " + "blood_oxygen") + "(") + "_id" + " integer primary key autoincrement," + "User_CardID" + " text," + "User_ID" + " integer," + "OXYGEN" + " float," + "_data" + " integer" +
      ")";
  /**
   * internalSQLiteVersion records the version the last migration started from, while SQLiteVersion
   * is the target version. The default of 1 is replaced by the constructor.
   */
  private int internalSQLiteVersion = 1;
  private int SQLiteVersion = 1;

  public MedicalDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int SQLiteVersion)
  {
    super(context, name, factory, SQLiteVersion);
    // The same version is given to the superclass and kept here, so the target that doChangeList
    // stops at matches the newVersion passed to onUpgrade.
    this.SQLiteVersion = SQLiteVersion;
  }

  public void onCreate(SQLiteDatabase database)
  {
    database.execSQL(CREATE_TABLE_BP);
    database.execSQL(CREATE_TABLE_BF);
    database.execSQL(CREATE_TABLE_ECG);
    database.execSQL(CREATE_TABLE_BS);
    database.execSQL(CREATE_TABLE_BO);
    // A new database starts from the version-1 tables and is brought forward by the same steps an
    // upgrade uses. For example, with target 4 it gains _state, then _upload, then _graph.
    internalSQLiteVersion = 1;
    doChangeList(database, internalSQLiteVersion);
  }

  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    // For example, with old version 2 and target 4, case 2 adds _upload, falls through because the
    // target is not 3, and case 3 adds _graph.
    internalSQLiteVersion = oldVersion;
    doChangeList(database, internalSQLiteVersion);
  }

  // Applies the schema changes step by step, from the given version up to SQLiteVersion.
  private void doChangeList(SQLiteDatabase database, int fromVersion)
  {
    // When the schema is already at or past the target, no statements run, as with a fresh
    // database whose target is 1.
    if (SQLiteVersion <= fromVersion)
    {
      return;
    }
    // The cases have no unconditional break, so execution falls through from the starting version
    // through each later step. Each step ends early only when the target equals the next version.
    // A starting version above 3 matches no case and changes nothing.
    switch (fromVersion)
    {
    case 1:
      // The _state column is a blob in all five tables, so existing rows hold null until it is
      // written.
      database.execSQL(("ALTER TABLE " + "blood_pressure") + " ADD " + "_state" + " blob");
      database.execSQL(("ALTER TABLE " + "body_fat") + " ADD " + "_state" + " blob");
      database.execSQL(("ALTER TABLE " + "ECG") + " ADD " + "_state" + " blob");
      database.execSQL(("ALTER TABLE " + "blood_sugar") + " ADD " + "_state" + " blob");
      database.execSQL(("ALTER TABLE " + "blood_oxygen") + " ADD " + "_state" + " blob");
      if (SQLiteVersion == 2)
        break;
    case 2:
      // DEFAULT 0 gives every existing row an _upload value of 0 rather than null.
      database.execSQL(("ALTER TABLE " + "blood_pressure") + " ADD " + "_upload" + " integer DEFAULT 0");
      database.execSQL(("ALTER TABLE " + "body_fat") + " ADD " + "_upload" + " integer DEFAULT 0");
      database.execSQL(("ALTER TABLE " + "ECG") + " ADD " + "_upload" + " integer DEFAULT 0");
      database.execSQL(("ALTER TABLE " + "blood_sugar") + " ADD " + "_upload" + " integer DEFAULT 0");
      database.execSQL(("ALTER TABLE " + "blood_oxygen") + " ADD " + "_upload" + " integer DEFAULT 0");
      if (SQLiteVersion == 3)
        break;
    case 3:
      database.execSQL(("ALTER TABLE " + "ECG") + " ADD " + "_graph" + " text DEFAULT null");
      // The switch ends here either way, so a target above 4 adds nothing beyond _graph.
      if (SQLiteVersion == 4)
        break;
    }
  }
}
