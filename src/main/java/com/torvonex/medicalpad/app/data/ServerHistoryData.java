/*
 * Loads one member's history records for a time range from a server and turns each JSON item into
 * an E through the subclass's parseSingleData. getData runs createData, which clears the shared
 * list and result code and, given exactly two params, treats them as start and end times for an
 * authenticated GET. It then packs the list, result code and member into a reused three-slot array
 * and passes them to the data callback under the subclass's data id. The list and array are
 * reused, so a returned list is cleared and refilled by the next getData.
 */
package com.torvonex.medicalpad.app.data;

import android.content.Context;
import android.util.Log;

import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.LogUtil;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ServerHistoryData<E> extends DataFactory<ArrayList<E>> {

	private static final String TAG = "ServerHistoryData";
	private static final boolean DEBUG = true;


	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_ERROR_NO_NET = 1;
	public static final int RESULT_ERROR_SERVER_EXCEPTION = 2;
	/**
	 * Every failure other than a missing network reports this alias, whether the server gave a
	 * non-zero code, the JSON was malformed or no response came back.
	 */
	public static final int RESULT_ERROR_NORMAL = RESULT_ERROR_SERVER_EXCEPTION;
	public static final int RESULT_ERROR_UNKNOW = 4;

	protected String tag;

	private Context mContext;
	private Member member;
	private ArrayList<E> mList = new ArrayList<E>();
	private int resultCode;
	/**
	 * The slots are, in order, the record list, the result code and the member.
	 */
	private Object[] resultArray = new Object[3];

	public ServerHistoryData(Member member) {
		this(null, member);
	}
	public ServerHistoryData(Context context, Member member) {
		mContext = context;
		this.member = member;
		// init calls the abstract getDefaultDataId and getLogTag from the constructor, so subclass
		// overrides run before the subclass's own fields are initialized and must not depend on
		// them.
		init();
	}

	private void init() {
		setDataId(getDefaultDataId());
		tag = TAG + "_" + getLogTag();
	}

	@Override
	protected ArrayList<E> createData(Object... params) {
		reset();
		// With any other param count nothing is requested, and the emptied list is returned with
		// result code RESULT_ERROR_UNKNOW.
		if(params.length == 2) {
			String startTime = "", endTime = "";
			try {
				startTime = ((String)params[0]);
				endTime = ((String)params[1]);
			}catch (Exception e) {
				Log.d(tag, LogUtil.parseException(e));
			}
			return loadHistoryData(startTime, endTime);
		}
		return mList;
	}

	@Override
	public synchronized ArrayList<E> getData(Object... params) {
		createData(params);
		resultArray[0] = mList;
		resultArray[1] = resultCode;
		resultArray[2] = getMember();
		if(getDataCallback() != null) {
			getDataCallback().onDataReceive(getDataId(), resultArray);
		}
		return mList;
	}


	public Member getMember() {
		return member;
	}

	public synchronized void setMember(Member member) {
		this.member = member;
	}


	public Context getContext() {
		return mContext;
	}

	public synchronized void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Any parse failure, including a null input, yields 0 rather than an exception.
	 */
	protected long formatTime2Timestamp(String sTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy h:mm:ss aaa", Locale.US);
		long ltime = 0;
		try {
			ltime = sdf.parse(sTime).getTime();
		}catch (Exception e) {
		}
		return ltime;
	}

	private void reset() {
		mList.clear();
		resultCode = RESULT_ERROR_UNKNOW;
	}

	private ArrayList<E> loadHistoryData(String startTime, String endTime) {

		// 获取数据
		String params = "memberId=" + member.id + "&statime=" + startTime + "&endtime=" + endTime + "&count=10000";
		if(DEBUG) Log.d(tag, "params : " + params);

		String result = null;
		URL url = TF02NetUtil.createURL(getUrlString(), params);

		// Only when a Context is set is a default login runnable passed along. A
		// TokenErrorException leaves result null, so it is reported through the error branch
		// below.
		try {
			result = mContext != null ?
					TF02NetUtil.getRequestWithToken(url, null, TF02NetUtil.createDefaultLoginRunnable(mContext)) :
						TF02NetUtil.getRequestWithToken(url, null);
		} catch (TF02NetUtil.TokenErrorException e) {
			e.printStackTrace();
		}

		if(DEBUG) Log.d(tag, "result : " + result);

		// 网络错误
		if(result == null) {
			// Without a Context the network cannot be checked, so every missing response reports
			// RESULT_ERROR_NORMAL.
			if(mContext != null && !TF02NetUtil.isNetAvailable(mContext)) {
				resultCode = RESULT_ERROR_NO_NET;
			}else {
				resultCode = RESULT_ERROR_NORMAL;
			}
		}else { // 网络正常,开始解析数据
			try {
				JSONObject jsonObj = new JSONObject(result);
				String sCode = jsonObj.getString("code");
				if(sCode.equals("0")){ // 获取成功
					JSONArray jArray = jsonObj.getJSONArray("data");
					parseResult(mList, jArray);
					// Success is reported even when some items failed in parseResult, so the list
					// can be shorter than the server's array.
					resultCode = RESULT_SUCCESS;
				}else { // 获取失败, 由于服务器异常
					resultCode = RESULT_ERROR_NORMAL;
				}
			}catch (Exception e) { // 由于服务器异常
				resultCode = RESULT_ERROR_NORMAL;
			}
		}

		return mList;
	}

	private void parseResult(ArrayList<E> mDataList, JSONArray jArray) {
		// A failing item is logged and skipped, not fatal. For example, 10 items with 2 throwing
		// leave 8 in the list, and the debug lines log a fail count of 2.
		for(int i = 0; i < jArray.length(); i++) {
			try {
				JSONObject obj = jArray.getJSONObject(i);
				mDataList.add(parseSingleData(obj));
			} catch (Exception e) {
				Log.d(tag, LogUtil.parseException(e));
			}
		}
		if(DEBUG) Log.d(tag, "Parse all success ? : " + (mDataList.size() == jArray.length()));
		if(DEBUG) Log.d(tag, "Parse fail count : " + (jArray.length() - mDataList.size()));
	}

	public abstract String getLogTag();

	public abstract int getDefaultDataId();

	public abstract String getUrlString();

	public abstract E parseSingleData(JSONObject obj);

}
