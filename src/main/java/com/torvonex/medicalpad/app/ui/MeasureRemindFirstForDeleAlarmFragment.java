/*
 * Lists the saved measurement reminders and deletes the one the user taps. onCreate reads the
 * preferences file, and onCreateView loads the JSON array stored under "AlarmJsonData" into
 * alarmDataList, which MyAdapter renders. A tap cancels that alarm, removes it from the list,
 * writes the list back to the same key and leaves the screen once the list is empty. List
 * refreshes go through mHandler, so they run after the current callback has returned.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.MeasureRemindAlarmDataClass;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;
import com.torvonex.medicalpad.app.util.MeasureRemindManagerUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeasureRemindFirstForDeleAlarmFragment extends Fragment {
    private static final boolean DEBUG = true;

    private static final int MESSAGE_REFRESH_LIST = 0x01;


    /**
     * Set in onAttach by casting the host, so this fragment works only inside
     * MeasureRemindFirstActivity; anything else throws ClassCastException.
     */
    private MeasureRemindFirstActivity mActivity;

    private ListView mlistView;
    private MyAdapter mAdapter;
    private LayoutInflater mInflater;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Index of the tapped row, set by the click listener just before deleAlarm reads it.
     */
    private int delePosition;

    private String TAG = "MeasureRemindFirstFragment";//log标签名字
    /**
     * Backing list for MyAdapter, rebuilt by parseData and shrunk by deleAlarm; the adapter's rows
     * follow this list's order.
     */
    private List<MeasureRemindAlarmDataClass> alarmDataList;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * notifyDataSetChanged runs later as a queued message. This lets parseData post a refresh
     * before initRes has created mAdapter, because the message is handled only after onCreateView
     * returns.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MESSAGE_REFRESH_LIST)
            {
                mAdapter.notifyDataSetChanged();
                Log.d(TAG, "列表刷新   ");
            }
        }
    };



    /**
     * Arguments are an empty Bundle; no state is passed in.
     */
    public static MeasureRemindFirstForDeleAlarmFragment getInstance() {
        MeasureRemindFirstForDeleAlarmFragment fragment = new MeasureRemindFirstForDeleAlarmFragment();
        Bundle mBundle = new Bundle();
        fragment.setArguments(mBundle);

        return fragment;
    }
