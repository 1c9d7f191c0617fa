/*
 * Holds one blood-oxygen reading (saturation, pulse rate, time, id, State) plus two waveform
 * buffers. When filled one sample at a time, the rolling list keeps the latest 2000 samples. The
 * "last" buffer collects samples in windows of 50, and getLastBoGraphRawData hands out each
 * completed window once as a copy.
 */
package com.torvonex.medicalpad.app.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 血氧
 */
public class BO extends BaseModel {
    public long timestamp;    // 血氧时间
    public float bo;         // 血氧值
    public int pr;            // 脉率值

    public State state;      // 数据的状态值
    public long _id;        // 数据的id

    /**
     * Set true when a window is handed out or a new one starts, and false when a window reaches
     * bufferSize; getLastBoGraphRawData returns null while it is true.
     */
    private boolean isLastBoGraphRawDataCalled = false;
    private int bufferSize = 50;
    // 波形数据缓冲区
    private List<Integer> boGraphRawList = new ArrayList<>();
    private List<Integer> lastBoGraphRawData = new ArrayList<>();

    public List<Integer> getBoGraphRawList() {
        return boGraphRawList;
    }

    public BO addBoGraphRawData(int raw) {
        boGraphRawList.add(raw);
        // Drops the oldest sample when the 2001st arrives, so this overload keeps the list at 2000
        // at most.
        if (boGraphRawList.size() > 2000) boGraphRawList.remove(0);
        return this;
    }

    public static class State extends BaseModel {

        // 状态参数
        private int code;
        private String describe;

        private String moreState;

        /* 设置状态码 */
        final static public int JUST_WOKE_UP = 0;               // 起床后
        final static public int BEFORE_SLEEP = 1;               // 睡前
        final static public int AFTER_SPORT = 2;                // 运动后
        final static public int OTHER = 3;                      // 其它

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

        public String getDescribe(int code) {
            switch (code) {
                case JUST_WOKE_UP:
                    return "刚起床(起床后立即测量)";
                case BEFORE_SLEEP:
                    return "睡前(睡前半小时内)";
                case AFTER_SPORT:
                    return "运动后(运动后身心还未平稳)";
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
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(timestamp);
    }

    public BO addLastBoGraphRawData(int raw) {
        // Example with bufferSize 50: the 50th add fills the window and clears the flag; the 51st
        // add finds 50, empties the list, blocks reads and becomes the first sample of the next
        // window.
        if (lastBoGraphRawData.size() == bufferSize) {
            lastBoGraphRawData.clear();
            isLastBoGraphRawDataCalled = true;
        }
        lastBoGraphRawData.add(raw);
        if (lastBoGraphRawData.size() == bufferSize) {
            isLastBoGraphRawDataCalled = false;
        }

        return this;

    }

    public List<Integer> getLastBoGraphRawData() {
        // Before the first window fills the flag is still false, so an early call returns the
        // partial samples and then blocks further reads until the window is full.
        if (isLastBoGraphRawDataCalled) return null;
        isLastBoGraphRawDataCalled = true;
        List<Integer> lastBoGraphRawDataCopy = new ArrayList<Integer>();
        lastBoGraphRawDataCopy.addAll(lastBoGraphRawData);
        return lastBoGraphRawDataCopy;
    }

    public BO addBoGraphRawData(int[] rawList) {
        // Appends every value without the 2000-sample trim of the single-value overload.
        for (int raw : rawList) boGraphRawList.add(raw);
        return this;
    }

    public BO clearBoGraphRawList() {
        boGraphRawList.clear();
        return this;
    }
}
