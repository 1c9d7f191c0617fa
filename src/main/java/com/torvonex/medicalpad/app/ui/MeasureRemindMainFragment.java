/*
 * Edits a single measurement reminder. It first reads the saved reminder list (a JSON array) and
 * an add-or-edit flag from the "jiangnan" SharedPreferences, then fills the form with defaults or
 * with the chosen entry. Popups and a time picker then change the shared form fields (remindTime,
 * cycleWay, cycleWayToShow, remindRemark, isOppen, ring). The confirm menu item checks the fields,
 * schedules the reminder through MeasureRemindManagerUtil, writes the whole list back as JSON and
 * leaves the screen. initEnv must run in onCreate before onCreateView, because initRes ends in
 * parseData, which needs the preferences and the looked-up views.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.MeasureRemindAlarmDataClass;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;
import com.torvonex.medicalpad.app.util.MeasureRemindManagerUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;
import com.torvonex.medicalpad.app.view.EditTextDialog;
import com.torvonex.medicalpad.app.view.MeasureSelectRemindCyclePopup;
import com.torvonex.medicalpad.app.view.MeasureSelectRemindWayPopup;
import com.torvonex.medicalpad.app.view.MySwitch;
import com.torvonex.medicalpad.app.view.PositiveAndNegativeDialogPopWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 闹钟设置界面
public class MeasureRemindMainFragment extends Fragment implements View.OnClickListener {

    /**
     * Guards every Log.d call in this class.
     */
    private static final boolean DEBUG = true;
    private String TAG = MeasureRemindMainFragment.class.getSimpleName();

    /**
     * Opened in initEnv. Holds the list JSON under "AlarmJsonData", plus the "addAlarm" flag, the
     * "clickPosition" index and the next "alarmID"; each change is written with a synchronous
     * commit.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Both onAttach overloads assign this; the cast throws ClassCastException if the host is any
     * other activity.
     */
    private MeasureRemindFirstActivity mActivity;
    private LinearLayout allLayout;// 主布局

    private RelativeLayout alarm_remark_layout;// 备注布局
    private RelativeLayout Switch_layout;//开关lauyout

    private RelativeLayout repeat_rl;// 重复周期布局
    private RelativeLayout ring_rl;// 提醒方式布局
    private RelativeLayout time_pick;//时间选择控件

    private TextView tv_repeat_value;// 重复周期值
    private TextView tv_ring_value;// 提醒方式值

    private TextView date_tv;//日期

    private MySwitch switcher;//开关
    private TimePickerView pvTime;

    private TextView remark_show;//备注

    /**
     * Index into alarmDataList of the entry being edited; loaded only in edit mode and used by
     * changeAlarm both to skip itself in the duplicate check and to replace that entry.
     */
    private int clickPosition;// 点击位置

    /**
     * True means the confirm item appends a new entry, false means it overwrites the entry at
     * clickPosition.
     */
    private boolean addAlarm;

    /**
     * Rebuilt from preferences on every parseData call and saved back whole by ArrayListToJson.
     */
    private List<MeasureRemindAlarmDataClass> alarmDataList;//存放闹钟的数组

    /**
     * Stays null in add mode until a time is picked, so addAlarm refuses to save until then.
     */
    private String remindTime = null;
    /**
     * Value that setClock reads: one of the two fixed labels, or a comma list of day numbers 1–7
     * from parseRepeat(…, 1); cycleWayToShow holds the matching display text.
     */
    private String cycleWay = "只响一次";
    private String cycleWayToShow = "只响一次";
    private String remindRemark = "测量提醒";
    private boolean isOppen = true;
    private boolean ring = true;

    /**
     * Taken from preferences in addAlarm and stored on the new entry.
     */
    private int alarmID;

    /**
     * The Bundle is empty and nothing in this class reads arguments.
     */
    public static MeasureRemindMainFragment getInstance() {
        MeasureRemindMainFragment fragment = new MeasureRemindMainFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mActivity = (MeasureRemindFirstActivity) activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MeasureRemindFirstActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume, so the title is restored when coming back to this screen.
        mActivity.setTitle("添加提醒");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before onCreateView, which needs preferences through parseData.
        initEnv();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //把布局文件化成View对象
        View rootView = inflater.inflate(R.layout.fragment_measure_remind_main, container, false);
        // Also loads saved data and fills the form, so the returned view already shows it.
        initRes(rootView);

        return rootView;
    }

    private void initEnv() {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = getActivity().getSharedPreferences("jiangnan", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Consumes the Up item; nothing in this method navigates away for it.
            case android.R.id.home:
                return true;
            // The same confirm item saves in both modes, chosen by the addAlarm flag read in
            // parseData.
            case R.id.add_alarm_action_sure:
                if (addAlarm) {
                    addAlarm();
                } else {
                    changeAlarm();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items the host already added, so only this fragment's confirm item is shown.
        menu.clear();
        inflater.inflate(R.menu.measure_remind_action_add_alarm, menu);
    }

    private void initRes(View view) {

        allLayout = (LinearLayout) view.findViewById(R.id.all_layout);

        date_tv = (TextView) view.findViewById(R.id.date_tv);
        remark_show = (TextView) view.findViewById(R.id.remark_show);

        switcher = (MySwitch) view.findViewById(R.id.switcher);
        switcher.setOnClickListener(this);

        alarm_remark_layout = (RelativeLayout) view.findViewById(R.id.alarm_remark_layout);
        alarm_remark_layout.setOnClickListener(this);

        Switch_layout = (RelativeLayout) view.findViewById(R.id.Switch_layout);
        Switch_layout.setOnClickListener(this);

        repeat_rl = (RelativeLayout) view.findViewById(R.id.repeat_rl);
        repeat_rl.setOnClickListener(this);

        ring_rl = (RelativeLayout) view.findViewById(R.id.ring_rl);
        ring_rl.setOnClickListener(this);

        time_pick = (RelativeLayout) view.findViewById(R.id.time_pick);
        time_pick.setOnClickListener(this);

        tv_repeat_value = (TextView) view.findViewById(R.id.tv_repeat_value);

        tv_ring_value = (TextView) view.findViewById(R.id.tv_ring_value);

        // Hours and minutes only, starting at the current time, without wrap-around scrolling.
        pvTime = new TimePickerView(getActivity(), TimePickerView.Type.HOURS_MINS);

        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);

        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // The only place remindTime is set in add mode; edit mode fills it from the stored
                // entry instead.
                remindTime = getTime(date);
                date_tv.setText(remindTime);

            }
        });

        // Must follow the view lookups above, because parseData and setChangeAlarmText write to
        // those views.
        parseData();

        LongClickToDeleText();
    }

    /**
     * Builds a 24-hour "HH:mm" string, e.g. 7:05 pm gives "19:05"; setClock later splits it on ':'
     * into hour and minute.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the row flips the flag and updates the switch view; tapping the switch
            // itself only flips the flag.
            case R.id.Switch_layout:
                isOppen = !isOppen;

                switcher.setOpened(isOppen);
                if (DEBUG) Log.d(TAG, "是否打开＝" + isOppen);
                break;
            case R.id.alarm_remark_layout:
                editRemark();
                break;
            case R.id.repeat_rl:
                selectRemindCycle();
                break;
            case R.id.ring_rl:
                selectRingWay();
                break;
            case R.id.switcher:
                isOppen = !isOppen;
                if (DEBUG) Log.d(TAG, "是否打开1＝" + isOppen);
                break;
            case R.id.time_pick:
                pvTime.show();
                break;
            default:
                break;
        }
    }

    public void selectRemindCycle() {

        // Committed synchronously, so the current cycle is already written when the popup is
        // built.
        editor.putString("cycleWaySetPopup", cycleWay);
        editor.commit();
        final MeasureSelectRemindCyclePopup fp = new MeasureSelectRemindCyclePopup(getActivity());
        fp.showPopup(allLayout);

        fp.setOnSelectRemindCyclePopupListener(new MeasureSelectRemindCyclePopup.SelectRemindCyclePopupOnClickListener() {

            @Override
            public void obtainMessage(int position, String string) {
                // Only positions 7, 8 and 9 change the cycle and close the popup; any other
                // position leaves both unchanged.
                switch (position) {
                    case 8: // 每天
                        tv_repeat_value.setText("每天");
                        cycleWay = "每天";
                        cycleWayToShow = "每天";
                        fp.dismiss();
                        break;
                    case 9: // 只响一次
                        tv_repeat_value.setText("只响一次");
                        cycleWay = "只响一次";
                        cycleWayToShow = "只响一次";
                        fp.dismiss();
                        break;
                    case 7: // 自定义
                        // For the custom case the string is a day bitmask; a non-numeric string
                        // throws NumberFormatException.
                        int cycle = Integer.valueOf(string);
                        tv_repeat_value.setText(parseRepeat(cycle, 0));
                        // The digit form goes to cycleWay for setClock, and the text form is what
                        // the row shows and what is stored for display.
                        cycleWay = parseRepeat(cycle, 1);
                        cycleWayToShow = parseRepeat(cycle, 0);
                        fp.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void selectRingWay() {
        final MeasureSelectRemindWayPopup ps = new MeasureSelectRemindWayPopup(getActivity());
        ps.showPopup(allLayout);

        ps.setOnSelectRemindWayPopupListener(new MeasureSelectRemindWayPopup.SelectRemindWayPopupOnClickListener() {

            @Override
            public void obtainMessage(int position) {
                // 1 selects ringtone and 0 vibration; this listener does not close the popup.
                switch (position) {
                    case 1: // 铃声
                        tv_ring_value.setText("铃声");
                        ring = true;
                        break;
                    case 0: // 震动
                        tv_ring_value.setText("震动");
                        ring = false;
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * A long press on the remark row offers to delete the remark, while a short press edits it.
     */
    private void LongClickToDeleText() {
        alarm_remark_layout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);

                // No delay, then a 100 ms vibration; the -1 repeat index plays the pattern once.
                long[] pattern = {0, 100};
                vibrator.vibrate(pattern, -1);           // -1不重复

                deleText();
                // Returning true consumes the long click, so the row's click listener does not
                // also open the edit dialog on release.
                return true;
            }
        });
    }

    /**
     * Shows a confirm popup and dims the window while it is open; only a confirm clears the
     * remark, to an empty string in both the view and the field.
     */
    private void deleText() {
        final PositiveAndNegativeDialogPopWindow pw = new PositiveAndNegativeDialogPopWindow(getActivity());
        pw.showPopup(allLayout);
        pw.setTextSubjectText("确定删除备注？");

        showAndDismiss(true);

        pw.setSetButtonOnClickPopupListener(new PositiveAndNegativeDialogPopWindow.SetButtonOnClickListener() {

            @Override
            public void obtainMessage(boolean isCommit) {
                if (isCommit) {
                    remark_show.setText("");
                    remindRemark = "";
                }
            }
        });

        // Undims on every dismissal, whichever button closed the popup.
        pw.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                showAndDismiss(false);
            }
        });
    }

    /**
     * Shows the text popup and dims the window; the entered text becomes the remark and the popup
     * is dismissed, which undims through the listener below.
     */
    public void editRemark() {
        final EditTextDialog rs = new EditTextDialog(getActivity());
        rs.showPopup(allLayout);
        showAndDismiss(true);

        rs.getRemindTextPopupListener(new EditTextDialog.GetTextOnClickListener() {

            @Override
            public void obtainMessage(String string) {
                remark_show.setText(string);
                remindRemark = string;
                rs.dismiss();
            }
        });

        rs.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                showAndDismiss(false);
            }
        });
    }

    /**
     * Steps the window alpha in increments of 0.001: dimming goes from 1.0 down to 0.301 (700
     * setAttributes calls), undimming goes from 0.4 back to 1.0. The calls run one after another
     * on the calling thread.
     */
    private void showAndDismiss(boolean isShow) {
        if (isShow) {
            for (float x = 1000; x > 300; x = x - 1) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = x / 1000;
                getActivity().getWindow().setAttributes(lp);
            }
        } else {
            for (float x = 400; x < 1001; x = x + 1) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = x / 1000;
                getActivity().getWindow().setAttributes(lp);
            }
        }
    }

    /**
     * Bit 0 means Monday and bit 6 means Sunday; 0 is treated as all seven days. For example cycle
     * 21 gives 21%2=1 (Mon), 21%4=1 (no Tue), 21%8=5 (Wed), 21%16=5 (no Thu), 21%32=21 (Fri),
     * 21%64=21 (no Sat) and 21/64=0 (no Sun), which yields "周一,周三,周五" and "1,3,5".
     */
    public static String parseRepeat(int cycle, int isRemind) {
        String weekRepeat = "";
        String weekRepeatRemind = "";
        if (cycle == 0) {
            cycle = 0x7F;
        }

        if (cycle % 2 == 1) {
            weekRepeat = "周一";
            weekRepeatRemind = "1";
        }
        if ((cycle % 4) >= 2) {
            if ("".equals(weekRepeat)) {
                weekRepeat = "周二";
                weekRepeatRemind = "2";
            } else {
                weekRepeat = weekRepeat + ",周二";
                weekRepeatRemind = weekRepeatRemind + ",2";
            }
        }
        if ((cycle % 8) >= 4) {
            if ("".equals(weekRepeat)) {
                weekRepeat = "周三";
                weekRepeatRemind = "3";
            } else {
                weekRepeat = weekRepeat + ",周三";
                weekRepeatRemind = weekRepeatRemind + ",3";
            }
        }
        if ((cycle % 16) >= 8) {
            if ("".equals(weekRepeat)) {
                weekRepeat = "周四";
                weekRepeatRemind = "4";
            } else {
                weekRepeat = weekRepeat + ",周四";
                weekRepeatRemind = weekRepeatRemind + ",4";
            }
        }
        if ((cycle % 32) >= 16) {
            if ("".equals(weekRepeat)) {
                weekRepeat = "周五";
                weekRepeatRemind = "5";
            } else {
                weekRepeat = weekRepeat + ",周五";
                weekRepeatRemind = weekRepeatRemind + ",5";
            }
        }
        if ((cycle % 64) >= 32) {
            if ("".equals(weekRepeat)) {
                weekRepeat = "周六";
                weekRepeatRemind = "6";
            } else {
                weekRepeat = weekRepeat + ",周六";
                weekRepeatRemind = weekRepeatRemind + ",6";
            }
        }
        // Only values 64–127 count as Sunday here; the modulo tests above ignore bits above bit 6.
        if ((cycle / 64) == 1) {
            if ("".equals(weekRepeat)) {
                weekRepeat = "周日";
                weekRepeatRemind = "7";
            } else {
                weekRepeat = weekRepeat + ",周日";
                weekRepeatRemind = weekRepeatRemind + ",7";
            }
        }

        // isRemind 0 returns the display names, and any other value returns the day numbers that
        // setClock parses.
        return (isRemind == 0 ? weekRepeat : weekRepeatRemind);
    }

    /**
     * Serialises each entry's seven fields by hand, commits the array under "AlarmJsonData", then
     * leaves the screen. If a put fails, the entries added before it are still saved.
     */
    private void ArrayListToJson() {//把ArrayList转换为JSON
        JSONArray array = new JSONArray();

        int size = alarmDataList.size();
        try {
            for (int i = 0; i < size; i++) {
                JSONObject obj = new JSONObject();
                obj.put("cycleWay", alarmDataList.get(i).cycleWay);
                obj.put("remindTime", alarmDataList.get(i).remindTime);
                obj.put("remindRemark", alarmDataList.get(i).remindRemark);
                obj.put("isOppen", alarmDataList.get(i).isOppen);
                obj.put("ring", alarmDataList.get(i).ring);
                obj.put("alarmID", alarmDataList.get(i).alarmID);
                obj.put("cycleWayToShow", alarmDataList.get(i).cycleWayToShow);

                array.put(obj);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        String data = array.toString();
        if (DEBUG) Log.d(TAG, "转换的JSON数据＝" + data);

        editor.putString("AlarmJsonData", data);
        editor.commit();
        // Runs after the commit, so the list is written before leaving.
        mActivity.onBackPressed();
    }

    /**
     * Each array element is turned into a MeasureRemindAlarmDataClass with Gson. A parse error
     * stops the loop but keeps the entries already read, and a missing or empty value leaves the
     * list empty.
     */
    private void parseData() {
        alarmDataList = new ArrayList<MeasureRemindAlarmDataClass>();
        String jsonString = preferences.getString("AlarmJsonData", null);
        if (DEBUG) Log.d(TAG, "所有闹钟数据＝ " + jsonString);

        // A missing flag means add mode.
        addAlarm = preferences.getBoolean("addAlarm", true);
        if (DEBUG) Log.d(TAG, "增加闹钟＝ " + addAlarm);

        if (TextUtils.isEmpty(jsonString)) {
            if (DEBUG) Log.d(TAG, "数据为空");
        } else {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Gson gson = new Gson();
                    MeasureRemindAlarmDataClass remind = gson.fromJson(jsonObject.toString(),
                            MeasureRemindAlarmDataClass.class);
                    alarmDataList.add(remind);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!addAlarm) {
            setChangeAlarmText();
        } else {
            // Add-mode defaults: switch on, ringtone, remark "测量提醒" and cycle "只响一次"; the time
            // stays blank until it is picked.
            switcher.setOpened(true);
            tv_ring_value.setText("铃声");
            remark_show.setText(remindRemark);
            tv_repeat_value.setText(cycleWayToShow);
        }
    }

    private void setChangeAlarmText() {
        // Defaults to -1, so a missing or stale index makes the get calls below throw
        // IndexOutOfBoundsException.
        clickPosition = preferences.getInt("clickPosition", -1);
        if (DEBUG) Log.d(TAG, "点击索引＝ " + clickPosition);

        remindTime = alarmDataList.get(clickPosition).remindTime;
        cycleWay = alarmDataList.get(clickPosition).cycleWay;
        remindRemark = alarmDataList.get(clickPosition).remindRemark;
        // Copies every form field from the stored entry, so saving without changes writes the same
        // values back.
        isOppen = alarmDataList.get(clickPosition).isOppen;
        ring = alarmDataList.get(clickPosition).ring;
        cycleWayToShow = alarmDataList.get(clickPosition).cycleWayToShow;
        tv_repeat_value.setText(cycleWayToShow);
        remark_show.setText(remindRemark);
        date_tv.setText(remindTime);
        if (ring) {
            tv_ring_value.setText("铃声");
        } else {
            tv_ring_value.setText("震动");
        }

        if (isOppen)
            switcher.setOpened(true);
        else
            switcher.setOpened(false);
    }

    private void addAlarm() {
        MeasureRemindAlarmDataClass alarmData = new MeasureRemindAlarmDataClass();
        // Both checks run so that each missing field gets its own toast before returning.
        if (TextUtils.isEmpty(remindTime)
                || TextUtils.isEmpty(cycleWay)) {

            if (TextUtils.isEmpty(remindTime)) {
                ToastUtil.showToast(getActivity(), "请选择时间");
            }
            if (TextUtils.isEmpty(cycleWay)) {
                ToastUtil.showToast(getActivity(), "请选择提醒方式");
            }

            if (DEBUG)
                Log.d(TAG, "不能为空");
            return;
        }

        // Duplicates are detected by time string alone, e.g. a new "08:00" is rejected even if the
        // existing "08:00" entry has a different cycle.
        boolean isAlarmTimeExist = false;
        for (int i = 0; i < alarmDataList.size(); i++) {
            if (remindTime.equals(alarmDataList.get(i).remindTime))
                isAlarmTimeExist = true;
        }

        if (isAlarmTimeExist) {
            Toast.makeText(getActivity(), "该闹钟已存在", Toast.LENGTH_SHORT).show();
        } else {
            // The next free ID, starting at 0 when none is stored.
            alarmID = preferences.getInt("alarmID", 0);

            if (DEBUG)
                Log.d(TAG, "闹钟ID＝ " + alarmID);

            alarmData.remindRemark = remindRemark;
            alarmData.isOppen = isOppen;
            alarmData.ring = ring;
            alarmData.cycleWay = cycleWay;
            alarmData.cycleWayToShow = cycleWayToShow;
            alarmData.remindTime = remindTime;
            alarmData.alarmID = alarmID;

            alarmDataList.add(alarmData);
            // The alarm is scheduled before the list is saved, because ArrayListToJson also
            // leaves the screen.
            setClock(alarmData.remindTime,
                    alarmData.cycleWay,
                    alarmData.remindRemark,
                    alarmData.isOppen,
                    alarmData.ring,
                    alarmData.alarmID);

            // IDs wrap after 998, so regular IDs stay within 0–998 and never reach the 999 used at
            // the end of setClock.
            if (alarmID >= 998) {
                editor.putInt("alarmID", 0);
            } else {
                editor.putInt("alarmID", alarmID + 1);
            }
            editor.commit();
            ArrayListToJson();
        }
    }

    /**
     * remindTime comes from the stored entry, and any entry other than the edited one with the
     * same time blocks the save.
     */
    private void changeAlarm() {
        MeasureRemindAlarmDataClass alarmData = new MeasureRemindAlarmDataClass();
        boolean isAlarmTimeExist = false;

        for (int i = 0; i < alarmDataList.size(); i++) {
            if (remindTime.equals(alarmDataList.get(i).remindTime))
                if (clickPosition != i)
                    isAlarmTimeExist = true;
        }

        if (isAlarmTimeExist) {
            Toast.makeText(getActivity(), "该闹钟已存在", Toast.LENGTH_SHORT).show();
        } else {
            alarmData.remindRemark = remindRemark;
            alarmData.isOppen = isOppen;
            alarmData.ring = ring;
            alarmData.cycleWay = cycleWay;
            alarmData.cycleWayToShow = cycleWayToShow;
            alarmData.remindTime = remindTime;
            // The edited entry keeps its original ID. Its old alarms are cancelled first, because a
            // weekly reminder uses other IDs than a once or daily one.
            alarmData.alarmID = alarmDataList.get(clickPosition).alarmID;
            MeasureRemindManagerUtil.cancelAlarm(getActivity(), alarmData.alarmID);

            // Replaces the edited entry in place, so its list position is kept.
            alarmDataList.set(clickPosition, alarmData);
            setClock(alarmData.remindTime,
                    alarmData.cycleWay,
                    alarmData.remindRemark,
                    alarmData.isOppen,
                    alarmData.ring,
                    alarmData.alarmID);
            ArrayListToJson();
        }
    }

    /**
     * The first setAlarm argument is 1 for daily, 0 for once and 2 for each weekday. Weekday IDs
     * are alarmId*7+1000+i; e.g. ID 3 with "1,3,5" uses 1021, 1022 and 1023 for days 1, 3 and 5.
     */
    private void setClock(String remindTime, String cycleWay, String remindRemark,
                          boolean isOppen, boolean ring, int alarmId) {
        if (DEBUG) Log.d(TAG, "星期重复＝" + cycleWay);

        int alarmRing = ring ? 1 : 0;

        // An empty time or cycle returns before any scheduling, including the two final calls.
        if (remindTime.isEmpty() || cycleWay.isEmpty())
            return;
        // Expects the "HH:mm" form from getTime.
        String[] hourAndMinute = remindTime.split(":");
        if ("每天".equals(cycleWay)) {
            //每天
            if (DEBUG)
                Log.d(TAG, "每天的闹钟");
            MeasureRemindManagerUtil.setAlarm(getActivity(), 1,
                    Integer.parseInt(hourAndMinute[0]), Integer.parseInt(hourAndMinute[1]), alarmId,
                    0, remindRemark, alarmRing, isOppen);
        } else if ("只响一次".equals(cycleWay)) {
            //一次提醒
            MeasureRemindManagerUtil.setAlarm(getActivity(), 0,
                    Integer.parseInt(hourAndMinute[0]), Integer.parseInt(hourAndMinute[1]), alarmId,
                    0, remindRemark, alarmRing, isOppen);
        } else {

            // Here cycleWay must be the digit list from parseRepeat(…, 1); a display name would
            // make parseInt throw NumberFormatException.
            String[] weekdays = cycleWay.split(",");
            for (int i = 0; i < weekdays.length; i++) {
                if (DEBUG)
                    Log.d(TAG, "重复周期NN" + Integer.parseInt(weekdays[i]));
                MeasureRemindManagerUtil.setAlarm(getActivity(), 2,
                        Integer.parseInt(hourAndMinute[0]), Integer.parseInt(hourAndMinute[1]), alarmId * 7 + 1000 + i,
                        Integer.parseInt(weekdays[i]), remindRemark, alarmRing, isOppen);
            }

        }

        // ID 999 is outside both the 0–998 range of regular IDs and the 1000-and-up weekday IDs,
        // so it never matches a reminder's own alarm.
        MeasureRemindManagerUtil.setAlarm(getActivity(), 0, 0, 0, 999, 0, "", 0, true);
        MeasureRemindManagerUtil.setAlarm(getActivity(), 0, 0, 0, 999, 0, "", 0, false);
    }
}
