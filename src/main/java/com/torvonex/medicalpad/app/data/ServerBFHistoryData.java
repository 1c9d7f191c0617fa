/*
 * Plugs the bodyfat list endpoint into ServerHistoryData, supplying its URL, the parse of one JSON
 * record into a BF with weight, rate fields, timestamp and state, a log tag and a default data id.
 */
package com.torvonex.medicalpad.app.data;

import android.content.Context;

import com.torvonex.medicalpad.app.common.NetParamsStandard;
import com.torvonex.medicalpad.app.model.BF;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.NetUtil;

import org.json.JSONObject;

public class ServerBFHistoryData extends ServerHistoryData<BF> {
    private static final String PATH = "/TF02/V2/medicaldata/bodyfat/list";
    private static final String HOST = NetUtil.server("https://api.example:8070");

    private static final String TAG = "bf";

    public ServerBFHistoryData(Member member) {
        super(member);
    }

    public ServerBFHistoryData(Context context, Member member) {
        super(context, member);
    }

    /**
     * HOST goes through NetUtil.server once, at class load; PATH is appended as is.
     */
    @Override
    public String getUrlString() {
        return HOST + PATH;
    }

    /**
     * optDouble gives NaN for a missing or non-numeric key, so an absent rate becomes Float.NaN,
     * not 0.
     */
    @Override
    public BF parseSingleData(JSONObject json) {
        BF bodyFat = new BF();
        bodyFat.weight = (float) json.optDouble("bfWeight");
        bodyFat.fat = (float) json.optDouble("bfFatRate");
        bodyFat.muscle = (float) json.optDouble("bfMuscleRate");
        bodyFat.water = (float) json.optDouble("bfWaterRate");
        bodyFat.timestamp = formatTime2Timestamp(json.optString("meatime"));

        BF.State state = new BF.State();
        // A missing physicalstate reads as 0 and is looked up in bfStateMap like any other code.
        state.setCode(NetParamsStandard.bfStateMap.getKey(json.optInt("physicalstate")));
        String moreState = "";
        // isNull is true for a missing key and for JSON null. Without the check, optString would
        // put the text null into moreState.
        if (!json.isNull("healthrecord")) {
            moreState = json.optString("healthrecord");
        }
        state.setMoreState(moreState);

        bodyFat.state = state;
        return bodyFat;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public int getDefaultDataId() {
        return
                5242883;
    }
}
