/*
 * Holds one body-composition reading with fat, water, muscle and weight as floats, plus its time,
 * an id and a nested State for the measuring situation. The time is a long, and the class
 * overrides BaseModel's time hooks to expose it.
 */
package com.torvonex.medicalpad.app.model;

import java.text.SimpleDateFormat;

/**
 * 人体成分实体类
 */
public class BF extends BaseModel {

    /**
     * 人体成分的时间
     */
    public long timestamp;

    public float fat;     // 体脂率
    public float water;   // 水含量
    public float muscle;  // 肌肉量
    public float weight;  // 体重

    public State state; // 用户状态
    public long _id;   // 用户id

    // 状态信息
    public static class State extends BaseModel {
        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        // 初始化的状态值
        private int code = 0;
        private String describe;
        private String moreState;

        /* 设置状态码 */
        final static public int JUST_WOKE_UP = 0;// 起床后
        final static public int BEFORE_SLEEP = 1;// 睡前
        final static public int OTHER = 2;      // 其它


        public void setMoreState(String moreState){
            this.moreState = moreState;
        }

        public String getMoreState() {
            return moreState;
        }

        /**
         * Uses the argument, not the stored code; any other value falls back to describe, which
         * nothing in this class assigns, so the result is null.
         */
        public String getDescribe(int code) {
            switch (code) {
                case JUST_WOKE_UP:
                    return "刚起床(起床后立即测量)";
                case BEFORE_SLEEP:
                    return "睡前(睡前半小时内)";
                case OTHER:
                    return "其他(除了上述条件外的正常测量)";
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
        // SimpleDateFormat treats the long as epoch milliseconds and formats it in the default
        // time zone, with a new formatter on each call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(timestamp);
    }
}
