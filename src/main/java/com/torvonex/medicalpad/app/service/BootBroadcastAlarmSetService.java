/*
 * Rebuilds the measurement reminder alarms from the JSON array stored in the "jiangnan"
 * preferences under "AlarmJsonData". Each start command reads the preferences, parses every array
 * entry with Gson into a MeasureRemindAlarmDataClass, and hands each one to setClock. setClock
 * turns the entry's cycle string into one or more MeasureRemindManagerUtil.setAlarm calls.
 * parseRepeat is a separate static helper that turns a weekday bit mask into a comma-separated day
 * list.
 */
package com.torvonex.medicalpad.app.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torvonex.medicalpad.app.model.MeasureRemindAlarmDataClass;
import com.torvonex.medicalpad.app.util.MeasureRemindManagerUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取本地保存的闹铃信息，重新进行闹铃设定
 */

public class BootBroadcastAlarmSetService extends Service {

    private boolean ifCan;
    private String time;
    private int cycle;
    private int ring;
    private String remarkStr;
    public SharedPreferences preferences;
    private String TAG = "BootBroadcastAlarmSetService";
    private static final boolean DEBUG = true;
    private int ifCancel = 0;
    private int counterI = 0;
    private int counterJ = 0;
    private List<MeasureRemindAlarmDataClass> alarmDataList;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("jiangnan", MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        getDataFromPreference();
        // START_STICKY asks the system to restart the service after it is killed; the alarms are
        // then set again, and a null restart intent does no harm because the intent is never read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs when started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(this, "停止进程", Toast.LENGTH_LONG).show();

    }

    private void getDataFromPreference() {
        preferences = getSharedPreferences("jiangnan", MODE_PRIVATE);
        parseData();
    }

