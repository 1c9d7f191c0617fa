/*
 * Fills ServerHistoryData for the bloodraise list endpoint by supplying the URL, the parse of one
 * JSON record into a BO, the log tag and the default data id.
 */
package com.torvonex.medicalpad.app.data;

import android.content.Context;

import com.torvonex.medicalpad.app.common.NetParamsStandard;
import com.torvonex.medicalpad.app.model.BO;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.NetUtil;

import org.json.JSONObject;

public class ServerBOHistoryData extends ServerHistoryData<BO> {
    private static final String PATH = "/TF02/V2/medicaldata/bloodraise/list";
    private static final String HOST = NetUtil.server("https://api.example:8070");

    private static final String TAG = "bo";

    public ServerBOHistoryData(Member member) {
        super(member);
    }

    public ServerBOHistoryData(Context context, Member member) {
        super(context, member);
    }

    @Override
    public String getUrlString() {
        return HOST + PATH;
    }

    /**
     * A missing or non-numeric rsp02data becomes Float.NaN through optDouble, and a missing
     * meatime reaches formatTime2Timestamp as an empty string.
     */
    @Override
    public BO parseSingleData(JSONObject json) {
        BO bloodOxygen = new BO();
        bloodOxygen.bo = (float) json.optDouble("rsp02data");
        bloodOxygen.timestamp = formatTime2Timestamp(json.optString("meatime"));

        BO.State state = new BO.State();
        // A missing physicalstate reads as 0 before the boStateMap lookup.
        state.setCode(NetParamsStandard.boStateMap.getKey(json.optInt("physicalstate")));
        String moreState = "";
        // Checking isNull first keeps JSON null from becoming the text null in moreState.
        if (!json.isNull("healthrecord")) {
            moreState = json.optString("healthrecord");
        }
        state.setMoreState(moreState);

        bloodOxygen.state = state;
        return bloodOxygen;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public int getDefaultDataId() {
        return
                5242884;
    }
}
