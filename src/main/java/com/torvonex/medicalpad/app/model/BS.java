/*
 * Holds one blood-sugar reading with the value as a float, its time, a fasting flag, an id and a
 * nested State whose two codes name fasting or after-meal measurement.
 */
package com.torvonex.medicalpad.app.model;

import java.text.SimpleDateFormat;

/**
 * 血糖
 */
public class BS extends BaseModel {
    public long timestamp;    // 血糖时间
    public float bs;          // 血糖值
    public boolean isEmpty;   // 空腹
    public State state;       // 数据的状态值
    public long _id;          // 数据的id

    public static class State extends BaseModel {
        private String describe;
        private int code;
        private String moreState;

       /**
        * Only 0 and 1 are defined; an unset code is 0, which is LIMOSIS.
        */
       final static public int LIMOSIS = 0;  //空腹
        final static public int POSTPRANDIAL_2H = 1; // 餐后

        /**
         * Overwrites the describe field on every call with the label for the argument, or with
         * null for any other code, and returns it.
         */
        public String getDescribe(int code) {
            switch (code) {
                case LIMOSIS:
                    describe = "空腹(隔夜空腹8-10小时未进食)";
                    break;
                case POSTPRANDIAL_2H:
                    describe = "餐后(进食第一口开始餐后半小时)";
                    break;
                default:
                    describe = null;
                    break;
            }
            return describe;
        }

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
    }

    @Override
    public long getMeasureMills() {
        return timestamp;
    }

    @Override
    public String getStringTime() {
        // Formats the epoch-millisecond time in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(timestamp);
    }
}
