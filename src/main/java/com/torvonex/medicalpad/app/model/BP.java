/*
 * Holds one blood-pressure reading (heart rate, diastolic and systolic as ints) with its time, an
 * id and a nested State describing when it was taken. It overrides BaseModel's time hooks to
 * expose that time as epoch milliseconds and as a formatted string.
 */
package com.torvonex.medicalpad.app.model;

import java.text.SimpleDateFormat;

/**
 * 心率和血压
 */
public class BP extends BaseModel {
    /**
     * 血压测量时间
     */
    public long timestamp;

    public int hr;     // 心率
    public int dp;     // 舒张压
    public int sp;     // 收缩压

    public State state; // 用户状态
    public long _id;   // 用户id

    // 状态信息
    public static class State extends BaseModel {
        // 状态参数
        private int code;
        private String describe;

        private String moreState;

        /* 设置状态码 */
        final static public int GET_UP_AN_HOUR = 0;                     // 起床
        final static public int HALF_AN_HOUR_BEFORE_BEDTIME = 1;         // 睡前
        final static public int SIT_UP_AFTER_LYING_DOWN = 2;            // 平躺后坐起
        final static public int TAKING_ANTIHYPERTENSIVE_DRUGS_WITHIN_2_HOURS = 3;  // 服用降压药
        final static public int OTHER = 4;                                   // 其他


        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMoreState() {
            return moreState;
        }

        public void setMoreState(String moreState) {
            this.moreState = moreState;
        }

        /**
         * Maps the argument, not the stored code, to a fixed label; codes outside 0 to 4 return
         * describe, which nothing in this class assigns, so the result is null.
         */
        public String getDescribe(int code) {
            switch (code) {
                case GET_UP_AN_HOUR:
                    return "起床(起床一小时内)";
                case HALF_AN_HOUR_BEFORE_BEDTIME:
                    return "睡前(睡前半小时内)";
                case SIT_UP_AFTER_LYING_DOWN:
                    return "坐起(平躺后坐起立即测量血压)";
                case TAKING_ANTIHYPERTENSIVE_DRUGS_WITHIN_2_HOURS:
                    return "服药(服用降压药2小时内)";
                case OTHER:
                    return "其他(除了上述条件外正常测量)";
                default:
                    return describe;
            }
        }
    }

    @Override
    public long getMeasureMills() {
        return timestamp;
    }

    @Override
    public String getStringTime() {
        // Formats the epoch-millisecond time in the default time zone, with a new formatter on
        // each call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(timestamp);
    }
}
