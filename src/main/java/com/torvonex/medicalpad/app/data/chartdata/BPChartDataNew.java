/*
 * Loads blood-pressure readings (diastolic DP and systolic SP) for the current member's card id
 * from the medical_data database and delivers them through the data callback, either as two chart
 * series over a span of days or as the single latest reading. getData records the span, resets the
 * bounds to -1 and dispatches: a positive span goes through produceSQL and dealData, which uses
 * showData for 1, 7 or 30 days and dataAboutYear for 360, while zero or less goes to getLastBP.
 * DataSaved repeats the same path after each save that the helper reports. Results arrive only
 * through getDataCallback, because getData returns null.
 */
package com.torvonex.medicalpad.app.data.chartdata;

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
import com.torvonex.medicalpad.app.model.BP;
import com.torvonex.medicalpad.app.util.DateUtil;
import com.torvonex.medicalpad.app.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * blood pressure chart data
 * 
 */
public class BPChartDataNew extends DataFactory<BP> 
								implements MedicalDBHelper.OnDataSavedListener{

	private static final String TAG = "BPChartDataNew";
	
	private Context context;
	
	private BP lastBP;
	
	private MedicalDBHelper helper;
	
	/**
	 * The chart's y range, with -1 meaning unset. maxValue only tracks SP and minValue only tracks
	 * DP, so the range covers both series. Only getData resets them.
	 */
	private float maxValue, minValue;
	
	/**
	 * Span set by the last getData call. It chooses hour or day labels in showData, and any
	 * positive span other than 1, 7, 30 or 360 produces empty series.
	 */
	public int currentDays;
	
	/**
	 * Registers with its own helper, so every save reruns the last query through DataSaved.
	 */
	public BPChartDataNew(Context c){
		this.context = c;
		helper = new MedicalDBHelper(c);
		helper.setOnDataSavedListener(this);
	}
	
	/**
	 * builds the query for the blood pressure records of the last days;
	 * the card id is bound as the only argument
	 * @param days
	 * @return
	 */
	private String produceSQL(int days){
		long timestamp = 0;
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		
		// The window includes today. With days = 30 it starts at 00:00 twenty-nine days ago.
		c.add(Calendar.DAY_OF_YEAR, -(days - 1));
		
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		timestamp = c.getTimeInMillis();
		
		String sql = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Log.d(TAG, "SQL time = " + format.format(c.getTime()));
		// Rows are sorted by _date so that DP and SP entries share the same x index per reading
		// and the yearly walk can move forward through the cursor.
		sql = "SELECT " + "DP" + "," + "SP" + ","
				+ "_date"
				+ " FROM " + "blood_pressure"
				+ " WHERE " + "User_CardID" + "=?"
				+ " AND " + "_date" + ">" + timestamp
				+ " ORDER BY " + "_date"; 
		return sql;
	}
	
	/**
	 * the data of blood pressure for day or week or month
	 * @param cursor
	 * @param dp
	 * @param sp
	 * @param entries
	 * @param dates
	 * @param valueColor
	 */
	private void showData(Cursor cursor,
			List<Entry> dp, List<Entry> sp,
			List<List<Entry>> entries, 
			List<String> dates, List<List<Integer>> valueColor){
		
		int indexDP = 0, indexSP = 0;
		
		List<Integer> valueCDP = new ArrayList<Integer>();
		List<Integer> valueCSP = new ArrayList<Integer>();
		while(cursor.moveToNext()) {
			
			int dpI = cursor.getInt(cursor.getColumnIndex("DP"));
			int spI = cursor.getInt(cursor.getColumnIndex("SP"));
			
			// Each reading adds both a DP point and an SP point at the same index, so the two
			// series always have equal length.
			if(minValue == -1)
				minValue = dpI;
			if(minValue > dpI){
				minValue = dpI;
			}
			if(maxValue == -1)
				maxValue = spI;
			if(maxValue < spI){
				maxValue = spI;
			}
			long timestamp = cursor.getLong(cursor.getColumnIndex("_date"));
			Log.d(TAG, "time = " + new SimpleDateFormat("HH:mm").format(timestamp));
			Log.d(TAG, "dp = " + dpI);
			Log.d(TAG, "sp = " + spI);
			
			BP m = new BP();
			m.sp = spI;
			m.dp = dpI;
			// Each series gets its own color list built from MedicalStandard, keeping one color
			// per point.
			valueCDP.add(MedicalStandard.getDPColor(m));
			valueCSP.add(MedicalStandard.getSPColor(m));
			dp.add(new Entry(indexDP, dpI));
			indexDP++;
			sp.add(new Entry(indexSP, spI));
			indexSP++;
			if(currentDays == 1){
				dates.add(new SimpleDateFormat("HH:mm").format(timestamp));
			}else{
				dates.add(new SimpleDateFormat("M/d").format(timestamp));
			}
		}
		// The DP series comes first and SP second, in both the entries and the color lists.
		// Receivers rely on that pairing.
		valueColor.add(valueCDP);
		valueColor.add(valueCSP);
		entries.add(dp);
		entries.add(sp);
	}
	
	private void dealData(int days){
		// get current account
		String cardid = GlobalObject.getInstance().currentMember.cardid;
		String sql = produceSQL(days);
		SQLiteDatabase database = null;
		try {
			MedicalDB db = new MedicalDB(context, "medical_data", null, 4);
			database = db.getReadableDatabase();
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(cardid)});
			Log.d(TAG, "dataCount = " + cursor.getCount());
			List<List<Entry>> entries = new ArrayList<List<Entry>>();
			
			List<String> dates = new ArrayList<String>();
			List<List<Integer>> valueColor = new ArrayList<List<Integer>>();
			
			List<Entry> dp = new ArrayList<Entry>();
			List<Entry> sp = new ArrayList<Entry>();
			
			// For spans outside these four, the callback still fires with empty lists and bounds
			// of -1.
			if(currentDays == 1 || currentDays == 7 || currentDays == 30){
				showData(cursor, dp, sp, entries, dates, valueColor);
			}else if(currentDays == 360){
				dataAboutYear(cursor, dp, sp, entries, dates);
			}
			
			if(getDataCallback() != null){
				// The id is set again in case getLastBP switched it to 2105350 on this same
				// instance.
				if(getDataId() != 2105344)
					setDataId(2105344);
				// The payload order is entries, dates, max, min, colors. After the yearly path the
				// color list is empty.
				getDataCallback().onDataReceive(getDataId(), 
						new Object[]{entries, dates, maxValue, minValue, valueColor});
			}
				
		} catch (Exception e) {
			Log.e(TAG, LogUtil.parseException(e));
		}finally{
			if(database != null){
				database.close();
			}
		}
		
	}
	
	@Override
	public void DataSaved() {
		Log.e(TAG, "DataSaved");
		if(currentDays > 0)
			dealData(currentDays);
		else
			getLastBP();
	}
	
	/**
	 * query for the latest blood pressure record; the card id is bound as the only argument
	 * @return
	 */
	private String getLastBPSQL(){
		String sql = "SELECT " + "DP" + "," + "SP" + ","
					+ "_date"
						+ " FROM " + "blood_pressure" + " WHERE " + "User_CardID" + " = ?"
								+ " ORDER BY " + "_date" + " DESC LIMIT 1";
		return sql;
	}
	
	private void getLastBP(){
		String sql = getLastBPSQL();
		//get current account
		String cardid = GlobalObject.getInstance().currentMember.cardid;
		SQLiteDatabase database = null;
		try {
			MedicalDB db = new MedicalDB(context, "medical_data", null, 4);
			database = db.getReadableDatabase();
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(cardid)});
			// When no row exists for this card, no callback is made.
			if(cursor.moveToFirst()) {
				lastBP = new BP();
				long timestamp = cursor.getLong(cursor.getColumnIndex("_date"));
				int dp = cursor.getInt(cursor.getColumnIndex("DP"));
				int sp = cursor.getInt(cursor.getColumnIndex("SP"));
				
				lastBP.dp = dp;
				lastBP.sp = sp;
				lastBP.timestamp = timestamp;
				
				if(getDataCallback() != null){
					if(getDataId() != 2105350)
						setDataId(2105350);
					getDataCallback().onDataReceive(getDataId(), new Object[]{lastBP});
				}
			}
		} catch (Exception e) {
			Log.e(TAG, LogUtil.parseException(e));
		}finally{
			if(database != null)
				database.close();
		}
		
	}

	@Override
	protected BP createData(Object... values) {
		return null;
	}

	@Override
	public BP getData(Object... values) {
		// values[0] must be an Integer. Zero or a negative number asks for the latest reading
		// instead of a series.
		int days = (Integer) values[0];
		currentDays = days;
		minValue = -1;
		maxValue = -1;
		if(days > 0){
			setDataId(2105344);
			dealData(days);
		}else{
			setDataId(2105350);
			getLastBP();
		}
		
		return null;
	}
	
	
	private void dataAboutYear(Cursor cursor, List<Entry> dp, List<Entry> sp,
			List<List<Entry>> entries, List<String> dates){
		
		int indexDP = 0, indexSP = 0;
		
		SimpleDateFormat format = new SimpleDateFormat("yy/MM");
		// Twelve month buckets, oldest first, consume one shared cursor in order, so each row is
		// read for at most one bucket.
		for(int i = 11;i >= 0;i--){
			
			List<BP> bloodPressures = new ArrayList<BP>();
			
			Calendar calendar = DateUtil.addTime(System.currentTimeMillis(),Calendar.MONTH,-i);
			
			long timestamp = calendar.getTimeInMillis();
			
			float sumDP = 0, sumSP = 0;
			while(cursor.moveToNext()){
				
				long t = cursor.getLong(cursor.getColumnIndex("_date"));
				
				// Rows earlier than the bucket month are skipped. A later row is pushed back so
				// the next bucket picks it up.
				if(!DateUtil.isSameMonth(timestamp, t)){
					if(t < timestamp) continue;// before the first month bucket
					cursor.moveToPrevious();
					break;
				}
				int dpI = cursor.getInt(cursor.getColumnIndex("DP"));
				int spI = cursor.getInt(cursor.getColumnIndex("SP"));
				BP bp = new BP();
				bp.dp = dpI;
				bp.sp = dpI;
				bp.timestamp = t;
				bloodPressures.add(bp);
				sumDP += dpI;
				sumSP += spI;
			}
			
			int size = bloodPressures.size();
			
			if(size > 0){
				
				// Monthly averages are not rounded, so readings of 120 and 125 give 122.5.
				float avgDP = sumDP / bloodPressures.size();
				float avgSP = sumSP / bloodPressures.size();
				
				if(maxValue == -1)
					maxValue = avgSP;
				if(maxValue < avgSP){
					maxValue = avgSP;
				}
				if(minValue == -1)
					minValue = avgDP;
				if(minValue > avgDP){
					minValue = avgDP;
				}
				
				dp.add(new Entry(indexDP, avgDP));
				sp.add(new Entry(indexSP, avgSP));
				
				// Empty months add no point and no label, so dates and both series stay aligned.
				// Each label is the month of that bucket's first reading.
				dates.add(format.format(bloodPressures.get(0).timestamp));
				indexDP++;
				indexSP++;
			}
			
		}
		entries.add(dp);
		entries.add(sp);
	}
}
