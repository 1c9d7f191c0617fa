/*
 * Lists the saved measurement reminders inside MeasureRemindFirstActivity. It reads a JSON array
 * from the "AlarmJsonData" entry of the private "jiangnan" preferences and decodes each element
 * with Gson into MeasureRemindAlarmDataClass. onCreate sets up the action bar, preferences and
 * inflater, and onCreateView then parses the data and binds the adapter, so initEnv must run
 * before initRes. The add action or a row tap writes "addAlarm" (and "clickPosition" for a tap)
 * into those preferences before swapping in MeasureRemindMainFragment. A long press vibrates and
 * swaps in the delete fragment.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.MeasureRemindAlarmDataClass;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeasureRemindFirstFragment extends Fragment {
	/**
	 * Gates only the dump of the whole JSON string in parseData; the other log calls always print.
	 */
	private static final boolean DEBUG = true;
	private String TAG = MeasureRemindFirstFragment.class.getSimpleName();
	
	private MyAdapter mAdapter;
	private ListView mlistView;
	private TextView AddTextView;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	private LayoutInflater mInflater;
	private List<MeasureRemindAlarmDataClass> alarmDataList;
	private Button deleButton;
	private int delePosition;
	private MeasureRemindFirstActivity mActivity;
	
	/**
	 * The refresh handler ignores any other message code.
	 */
	private final static int MESSAGE_REFRESH_LIST = 1;

	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a MeasureRemindFirstActivity or this cast throws; mActivity is later
		// used for the title, fragment switching and the vibrator service.
		mActivity = (MeasureRemindFirstActivity) context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MeasureRemindFirstActivity) activity;
	}
	
	
	@Override
	public void onResume() {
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
		View rootView = inflater.inflate(
				R.layout.fragment_measure_remind_first, container, false);
		
		initRes(rootView);
		return rootView;
	}
	
	private void initEnv(){
		setHasOptionsMenu(true);
		// Runs from onCreate, so the fragment is already attached and getActivity() returns the
		// host.
		ActionBar bar = ((BaseActivity) getActivity()).getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle("测量提醒");
        
        // The reminder list and the flags written by the click handlers share this one preferences
        // file.
        preferences = getActivity().getSharedPreferences("jiangnan", Context.MODE_PRIVATE);
        editor = preferences.edit();
        mInflater = LayoutInflater.from(getActivity());
	}
	
	private void initRes(View view){
		mlistView = (ListView)view.findViewById(R.id.alarm_listview_first);
		
		AddTextView = (TextView)view.findViewById(R.id.add_text);
		// parseData needs AddTextView already found. It runs before mAdapter exists, but its
		// refresh message is only queued, and it is handled after initRes has set the adapter.
		parseData();
		
		mAdapter = new MyAdapter();
		mlistView.setAdapter(mAdapter);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps items from being added twice when the menu is rebuilt.
		menu.clear();
		inflater.inflate(R.menu.measure_remind_actions, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add_remind_action_settings:
			// "addAlarm" true marks a new reminder rather than an edit, and putting null for
			// "cycleWaySetPopup" removes that key from the preferences.
			editor.putBoolean("addAlarm", true);
			editor.commit();
			editor.putString("cycleWaySetPopup", null); // 切换为空
			editor.commit();
			MeasureRemindMainFragment fragment = MeasureRemindMainFragment.getInstance();
			mActivity.setFragment(fragment, "alarm_setting", true);
			return true;
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void parseData(){
		AddTextView.setVisibility(View.GONE);
		// A fresh list is built on each call. If parsing fails partway, elements decoded before
		// the failure stay in it, e.g. a three-item array with a bad third element leaves two
		// rows.
		alarmDataList = new ArrayList<MeasureRemindAlarmDataClass>();
        // 通过 key 获得对象 jsonStr
		String jsonStr = preferences.getString("AlarmJsonData", null);
        if (DEBUG) Log.d(TAG, "所有闹钟数据＝ " + jsonStr);
        // Null or "" means nothing has been saved yet, so the list stays empty and the hint below
        // is shown.
        if (TextUtils.isEmpty(jsonStr)) {
        	Log.d(TAG, "数据为空");
        }else {
        	try {
        		JSONArray array = new JSONArray(jsonStr);
        		for (int i = 0; i < array.length(); i++) {
        			JSONObject alarmJson = array.getJSONObject(i);
        			// Each JSONObject is turned back into a string so Gson can map its fields onto
        			// the model class.
        			Gson gson = new Gson();
        			MeasureRemindAlarmDataClass alarm = gson.fromJson(alarmJson.toString(), MeasureRemindAlarmDataClass.class);
        			alarmDataList.add(alarm);
				}
        		for (int i = 0; i < alarmDataList.size(); i++) {
        			Log.d(TAG, "数组列表＝" + alarmDataList.get(i).remindTime);
				}
        		mHandler.obtainMessage(MESSAGE_REFRESH_LIST).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        // Reached after both an empty string and a parse failure on the first element; both show
        // the "no reminders set" hint.
        if (alarmDataList.size() == 0) {
        	AddTextView.setVisibility(View.VISIBLE);
        	AddTextView.setText("您还未设置提醒事项～");
		}
	}

	// 刷新数据
 	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_REFRESH_LIST) {
				mAdapter.notifyDataSetChanged();
				Log.d(TAG, "列表刷新   ");
			}
		};
	};
	
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the field on every call, so a list swapped in by parseData is seen on the next
			// refresh.
			return alarmDataList.size();
		}

		@Override
		public MeasureRemindAlarmDataClass getItem(int position) {
			return alarmDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its index, which is also what the click handler stores as
			// "clickPosition".
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = convertView;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.new_alarm_list_item_first, parent, false);
				holder.remindTime = (TextView) view.findViewById(R.id.time_text);
				holder.recycleWay = (TextView) view.findViewById(R.id.recycle_tv);
				holder.reMark = (TextView) view.findViewById(R.id.time_alarm_content);
				holder.remindTime1s = (TextView) view.findViewById(R.id.time_text_s);
				view.setTag(holder);
			}else {
				holder = (ViewHolder) view.getTag();
			}
			MeasureRemindAlarmDataClass ma = alarmDataList.get(position);
			String string = ma.remindTime;
			// remindTime must contain a colon, or strs[1] does not exist and this throws. For
			// example, "08:30" puts "08" in the large view and ":30" in the small one.
			String[] strs = string.split(":");
			holder.remindTime1s.setText(":" + strs[1]);
			holder.remindTime.setText(strs[0]);
			holder.recycleWay.setText(ma.cycleWayToShow);
			holder.reMark.setText(ma.remindRemark);
			
			// A reminder that is off is drawn in grey.
			if (!ma.isOppen) {
				holder.reMark.setTextColor(getResources().getColor(R.color.hui));
				holder.recycleWay.setTextColor(getResources().getColor(R.color.hui));
				holder.remindTime.setTextColor(getResources().getColor(R.color.hui));
				holder.remindTime1s.setTextColor(getResources().getColor(R.color.hui));
			}
			
			// An enabled row is set back to black, since a recycled row may still be grey from a
			// reminder that is off.
			if (ma.isOppen) {
				holder.reMark.setTextColor(getResources().getColor(R.color.alarm_black));
				holder.recycleWay.setTextColor(getResources().getColor(R.color.alarm_black));
				holder.remindTime.setTextColor(getResources().getColor(R.color.alarm_black));
				holder.remindTime1s.setTextColor(getResources().getColor(R.color.alarm_black));
			}
			// Both listeners are re-registered on every row bind. Each call replaces the previous
			// one, so only a single pair is ever active.
			ListListener();
			return view;
		}
	}
	
	 
	/**
	 * Caches a row's four TextViews in the view tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public TextView remindTime, recycleWay, reMark, remindTime1s;
	}
	
	private void ListListener(){
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View view, int position,
					long id) {
				Log.d(TAG, "点击列表position = " + position);
				// "addAlarm" false tells the settings screen path this is an edit of the row at
				// "clickPosition".
				editor.putBoolean("addAlarm", false);
				editor.putInt("clickPosition", position); //因为position为int类型，所以此处一定为putInt
				editor.commit();
				MeasureRemindMainFragment fragment = MeasureRemindMainFragment.getInstance();
				mActivity.setFragment(fragment, "alarm_setting", true);
			}
		});
		
		mlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
				// Pattern: start at once and vibrate for 100 ms; -1 means do not repeat.
				vibrator.vibrate(new long[]{ 0, 100 }, -1);
				MeasureRemindFirstForDeleAlarmFragment fragment = MeasureRemindFirstForDeleAlarmFragment.getInstance();
				mActivity.setFragment(fragment, "alarm_setting", true);
				
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
	}
}
