/*
 * Loads ECG heart-rate readings for the current member from the local SQLite database and delivers
 * them through the data callback instead of returning them. getData stores the day count and
 * resets the shared bounds. It then runs either the range path through dealData or the
 * newest-reading path through getLastECG, and DataSaved repeats that choice. For 1, 7 or 30 days
 * all rates form one series, each point coloured by MedicalStandard.getHRColor from an ECG built
 * with the row's lead. For 360 days the rates become monthly averages, and maxValue and minValue,
 * -1 when unset, track the plotted range.
 */
package com.torvonex.medicalpad.app.data.chartdata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrerex.chart.data.Entry;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.common.MedicalStandard;
import com.torvonex.medicalpad.app.data.DataFactory;
import com.torvonex.medicalpad.app.data.db.MedicalDB;
import com.torvonex.medicalpad.app.data.db.MedicalDBHelper;
import com.torvonex.medicalpad.app.model.ECG;
import com.torvonex.medicalpad.app.util.DateUtil;
import com.torvonex.medicalpad.app.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ECGChartDataNew extends DataFactory<List<Map<String, String>>> implements MedicalDBHelper.OnDataSavedListener {

	private static final String TAG = "ECGChartDataNew";

	private Context context;
	private MedicalDBHelper helper;
	/**
	 * Day count from the last getData; it picks the label format and is reused by DataSaved.
	 */
	public int currentDays;
	private ECG lastECG;
	/**
	 * Bounds of the plotted rates or averages for the current load, -1 until the first value.
	 */
	private float maxValue;
	private float minValue;

	public ECGChartDataNew(Context context) {
		this.context = context;
		helper = new MedicalDBHelper(context);
		helper.setOnDataSavedListener(this);

	}

	@Override
	protected List<Map<String, String>> createData(Object... objs) {
		return null;
	}

	@Override
	public List<Map<String, String>> getData(Object... objs) {
		// The argument must be a boxed Integer or this throws; null is always returned.
		currentDays = (int) objs[0];
		maxValue = minValue = -1;
		if (currentDays > 0) {
			setDataId(2105346);
			dealData(currentDays);
		}else {
			setDataId(2105352);
			getLastECG();
		}
		return null;
	}

	/**
	 * Runs the range query and sends valueList, xDatas, maxValue, minValue and colorIntList to the
	 * callback. The three short ranges share showData, and 360 uses dataAboutYear, which adds no
	 * colours. Other positive counts send empty lists. On an exception it logs and sends nothing,
	 * and the database is always closed.
	 */
	private void dealData(int days) {
		String sql = produceSQL(days);
		SQLiteDatabase db = null;
		try {
			MedicalDB helper = new MedicalDB(context, "medical_data", null, 4);
			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, null);
			Log.d(TAG, "dataCount = " + cursor.getCount());
			List<Entry> valueSubList = new ArrayList<>();
			List<List<Entry>> valueList = new ArrayList<>();
			List<String> xDatas = new ArrayList<>();
			List<List<Integer>> colorIntList=new ArrayList<>();
			Log.e(TAG, "count : " + cursor.getCount());
			switch (days) {
				case 1:
					showData(cursor, valueSubList, valueList, xDatas, colorIntList);
					break;
				case 7:
					showData(cursor, valueSubList, valueList, xDatas, colorIntList);
					break;
				case 30:
					showData(cursor, valueSubList, valueList, xDatas, colorIntList);
					break;
				case 360:
					dataAboutYear(cursor, valueSubList, valueList, xDatas);
					break;
			}
			if (getDataCallback() != null) {
				// Makes the callback see the range id whatever id was set before.
				if (getDataId() != 2105346){
					setDataId(2105346);
				}
				getDataCallback().onDataReceive(getDataId(), new Object[]{valueList, xDatas,maxValue, minValue,colorIntList});
			}
		} catch (Exception x) {
			Log.e(TAG, LogUtil.parseException(x));
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	// selects the current member's records from the start of the day (day - 1) days ago onwards
	private String produceSQL(int day) {
		// Quotes are doubled so the card id stays inside the SQL string literal.
		String cardID = String.valueOf(GlobalObject.getInstance().currentMember.cardid).replace("'", "''");
		Calendar time = Calendar.getInstance();
		time.setTime(new Date());
		time.add(Calendar.DAY_OF_YEAR, -(day - 1));
		time.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		long startTime = time.getTimeInMillis();
		Log.d(TAG, "SQL time = " + new SimpleDateFormat("yyyy-MM-dd").format(time.getTime()));
		// lead is selected so that each point's colour can take it into account.
		String sql = "SELECT " + "HR,_date,lead" + " FROM ECG WHERE User_CardID='" + cardID
				+ "' AND _date>" + startTime + " ORDER BY _date";

		return sql;
	}

	@SuppressLint("SimpleDateFormat")
	private void showData(Cursor cursor, List<Entry> valueSubList, List<List<Entry>> valueList, List<String> xDatas, List<List<Integer>> colorIntList) {
		int j = 0;
		List<Integer> colorIntSubList=new ArrayList<>();
		while (cursor.moveToNext()) {
			int rateValue = cursor.getInt(cursor.getColumnIndex("HR"));
			long timeDate = cursor.getLong(cursor.getColumnIndex("_date"));
			int lead = cursor.getInt(cursor.getColumnIndex("lead"));

			// Both bounds start from the first rate, since getData resets them together.
			if (minValue == -1 && maxValue == -1) {
				minValue = rateValue;
				maxValue = rateValue;
			}
			if (maxValue < rateValue) {
				maxValue = rateValue;
			}
			if (minValue > rateValue) {
				minValue = rateValue;
			}

			Entry entry = new Entry(j, rateValue);
			j++;
			// The ECG is built with the row's lead before hr is set, and the colour is read from
			// that object.
			ECG ecg=new ECG(lead);
			ecg.hr=rateValue;
			colorIntSubList.add(MedicalStandard.getHRColor(ecg));
			valueSubList.add(entry);
			Log.e(TAG,"rate : "+rateValue);
			if (currentDays == 1) {
				xDatas.add(new SimpleDateFormat("HH:mm").format(timeDate));
			} else {
				xDatas.add(new SimpleDateFormat("M/d").format(timeDate));
			}
		}
		colorIntList.add(colorIntSubList);
		valueList.add(valueSubList);
	}

	@Override
	public void DataSaved() {
		// Reloads with the last day count without resetting min and max, or the newest reading
		// for zero or less.
		if (currentDays > 0) {
			dealData(currentDays);
		} else {
			getLastECG();
		}
	}

	private String getLastECGSQL() {
		String cardID = String.valueOf(GlobalObject.getInstance().currentMember.cardid).replace("'", "''");
		// Newest reading only, without lead, so lastECG uses the no-argument ECG constructor.
		String sql="SELECT HR,_date FROM ECG WHERE User_CardID='" + cardID+"' ORDER BY _date DESC LIMIT 1";

		return sql;
	}

	/**
	 * Sends only lastECG, and only when a row exists; with no rows the callback is not called.
	 */
	private void getLastECG(){
		String sql = getLastECGSQL();
		SQLiteDatabase db = null;
		try {
			MedicalDB helper = new MedicalDB(context, "medical_data", null, 4);
			db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()){
				lastECG=new ECG();
				long date = cursor.getLong(cursor.getColumnIndex("_date"));
				int hr = cursor.getInt(cursor.getColumnIndex("HR"));
				lastECG.hr=hr;
				lastECG.timestamp=date;
				if (getDataCallback()!=null){
					if (getDataId() != 2105352) {
						setDataId(2105352);
					}
					getDataCallback().onDataReceive(getDataId(),new Object[]{lastECG});
				}
			}
		}catch (Exception x) {
			Log.e(TAG, LogUtil.parseException(x));
		} finally {
			if (db!=null){
				db.close();
			}
		}

	}

	@SuppressLint("SimpleDateFormat")
	private void dataAboutYear(Cursor cursor, List<Entry> entries, List<List<Entry>> entryLists, List<String> labels) {
		SimpleDateFormat format = new SimpleDateFormat("yy/MM");
		int j = 0;
		for (int i = 11; i >= 0; i--) {
			float sum = 0;
			List<ECG> ecgs = new ArrayList<>();
			Calendar month = DateUtil.addTime(System.currentTimeMillis(), Calendar.MONTH, -i);
			long startTime = month.getTimeInMillis();
			while (cursor.moveToNext()) {
				long timeData = cursor.getLong(cursor.getColumnIndex("_date"));
				if (!DateUtil.isSameMonth(startTime, timeData)) {
					if (timeData < startTime) continue;// before the first month bucket
					cursor.moveToPrevious();
					break;
				}else {
					int hrValue = cursor.getInt(cursor.getColumnIndex("HR"));
					ECG ecg=new ECG();
					ecg.hr=hrValue;
					ecg.timestamp=timeData;
					ecgs.add(ecg);
					// Integer rates are summed as a float, so 70 and 75 average to 72.5, not 72.
					sum += hrValue;
				}

			}
			int length = ecgs.size();
			if (length > 0) {
				float avgHR = sum / length;
				if (maxValue == -1) {
					maxValue = avgHR;
				}
				if (maxValue < avgHR) {
					maxValue = avgHR;
				}
				if (minValue == -1) {
					minValue = avgHR;
				}
				if (minValue > avgHR) {
					minValue = avgHR;
				}
				Entry entry = new Entry(j, avgHR);
				entries.add(entry);
				// The label is the first reading's month in yy/MM form.
				labels.add(format.format(ecgs.get(0).timestamp));
				j++;
			}
		}
		entryLists.add(entries);

	}

}
