/*
 * Loads blood-oxygen readings for the current member's card id from the medical_data database and
 * delivers them through the data callback, either as chart series over a span of days or as the
 * single latest reading. getData records the span in currentDays, resets the min/max bounds to -1
 * and picks a path: a positive span goes through produceSQL and dealData, which hands the cursor
 * to showData for 1, 7 or 30 days and to dataAboutYear for 360, while zero or less goes to
 * getLastBO. DataSaved repeats whichever path currentDays selects each time the helper reports a
 * save. Callers get results only through getDataCallback, since getData returns null.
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
import com.torvonex.medicalpad.app.model.BO;
import com.torvonex.medicalpad.app.util.DateUtil;
import com.torvonex.medicalpad.app.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * blood oxygen chart data
 * 
 */
public class BOChartDataNew extends DataFactory<BO> 
							implements MedicalDBHelper.OnDataSavedListener{

	private static final String TAG = "BOChartDataNew";
	
	private Context context;
	
	private BO lastBO;
	
	private MedicalDBHelper helper;
	
	/**
	 * Chart bounds in percent, where -1 means no value has been seen yet. Only getData resets
	 * them, so a DataSaved rerun starts from the bounds left by the previous run.
	 */
	private float minValue, maxValue;
	
	/**
	 * Span set by the last getData call. A value of 1 labels points by time of day, 7 and 30 label
	 * them by day, 360 labels them by month, and any other positive value yields empty series.
	 */
	public int currentDays;
	
	/**
	 * Registers with its own helper, so every save reruns the last query through DataSaved.
	 */
	public BOChartDataNew(Context c){
		this.context = c;
		helper = new MedicalDBHelper(c);
		helper.setOnDataSavedListener(this);
	}
	
	/**
	 * builds the query for the blood oxygen records of the last days;
	 * the card id is bound as the only argument
	 * @param days
	 * @return
	 */
	private String produceSQL(int days){
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		long timestamp = 0;
		// Going back days - 1 days and then setting the time to midnight makes the window include
		// today. For days = 7 it starts at 00:00 six days ago.
		c.add(Calendar.DAY_OF_YEAR, -(days - 1));
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		timestamp = c.getTimeInMillis();
		
		String sql = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Log.d(TAG, "SQL time = " + format.format(c.getTime()));	
		
		// Rows are sorted by time so that x indexes follow time and dataAboutYear can walk the
		// months in a single forward pass.
		sql = "SELECT " + "OXYGEN" + "," + "_data"
				+ " FROM " + "blood_oxygen"
				+ " WHERE " + "User_CardID" + "=?"
				+ " AND " + "_data" +">" + timestamp
				+ " ORDER BY " + "_data"; 
		return sql;
	}
	
	/**
	 * the data of blood oxygen for day or week or month
	 * @param cursor
	 * @param oxygens
	 * @param entries
	 * @param dates
	 * @param valueColor
	 */
	private void showData(Cursor cursor,
			List<Entry> oxygens, List<List<Entry>> entries, 
			List<String> dates, List<List<Integer>> valueColor){
		int index = 0;
		
		List<Integer> vc = new ArrayList<Integer>();
		while(cursor.moveToNext()){
			float oxygen = cursor.getFloat(cursor.getColumnIndex("OXYGEN"));
			long timestamp = cursor.getLong(cursor.getColumnIndex("_data"));
			
			// The stored value is a fraction that is scaled to percent here, so 0.97 becomes 97 in
			// both the bounds and the entry.
			if(minValue == -1)
				minValue = oxygen * 100;
			if(maxValue == -1){
				maxValue = oxygen * 100;
			}
			if(minValue > 100 * oxygen){
				minValue = 100 * oxygen;
			}
			if(maxValue < 100 * oxygen){
				maxValue = 100 * oxygen;
			}
			BO m = new BO();
			m.bo = oxygen;
			// Adds one color per point, in the same order as the entries, so chart index i maps to
			// color i.
			vc.add(MedicalStandard.getBOColor(m));
			
			oxygens.add(new Entry(index, 100 * oxygen));
			if(currentDays == 1){
				dates.add(new SimpleDateFormat("HH:mm").format(timestamp));
			}else{
				dates.add(new SimpleDateFormat("M/d").format(timestamp));
			}
			index++;
		}
		valueColor.add(vc);
		entries.add(oxygens);
	}
	
	private void dealData(int days){
		//get current account
		String cardid = GlobalObject.getInstance().currentMember.cardid;
		String sql = produceSQL(days);
		SQLiteDatabase database = null;
		try {
			MedicalDB db = new MedicalDB(context, "medical_data", null, 4);
			database = db.getReadableDatabase();
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(cardid)});
			Log.d(TAG, "dataCount = " + cursor.getCount());
			//root data
			List<List<Entry>> entries = new ArrayList<List<Entry>>();
			
			List<String> dates = new ArrayList<String>();
			List<List<Integer>> valueColor = new ArrayList<List<Integer>>();
			
			List<Entry> oxygens = new ArrayList<Entry>();
			// Only these four spans fill the lists. For any other span the callback still fires,
			// with empty series and bounds left at -1.
			if(currentDays == 1 || currentDays == 7 || currentDays == 30){
				showData(cursor, oxygens, entries, dates, valueColor);
			}else if(currentDays == 360){
				dataAboutYear(cursor, oxygens, entries, dates);
			}
			
			if(getDataCallback() != null){
				// The id is set again in case getLastBO switched it to 2105353 on this same
				// instance.
				if(getDataId() != 2105347)
					setDataId(2105347);
				// Receivers unpack the payload in the order entries, dates, max, min, colors. On
				// the yearly path the color list stays empty.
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
	
	/**
	 * query for the latest blood oxygen record; the card id is bound as the only argument
	 * @return
	 */
	private String getLastBOSQL(){
		String sql = "select " +
				  "" + "OXYGEN" + "," + "_data" + " " +
						"from " + "blood_oxygen" + " " +
								"where " + "User_CardID" + "=? " +
												"order by " + "_data" + " desc limit 1";
		return sql;
	}
	
	private void getLastBO(){
		String sql = getLastBOSQL();
		//get current account
		String cardid = GlobalObject.getInstance().currentMember.cardid;
		SQLiteDatabase database = null;
		try {
			MedicalDB db = new MedicalDB(context, "medical_data", null, 4);
			database = db.getReadableDatabase();
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(cardid)});
			// When this card has no row, the callback is not called at all.
			if(cursor.moveToFirst()) {
				lastBO = new BO();
				long timestamp = cursor.getLong(cursor.getColumnIndex("_data"));
				float oxygen = cursor.getFloat(cursor.getColumnIndex("OXYGEN"));
				
				lastBO.bo = oxygen;
				lastBO.timestamp = timestamp;
				
				if(getDataCallback() != null){
					if(getDataId() != 2105353)
						setDataId(2105353);
					getDataCallback().onDataReceive(getDataId(), new Object[]{lastBO});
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
	public void DataSaved() {
		// Reruns the path chosen by the last getData call so that listeners see the newly saved
		// record.
		if(currentDays > 0)
			dealData(currentDays);
		else
			getLastBO();
	}

	@Override
	protected BO createData(Object... values) {
		return null;
	}

	/**
	 * obtain recently blood oxygen
	 * @param values the number of days; a value of zero or less asks for the latest record
	 * @return
	 */
	@Override
	public BO getData(Object... values) {
		// values[0] must be an Integer. Anything else throws before any state changes.
		int days = (Integer) values[0];
		currentDays = days;
		minValue = -1;
		maxValue = -1;
		if(days > 0){
			setDataId(2105347);
			dealData(days);
		}else{
			setDataId(2105353);
			//get last blood oxygen
			getLastBO();
		}
		
		return null;
	}

	private void dataAboutYear(Cursor cursor,
			List<Entry> oxygens, List<List<Entry>> entries, 
			List<String> dates){
		int index = 0;
		SimpleDateFormat format = new SimpleDateFormat("yy/MM");
		//fetch data of year.
		for(int i = 11;i >= 0;i--){
			float sumTemp = 0;
			
			List<BO> bloodOxygens = new ArrayList<BO>();
			
			Calendar calendar = DateUtil.addTime(System.currentTimeMillis(),Calendar.MONTH,-i);
			
			long timestamp = calendar.getTimeInMillis();
			
			while(cursor.moveToNext()){
				
				long t = cursor.getLong(cursor.getColumnIndex("_data"));
				
				// A row earlier than the bucket month is skipped. A later row is stepped back so
				// that the next bucket's moveToNext reads it again.
				if(!DateUtil.isSameMonth(timestamp, t)){
					if(t < timestamp) continue;// before the first month bucket
					cursor.moveToPrevious();
					break;
				}
				
				float oxygen = cursor.getFloat(cursor.getColumnIndex("OXYGEN"));
				BO bo = new BO();
				bo.bo = oxygen;
				bo.timestamp = t;
				bloodOxygens.add(bo);
				
				sumTemp += oxygen;
			}
			
			int size = bloodOxygens.size();
			
			if(size > 0){
				float average = sumTemp / size;
				Log.d(TAG, "average = " + average);
				// Averages are rounded to whole percent, so an average of 0.964 gives 96.4, which
				// rounds to 96.
				float t = Math.round(average * 100);
				Log.d(TAG, "T average = " + t);
				
				if(maxValue == -1)
					maxValue = t;
				if(maxValue < t){
					maxValue = t;
				}
				if(minValue == -1)
					minValue = t;
				if(minValue > t){
					minValue = t;
				}
				
				oxygens.add(new Entry(index, t));
				// A month without rows adds no point, so x indexes stay consecutive. The label
				// comes from that month's first reading.
				dates.add(format.format(bloodOxygens.get(0).timestamp));
				
				index++;
			}
		}
		entries.add(oxygens);
		
	}
}