    /**
     * 将数据从jSON化为Java类
     */
    private void parseData() {
        // A fresh list on each run keeps entries from an earlier start from being scheduled twice.
        alarmDataList = new ArrayList<>();
        String data = preferences.getString("AlarmJsonData", null);

        if (DEBUG)
            Log.d(TAG, "所有闹铃数据＝ " + data);

        // A missing key returns null, which TextUtils.isEmpty treats like an empty string, so
        // nothing is scheduled.
        if (TextUtils.isEmpty(data)) {
            if (DEBUG) Log.d(TAG, "数据为空");
        } else {
            // A parse error leaves every alarm unset; a bad saved alarm skips only that one.
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MeasureRemindAlarmDataClass alarmData = new Gson().fromJson(jsonObject.toString(), MeasureRemindAlarmDataClass.class);
                    alarmDataList.add(alarmData);
                }
                for (int i = 0; i < alarmDataList.size(); i++) {
                    if (DEBUG)
                        Log.d(TAG, "数组列表＝" + alarmDataList.get(i).remindTime);
                    // This inner try lets one bad entry fail on its own while the loop keeps
                    // scheduling the remaining alarms.
                    try {
                        setClock(alarmDataList.get(i).remindTime, alarmDataList.get(i).cycleWay, alarmDataList.get(i).remindRemark, alarmDataList.get(i).isOppen, alarmDataList.get(i).ring,alarmDataList.get(i).alarmID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 设置闹铃
     *
     * @param time           闹铃时间
     * @param cycle_way      闹铃周期
     * @param remarkMessage  备注信息
     * @param enableOrNot    是否开启
     * @param ringFormatCode 铃声方式
     * @param id             闹铃编号
     */
    private void setClock(String time, String cycle_way, String remarkMessage, boolean enableOrNot, boolean ringFormatCode,int id) {
        int ringFormat;
        // The ring flag becomes format code 1 when true and 0 when false.
        if (ringFormatCode) {
            ringFormat = 1;
        } else if (!ringFormatCode) {
            ringFormat = 0;
        } else {
            ringFormat = 2;
        }

        // A null time or cycle_way throws here, and parseData skips this alarm.
        if (!time.isEmpty() && !cycle_way.isEmpty()) {
            // time is expected as "hour:minute"; a missing or non-numeric part throws here and is
            // caught in parseData, which goes on with the next alarm.
            String[] timeSplited = time.split(":");
            // Daily alarms use mode 1 and one-shot alarms mode 0, both with the alarm's own id and
            // a day value of 0.
            if ("每天".equals(cycle_way)) {
                if (DEBUG)
                    Log.d(TAG, "每天的闹钟");
                MeasureRemindManagerUtil.setAlarm(this, 1,
                        Integer.parseInt(timeSplited[0]),
                        Integer.parseInt(timeSplited[1]),
                        id, 0, remarkMessage, ringFormat, enableOrNot);
            } else if ("只响一次".equals(cycle_way)) {
                MeasureRemindManagerUtil.setAlarm(this, 0, Integer.parseInt(timeSplited[0]), Integer.parseInt(timeSplited[1]),
                       id, 0, remarkMessage, ringFormat, enableOrNot);
            } else {
                // Any other cycle string is read as comma-separated day numbers, and each day gets
                // its own weekly alarm in mode 2; a non-numeric day throws, and parseData skips
                // the rest of this alarm.
                String[] split = cycle_way.split(",");
                for (int i = 0; i <split.length ; i++) {
                    if (DEBUG)Log.d(TAG, "重复周期"+Integer.parseInt(split[i]));

                    // Ids are id*7+1000 plus the position in the list, so at most seven days keep
                    // one alarm's ids apart from the next id's: id 3 with "1,3,5" gives 1021,
                    // 1022, 1023 for days 1, 3 and 5, and id 4 starts at 1028.
                    MeasureRemindManagerUtil.setAlarm(this, 2, Integer.parseInt(timeSplited[0]), Integer.parseInt(timeSplited[1]),
                            id*7+1000+i , Integer.parseInt(split[i]), remarkMessage, ringFormat, enableOrNot);
                }

            }
        }
    }

    /**
     * 显示闹钟重复时间
     *
     * @param repeat 按位表示的重复星期，0 表示每天
     * @param flag   0 返回星期名称，否则返回星期数字
     * @return 以逗号分隔的重复星期
     */
    public static String parseRepeat(int repeat, int flag) {
        String dayOfWeek = "";
        String dayOfWeekBack = "";
        if (repeat == 0) {
            // Zero means every day, so all seven low bits are set, giving Monday through Sunday.
            repeat = 0b01111111;

        }

        // Each test isolates one bit: bit 0 is Monday up to bit 5 for Saturday. For example,
        // repeat 5 (0b101) passes the Monday and Wednesday tests and yields "周一,周三", or "1,3" when
        // flag is not 0.
        if (repeat % 2 == 1) {
            dayOfWeek = "周一";
            dayOfWeekBack = "1";
        }
        if (repeat % 4 >= 2) {
            if ("".equals(dayOfWeek)) {
                dayOfWeek = "周二";
                dayOfWeekBack = "2";
            } else {
                dayOfWeek += ",周二";
                dayOfWeekBack += ",2";
            }

        }
        if (repeat % 8 >= 4) {
            if ("".equals(dayOfWeek)) {
                dayOfWeek = "周三";
                dayOfWeekBack = "3";
            } else {
                dayOfWeek += ",周三";
                dayOfWeekBack += ",3";
            }

        }
        if (repeat % 16 >= 8) {
            if ("".equals(dayOfWeek)) {
                dayOfWeek = "周四";
                dayOfWeekBack = "4";
            } else {
                dayOfWeek += ",周四";
                dayOfWeekBack += ",4";
            }

        }
        if (repeat % 32 >= 16) {
            if ("".equals(dayOfWeek)) {
                dayOfWeek = "周五";
                dayOfWeekBack = "5";
            } else {
                dayOfWeek += ",周五";
                dayOfWeekBack += ",5";
            }

        }
        if (repeat % 64 >= 32) {
            if ("".equals(dayOfWeek)) {
                dayOfWeek = "周六";
                dayOfWeekBack = "6";
            } else {
                dayOfWeek += ",周六";
                dayOfWeekBack += ",6";
            }

        }
        // Sunday is added only when repeat/64 is exactly 1, that is for values 64 to 127.
        if (repeat / 64 == 1) {
            if ("".equals(dayOfWeek)) {
                dayOfWeek = "周日";
                dayOfWeekBack = "7";
            } else {
                dayOfWeek += ",周日";
                dayOfWeekBack += ",7";
            }
        }
        // Flag 0 selects the Chinese day names; any other value selects the digit list.
        if (flag == 0) {
            return dayOfWeek;
        } else {
            return dayOfWeekBack;
        }
    }
}