//    获取宿主Activity
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Same cast as the Activity overload below, so either callback leaves mActivity set.
        mActivity = (MeasureRemindFirstActivity) context;

    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = (MeasureRemindFirstActivity) activity;

    }
    @Override
    public void onResume()
    {
        super.onResume();
        mActivity.setTitle("测量提醒");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initEnv();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_measure_remind_first,
                container, false);
        initRes(view);
        return view;
    }

    private void initEnv() {
        //启用OPTIONS菜单
        this.setHasOptionsMenu(true);

        // Assumes the host extends BaseActivity and has a support action bar; a null bar would
        // throw here.
        final ActionBar actionBar = ((BaseActivity) getActivity())
                .getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("测量提醒");
        // Opens the preferences file that parseData reads and ArrayListToJson rewrites; the editor
        // is kept for later commits.
        preferences = getActivity().getSharedPreferences("jiangnan", Activity.MODE_PRIVATE);
        editor = preferences.edit();
        mInflater = LayoutInflater.from(getActivity());


    }

    private void initRes(View view) {
        mlistView =(ListView) view.findViewById(R.id.alarm_listview_first);
        // parseData must run before the adapter is built, because getCount reads alarmDataList
        // without a null check.
        parseData();
        mAdapter = new MyAdapter();
        mlistView.setAdapter(mAdapter);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The Up button is consumed by returning true, and nothing else happens here.
            case android.R.id.home:

                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }




    private class ViewHolder
    {
        public TextView reMark;
        public TextView recycleWay;
        public TextView remindTime;
        public TextView remindTime1sd;
    }


    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alarmDataList.size();
        }

        @Override
        public MeasureRemindAlarmDataClass getItem(int position) {
            return alarmDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder mholder;

            // Builds the row and caches its four TextViews in a ViewHolder; a recycled convertView
            // reuses its cached holder instead of calling findViewById again.
            if (convertView == null) {
                mholder = new ViewHolder();
                view = mInflater.inflate(
                        R.layout.new_alarm_list_item_first_for_delealarm, parent,
                        false);
                mholder.remindTime = (TextView) view.findViewById(R.id.time_text_dele);
                mholder.recycleWay = (TextView) view.findViewById(R.id.recycle_tv_dele);
                mholder.reMark = (TextView) view.findViewById(R.id.time_alarm_content_dele);
                mholder.remindTime1sd = (TextView) view.findViewById(R.id.time_text_s_dele);

                view.setTag(mholder);
            } else {
                view = convertView;
                mholder = (ViewHolder) view.getTag();
            }


            MeasureRemindAlarmDataClass alarm = alarmDataList.get(position);
            mholder.recycleWay.setText(alarm.cycleWayToShow);
            mholder.reMark.setText(alarm.remindRemark);
            String time = alarm.remindTime;
            String minutes = null;
            String[] hourAndMinute;
            // remindTime must be "H:mm" style, or hourAndMinute[1] throws. For example, "08:30" shows
            // "08" and ":30" in separate views.
            hourAndMinute = time.split(":");
            Log.d(TAG, "\n时间1" + hourAndMinute[0]);
            Log.d(TAG, "\n时间2" + hourAndMinute[1]);
            minutes = ":" + hourAndMinute[1];
            Log.d(TAG, "\n分" + minutes);
            mholder.remindTime.setText(hourAndMinute[0]);
            mholder.remindTime1sd.setText(minutes);

            // 初始化的时候，给数据赋予初始值
            mholder.reMark.setTextColor(getResources().getColor(R.color.alarm_black));
            mholder.recycleWay.setTextColor(getResources().getColor(R.color.alarm_black));
            mholder.remindTime.setTextColor(getResources().getColor(R.color.alarm_black));
            mholder.remindTime1sd.setTextColor(getResources().getColor(R.color.alarm_black));


            // Disabled alarms (isOppen false) are greyed; enabled ones keep the black set above.
            if (alarm.isOppen == false) {
                Log.d(TAG, "\n索引＋" + position);
                Log.d(TAG, "提示＋" + alarmDataList.get(position).remindRemark);
                Log.d(TAG, "是否打开＋" + alarmDataList.get(position).isOppen + "\n");
                mholder.reMark.setTextColor(getResources().getColor(R.color.hui));
                mholder.recycleWay.setTextColor(getResources().getColor(R.color.hui));
                mholder.remindTime.setTextColor(getResources().getColor(R.color.hui));
                mholder.remindTime1sd.setTextColor(getResources().getColor(R.color.hui));
            }
            // For the first row the same black-then-grey rule is applied again, so its final
            // colour still depends only on isOppen.
            if (position == 0) {
                Log.d(TAG, "\n索引＋" + position);
                Log.d(TAG, "提示＋" + alarmDataList.get(position).remindRemark);
                Log.d(TAG, "是否打开＋" + alarmDataList.get(position).isOppen + "\n");
                mholder.reMark.setTextColor(getResources().getColor(R.color.alarm_black));
                mholder.recycleWay.setTextColor(getResources().getColor(R.color.alarm_black));
                mholder.remindTime.setTextColor(getResources().getColor(R.color.alarm_black));
                mholder.remindTime1sd.setTextColor(getResources().getColor(R.color.alarm_black));
                if (!(alarmDataList.get(position).isOppen)) {
                    mholder.reMark.setTextColor(getResources().getColor(R.color.hui));
                    mholder.recycleWay.setTextColor(getResources().getColor(R.color.hui));
                    mholder.remindTime.setTextColor(getResources().getColor(R.color.hui));
                    mholder.remindTime1sd.setTextColor(getResources().getColor(R.color.hui));
                }
            }

            // Installs the list's item-click listener each time a row is drawn, so deletion works
            // once any row is on screen.
            ListListener();

            return view;
        }

    }

    /**
     * A null or empty stored string leaves the list empty; otherwise each array element is turned
     * back into a MeasureRemindAlarmDataClass with Gson. If any element fails, the catch keeps the
     * rows added before it and skips the refresh message.
     */
    private void parseData() {
        alarmDataList = new ArrayList<MeasureRemindAlarmDataClass>();
        //从SharePreference 中获取所有闹钟数据，数据格式是JSONArray
        String allTheAlarmData = preferences.getString("AlarmJsonData",null);
        Log.d(TAG,"所有闹钟数据＝ " + allTheAlarmData);
        if(TextUtils.isEmpty(allTheAlarmData))
        {
            Log.d(TAG,"数据为空");
        }else{
            //有数据，进行JSON解析
            try {
                JSONArray jsonArray = new JSONArray(allTheAlarmData);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Gson gson = new Gson();
                    // Each JSONObject is re-serialised to text because Gson parses strings, not
                    // org.json objects.
                    MeasureRemindAlarmDataClass alarm = gson.fromJson(jsonObject.toString(),MeasureRemindAlarmDataClass.class);
                    alarmDataList.add(alarm);
                }
                for(int i=0;i<alarmDataList.size();i++)
                {
                    Log.d(TAG,"数组列表＝" + alarmDataList.get(i).remindTime);
                }
                //通知适配器更新数据
                mHandler.obtainMessage(MESSAGE_REFRESH_LIST).sendToTarget();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    //列表点击监听事件
    private void ListListener()
    {
        //点击条目即删除该闹钟
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The ListView position equals the list index because getItemId returns the
                // position and the adapter shows alarmDataList in order.
                delePosition = position;
                deleAlarm();
            }
        });
    }


    //    删除单个闹钟
    private void deleAlarm(){
        // Cancels before removing, because removal shifts the indexes. With three alarms and a tap
        // on row 1, row 1's alarmID is cancelled and then removed, and the old row 2 becomes index
        // 1.
        MeasureRemindManagerUtil.cancelAlarm(getActivity(),alarmDataList.get(delePosition).alarmID);
        alarmDataList.remove(delePosition);
        // The refresh is queued, so the list is saved below before the ListView redraws.
        mHandler.obtainMessage(MESSAGE_REFRESH_LIST).sendToTarget();
        ArrayListToJson();

    }

    //    ArrayList转换Json数据
    private void ArrayListToJson() {
        JSONArray jsonArray = new JSONArray();
        Log.d(TAG, "删除后的长度＝" + alarmDataList.size());
        for (int i = 0; i < alarmDataList.size(); i++) {
            try {
                JSONObject mJsonObject = new JSONObject();
                mJsonObject.put("cycleWay", alarmDataList.get(i).cycleWay);
                mJsonObject.put("remindTime", alarmDataList.get(i).remindTime);
                mJsonObject.put("remindRemark", alarmDataList.get(i).remindRemark);
                mJsonObject.put("isOppen", alarmDataList.get(i).isOppen);
                mJsonObject.put("ring", alarmDataList.get(i).ring);
                mJsonObject.put("alarmID", alarmDataList.get(i).alarmID);
                mJsonObject.put("cycleWayToShow", alarmDataList.get(i).cycleWayToShow);
                jsonArray.put(mJsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed put stops the loop, so alarms after that index are not written into the
                // saved string.
                break;
            }

        }
        String data = jsonArray.toString();
        Log.d(TAG, "转换的JSON数据＝" + data);
        editor.putString("AlarmJsonData", data);
        // commit writes synchronously, so the shortened list is already stored when the activity
        // is told to go back.
        editor.commit();

        // After the last alarm is deleted, "[]" has been saved and the screen is closed through
        // the host's back handling.
        if (alarmDataList.size() == 0) {
            mActivity.onBackPressed();
        }

    }

    //创建闹钟
    private void setClock(String remindTime, String cycleWay, String remindRemark, boolean isOppen, boolean ring, int alarmID) {
        // Schedules a reminder. remindTime is "H:mm", and cycleWay is "每天" (type 1),
        // "只响一次" (type 0) or comma-separated day numbers (type 2). ring maps to 1 or 0 for the
        // ring value.
        int ringVaule;
        // Converts the boolean ring flag into the int that MeasureRemindManagerUtil.setAlarm
        // takes.
        if (ring == true) {
            ringVaule = 1;
        } else if (ring == false) {
            ringVaule = 0;
        } else {
            ringVaule = 2;
        }

        String ringTime[];
        String weekdays[];
        // Empty remindTime or cycleWay schedules nothing.
        if (!(remindTime.isEmpty()) && !(cycleWay.isEmpty())) {
            // Hour and minute come from the split parts; "07:45" gives 7 and 45. A value without
            // ':' or with non-numeric parts throws here or in parseInt.
            ringTime = remindTime.split(":");
            if ("每天".equals(cycleWay)) {
                Log.d(TAG, "每天的闹钟");
                MeasureRemindManagerUtil.setAlarm(getActivity(), 1,
                        Integer.parseInt(ringTime[0]), Integer.parseInt(ringTime[1]),
                        alarmID, 0, remindRemark,
                        ringVaule, isOppen);
            } else if ("只响一次".equals(cycleWay)) {
                MeasureRemindManagerUtil.setAlarm(getActivity(), 0,
                        Integer.parseInt(ringTime[0]), Integer.parseInt(ringTime[1]),
                        alarmID, 0, remindRemark,
                        ringVaule, isOppen);
            } else {
                // Weekly alarms get one registration per listed day. The request id is 1000 +
                // alarmID * 7 + i, where i is the position in the list, not the day number. With
                // alarmID 3 and cycleWay "1,3,5" the ids are 1021, 1022 and 1023 for days 1, 3 and
                // 5.
                weekdays = cycleWay.split(",");
                for (int i = 0; i < weekdays.length; i++) {
                    Log.d(TAG, "重复周期" + Integer.parseInt(weekdays[i]));
                    MeasureRemindManagerUtil.setAlarm(getActivity(), 2,
                            Integer.parseInt(ringTime[0]), Integer.parseInt(ringTime[1]),
                            1000 + alarmID * 7 + i, Integer.parseInt(weekdays[i]), remindRemark,
                            ringVaule, isOppen);
                }
            }
        }

    }

}
