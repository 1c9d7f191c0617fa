/*
 * Holds one ECG reading for a fixed number of leads, with per-lead heart rates and two sample
 * stores. ecgGraphRawList keeps every sample interleaved by lead, and getEcgGraphLists splits it
 * back out per lead. The "last" buffers gather windows of 20 samples per lead, and
 * getLastEcgGraphRawList hands out each window once as copies under the object's lock. int2byte
 * and byte2int convert sample lists to and from 16-bit big-endian bytes.
 */
package com.torvonex.medicalpad.app.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 心电
 */
public class ECG extends BaseModel {

    /* DEBUG */

    private static final boolean DEBUG = false;
    private static final String TAG = "ECG";

    public String graphUrl;  // 绘制心电图片的地址
    public int hr;           // 心率
    public int[] hrs;        // 导联心率
    public long timestamp;   // 心电测量时间
    public State state;      // 用户状态
    public long _id;         // 用户id

    // 确定导联

    public int lead = 1;

    // 用列表表示心电图数据
    private List<Integer> ecgGraphRawList;

    /**
     * Follows the same one-read-per-window rule as BO: it is set when a window is handed out or a
     * new one starts, and cleared when lead 0's buffer reaches bufferSize.
     */
    private boolean isLastEcgGraphRawListCalled = false;
    private int bufferSize = 20;

    private List<List<Integer>> lastEcgGraphRawList;  // 每个导联最近的数据

    public List<Integer> getEcgGraphRawList() {
        return ecgGraphRawList;
    }

    /**
     * Copies the given samples into the existing list; null leaves the current samples untouched.
     */
    public void setEcgGraphRawList(List<Integer> dataList) {
        if (dataList != null) {
            ecgGraphRawList.clear();
            ecgGraphRawList.addAll(dataList);
        }
    }

    // 状态信息
    public static class State extends BaseModel {
        private String describe;
        private int code;
        private String moreState;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        /* 设置状态码 */
        final static public int AFTER_SPORT = 0;                //运动后
        final static public int OTHER = 1;                      //其他

        public String getDescribe(int code) {
            switch (code) {
                case AFTER_SPORT:
                    describe = "运动后(运动后身心还未平稳)";
                    break;
                case OTHER:
                    describe = "其他(除了上述条件外正常测量)";
                    break;
                default:
                    describe = null;
                    break;
            }
            return describe;
        }

        public String getMoreState() {
            return moreState;
        }

        public void setMoreState(String moreState) {
            this.moreState = moreState;
        }
    }

    public ECG() {
        this(1);
    }

    public ECG(int leadNum) {
        this.lead = leadNum;
        init();
    }

    private void init() {

        // Creates the sample lists, which start null, so it must run before any add or get; hrs
        // and the per-lead buffers are sized from lead at this moment only.
        hrs = new int[lead];
        ecgGraphRawList = new ArrayList<>();

        lastEcgGraphRawList = new ArrayList<>();
        for (int i = 0; i < lead; i++) {
            lastEcgGraphRawList.add(new ArrayList<Integer>());
        }
    }

    public ECG addEcgGraphRawData(int data) {
        ecgGraphRawList.add(data);
        return this;
    }

    public synchronized ECG addLastEcgGraphRawData(int... data) {
        // Fullness is judged by lead 0 alone; more values than leads throws
        // IndexOutOfBoundsException, and fewer values leave the remaining leads shorter.
        if (lastEcgGraphRawList.get(0).size() == bufferSize) {
            for (int i = 0; i < lastEcgGraphRawList.size(); i++) {
                lastEcgGraphRawList.get(i).clear();
            }
            isLastEcgGraphRawListCalled = true;
        }
        // Example with 3 leads: addLastEcgGraphRawData(5, 6, 7) appends 5 to lead 0, 6 to lead 1
        // and 7 to lead 2.
        for (int i = 0; i < data.length; i++) {
            lastEcgGraphRawList.get(i).add(data[i]);
        }
        if (lastEcgGraphRawList.get(0).size() == bufferSize) {
            isLastEcgGraphRawListCalled = false;
        }

        return this;

    }

    public synchronized List<List<Integer>> getLastEcgGraphRawList() {
        // Returns null until a new full window is ready; each sublist is copied, so later adds do
        // not change the returned lists.
        if (isLastEcgGraphRawListCalled) return null;
        isLastEcgGraphRawListCalled = true;
        List<List<Integer>> result = new ArrayList<>();
        for (int i = 0; i < lastEcgGraphRawList.size(); i++) {
            ArrayList<Integer> sub = new ArrayList<>();
            sub.addAll(lastEcgGraphRawList.get(i));
            result.add(sub);
        }
        return result;
    }

    public ECG addEcgGraphRawData(int[] dataArr) {
        for (int monodata : dataArr) ecgGraphRawList.add(monodata);
        return this;
    }

    public ECG clearEcgGraphRawList() {
        ecgGraphRawList.clear();
        return this;
    }

    /**
     * Sample i goes to lead i % lead: with 3 leads, [10,20,30,11,21,31,12] becomes [10,11,12],
     * [20,21] and [30,31].
     */
    public List<List<Integer>> getEcgGraphLists() {
        List<List<Integer>> res = new ArrayList<>();
        for (int i = 0; i < lead; i++) {
            res.add(new ArrayList<Integer>());
        }
        for (int i = 0; i < ecgGraphRawList.size(); i++) {
            res.get(i % lead).add(ecgGraphRawList.get(i));
        }
        return res;
    }

    /**
     * int -> byte ,越界会截断,产生不精确
     */
    public byte[] int2byte(List<Integer> values) {
        // Keeps only the low 16 bits, high byte first: 300 gives 0x01, 0x2C, and 70000 (0x11170)
        // gives 0x11, 0x70.
        byte[] res = new byte[values.size() * 2];
        for (int a = 0; a < values.size(); a++) {
            int b = values.get(a);
            res[a * 2 + 0] = (byte) ((b >> 8) & 0xff);
            res[a * 2 + 1] = (byte) ((b) & 0xff);
        }
        return res;
    }

    /**
     * byte -> int
     */
    public List<Integer> byte2int(byte[] b) {

        // Fewer than two bytes gives null rather than an empty list; this includes the empty array
        // that int2byte returns for an empty list.
        if (b == null || b.length < 2) return null;

        short[] shorts = new short[b.length / 2];
        List<Integer> values = new ArrayList<>();

        // Each pair is read as a signed 16-bit value, and a trailing odd byte is ignored: 40000
        // was written as 0x9C, 0x40 and reads back as -25536, while 0x11, 0x70 reads back as 4464.
        for (int a = 0; a < b.length - 1; a = a + 2) {
            int b0 = b[a] & 0xff;
            int b1 = b[a + 1] & 0xff;
            shorts[a / 2] = (short) ((b0 << 8) | b1);
            int r = shorts[a / 2];

            values.add(r);
        }

        return values;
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
