/*
 * Fills ServerHistoryData for the heartrate list endpoint, parsing each JSON record into an ECG
 * with a value, timestamp, graph link, lead count and state.
 */
package com.torvonex.medicalpad.app.data;

import android.content.Context;

import com.torvonex.medicalpad.app.common.NetParamsStandard;
import com.torvonex.medicalpad.app.model.ECG;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.NetUtil;

import org.json.JSONObject;

public class ServerECGHistoryData extends ServerHistoryData<ECG> {
	private static final String PATH = "/TF02/V2/medicaldata/heartrate/list";
	private static final String HOST = NetUtil.server("https://api.example:8070");
	
	private static final String TAG = "ecg";
	
	public ServerECGHistoryData(Member member) {
		super(member);
	}
	
	public ServerECGHistoryData(Context context, Member member) {
		super(context, member);
	}
	
	@Override
	public String getUrlString() {
		return HOST + PATH;
	}
	
	/**
	 * hr, lead and the state code default to 0 when their keys are missing. graphUrl defaults to
	 * an empty string and is read from the eegdata key.
	 */
	@Override
	public ECG parseSingleData(JSONObject json) {
		ECG ecg = new ECG();
		ecg.hr = json.optInt("ecgdata");
		ecg.timestamp = formatTime2Timestamp(json.optString("meatime"));
		ecg.graphUrl = json.optString("eegdata");
		ecg.lead = json.optInt("numberturns");

		ECG.State state = new ECG.State();
		state.setCode(NetParamsStandard.ecgStateMap.getKey(json.optInt("physicalstate")));
		String moreState = "";
		// The isNull check keeps a JSON null healthrecord from becoming the text null.
		if (!json.isNull("healthrecord")) {
			moreState = json.optString("healthrecord");
		}
		state.setMoreState(moreState);
		
		ecg.state = state;
		return ecg;
	}

	@Override
	public String getLogTag() {
		return TAG;
	}

	@Override
	public int getDefaultDataId() {
		return
				5242882;
	}
}
