/*
 * Handles a measurement reminder alarm. It reads the alarm's settings from the intent extras. A
 * repeating alarm gets its next occurrence scheduled, while a one-time alarm is switched off in
 * the stored preferences. The reminder window activity is then opened. The one-time path runs
 * ParseData, findTheId and dataToJson in that order, and the three share the alarmDataList and
 * editor fields.
 */
package com.torvonex.medicalpad.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.torvonex.medicalpad.app.model.MeasureRemindAlarmDataClass;
import com.torvonex.medicalpad.app.ui.MeasureRemindWindowAppActivity;
import com.torvonex.medicalpad.app.util.MeasureRemindManagerUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接收提醒测量的广播，并把广播传给MeasureRemindWindow
 *
 */
public class MeasureRemindAlarmReceiver extends BroadcastReceiver {
	private MediaPlayer mediaPlayer;
	private Vibrator vibrator;

	/**
	 * ParseData sets these, and dataToJson uses them to write the list back.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Context mcontext;
	private List<MeasureRemindAlarmDataClass> alarmDataList;
	private String TAG = "MeasureRemindAlarmReceiver";
	private static final boolean DEBUG = true;

	
	@Override
	public void onReceive(Context context, Intent intent) {

		this.mcontext = context;
		String msg = intent.getStringExtra("msg");
		// Absent extras default to 0, and isOppen to true, so an alarm with no flag extra is
		// handled as a one-time alarm.
		int soundOrVibrator = intent.getIntExtra("soundOrVibrator", 0);
		int id = intent.getIntExtra("id", 0);
		long interval = intent.getLongExtra("intervalMillis", 0);
		intent.getLongExtra("TimeWindowLength", 0);
		int flag = intent.getIntExtra("flag", 0);
		String timeToShow = intent.getStringExtra("timeToShow");
		int week = intent.getIntExtra("week", 0);
		boolean isOppen = intent.getBooleanExtra("isOppen", true);
		int hour = intent.getIntExtra("hour", 0);
		int minute = intent.getIntExtra("minute", 0);

		// Flags 1 and 2 mark repeating alarms, and the next alarm fires interval milliseconds from
		// now; for example, an intervalMillis of 86400000 schedules it 24 hours later.
		if (flag == 1 | flag == 2) {
			// 循环设置下一次闹钟
			MeasureRemindManagerUtil.setAlarmForCircle(context,flag,  hour, minute, id, week, msg,
					soundOrVibrator, isOppen,System.currentTimeMillis() + interval);

		}else if(flag == 0){

			//修改存在sharepreference里面的数据
			ParseData(id);
		}

		// The window opens for every flag value, including values other than 0, 1 and 2.
		Intent windowIntent = new Intent(context,MeasureRemindWindowAppActivity.class);// 创建Intent
		windowIntent.putExtra("msg", msg);// 设置参数
		windowIntent.putExtra("soundOrVibrator", soundOrVibrator);// 设置参数
		windowIntent.putExtra("timeToShow", timeToShow);

		
		// A receiver's context is not an activity, so starting an activity from it needs a new
		// task.
		windowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(windowIntent);
	}

	private void ParseData(int id) {
		// Reads the same preference file and key that dataToJson writes back to.
		preferences = mcontext.getSharedPreferences("jiangnan", Context.MODE_PRIVATE);
		editor = preferences.edit();

		alarmDataList = new ArrayList<MeasureRemindAlarmDataClass>();
		String allString = preferences.getString("AlarmJsonData", null);

		if(DEBUG){
			Log.d(TAG, "所有闹铃数据＝ "+allString);
		}

		//读取数据
		if (TextUtils.isEmpty(allString)) {
			if(DEBUG){
				Log.d(TAG,"数据为空");
			}
		} else {
			try {
				JSONArray jsonArray = new JSONArray(allString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject dataObject = jsonArray.getJSONObject(i);
					MeasureRemindAlarmDataClass singleData = new Gson().fromJson(dataObject.toString(), MeasureRemindAlarmDataClass.class);
					alarmDataList.add(singleData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		findTheId(id);
	}

	private void findTheId(int id) {
		//修改数据的开关状态
		for (int i = 0; i < alarmDataList.size(); i++) {

			// Only the first entry with a matching alarmID is switched off; if none match, the
			// list is saved again unchanged.
			if (id == alarmDataList.get(i).alarmID) {
				alarmDataList.get(i).isOppen = false;
				break;
			}
		}
		dataToJson();
	}

	private void dataToJson() {
		//把实体类数据转换为JSON格式
		JSONArray jsonArray = new JSONArray();

		//把所有数据设置进JSON返回
		for (int i = 0, len = alarmDataList.size(); i < len; i++) {
			JSONObject dataObject = null;
			try {
				dataObject = new JSONObject();
				// Only these seven fields are written back for each alarm.
				dataObject.put("cycleWay", alarmDataList.get(i).cycleWay);
				dataObject.put("remindTime", alarmDataList.get(i).remindTime);
				dataObject.put("remindRemark", alarmDataList.get(i).remindRemark);
				dataObject.put("isOppen", alarmDataList.get(i).isOppen);
				dataObject.put("ring", alarmDataList.get(i).ring);
				dataObject.put("alarmID", alarmDataList.get(i).alarmID);
				dataObject.put("cycleWayToShow", alarmDataList.get(i).cycleWayToShow);
				jsonArray.put(dataObject);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure stops the loop, so entries after it are left out of the saved array.
				break;
			}
		}

		if(DEBUG){
			Log.d(TAG,"转换的JSON数据＝"+jsonArray.toString());
		}
		editor.putString("AlarmJsonData", jsonArray.toString());
		// commit writes synchronously, so the change is stored before the reminder window is
		// started.
		editor.commit();
	}
}
