/*
 * Opens the shared-preferences file "last_medical_data" and names the keys for the latest reading
 * of each measurement kind: ECG heart rate, blood pressure with heart rate, blood sugar with its
 * fasting flag, blood oxygen and body composition. Each kind has its own timestamp key next to its
 * value keys, so one kind can be updated without touching the others.
 */
package com.torvonex.medicalpad.app.data.prefs;

import android.content.Context;

/**
 * 最后一次测量数据
 */
public class LastMedicalData extends BasePrefConfig {
    public final static String NAME = "last_medical_data";
    //--------------------------------------------------------------------------------------
    public final static String KEY_LAST_ECG_TIMESTAMP = "ecg_date";// 最后一次测量时间
    public final static String KEY_LAST_ECG_HR_VALUE = "ecg_hr_value";// 最后一次测量值
    //---------------------------------------------------------------------------------------
    public final static String KEY_LAST_BP_TIMESTAMP = "bp_date";      // 保存最后一次测量血压值的测量时间
    public final static String KEY_LAST_BP_DP_VALUE = "bp_dp_value";    // 保存最后一次测量的舒张压值
    public final static String KEY_LAST_BP_SP_VALUE = "bp_sp_value";    // 保存最后一次测量的收缩压值
    public final static String KEY_LAST_BP_HR_VALUE = "bp_hr_value";    // 保存最后一次测量的心率值
    //---------------------------------------------------------------------------------------
    public final static String KEY_LAST_BS_TIMESTAMP = "bs_date";      // 保存最后一次测量血糖值的时间
    public final static String KEY_LAST_BS_VALUE = "bs_value";      // 保存最后一次测量的血糖值
    public final static String KEY_LAST_BS_ISEMPTY = "bs_isempty";    // 保存最后一次进行的空腹或餐后模式
    //---------------------------------------------------------------------------------------
    public final static String KEY_LAST_BO_TIMESTAMP = "bo_date";      // 保存最后一次测量血氧值的时间
    public final static String KEY_LAST_BO_VALUE = "bo_value";      // 保存最后一次测量的血氧值
    //---------------------------------------------------------------------------------------
    public final static String KEY_LAST_BF_TIMESTAMP = "bf_date";       // 保存最后一次测量身体形态指标的时间
    /**
     * The four body-composition values share the single bf_date timestamp.
     */
    public final static String KEY_LAST_BF_FAT_VALUE = "bf_fat_value";
    public final static String KEY_LAST_BF_MUSCLE_VALUE = "bf_muscle_value";
    public final static String KEY_LAST_BF_WATER_VALUE = "bf_water_value";
    public final static String KEY_LAST_BF_WEIGHT_VALUE = "bf_weight_value";

    public LastMedicalData(Context context) {
        super(context);
        setName(NAME);
    }

}
