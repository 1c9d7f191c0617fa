/*
 * Fills ServerHistoryData for the bloodpressure list endpoint. It supplies the URL, reads bpSp,
 * bpDp and bpHr plus time and state from each JSON record into a BP, and gives the log tag and
 * default data id.
 */
package com.torvonex.medicalpad.app.data;

import android.content.Context;

import com.torvonex.medicalpad.app.common.NetParamsStandard;
import com.torvonex.medicalpad.app.model.BP;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.NetUtil;

import org.json.JSONObject;

public class ServerBPHistoryData extends ServerHistoryData<BP> {
    private static final String PATH = "/TF02/V2/medicaldata/bloodpressure/list";
    private static final String HOST = NetUtil.server("https://api.example:8070");

    private static final String TAG = "bp";

    public ServerBPHistoryData(Member member) {
        super(member);
    }

    public ServerBPHistoryData(Context context, Member member) {
        super(context, member);
    }

    @Override
    public String getUrlString() {
        return HOST + PATH;
    }

    /**
     * optInt gives 0 for a missing or non-numeric bpSp, bpDp or bpHr, so absent values show up as
     * 0 rather than an error.
     */
    @Override
    public BP parseSingleData(JSONObject json) {
        BP bloodPressure = new BP();
        bloodPressure.sp = json.optInt("bpSp");
        bloodPressure.dp = json.optInt("bpDp");
        bloodPressure.hr = json.optInt("bpHr");
        bloodPressure.timestamp = formatTime2Timestamp(json.optString("meatime"));

        BP.State state = new BP.State();
        // physicalstate also defaults to 0 before the bpStateMap lookup.
        state.setCode(NetParamsStandard.bpStateMap.getKey(json.optInt("physicalstate")));
        String moreState = "";
        // A missing key or JSON null leaves moreState empty, not the text null.
        if (!json.isNull("healthrecord")) {
            moreState = json.optString("healthrecord");
        }
        state.setMoreState(moreState);

        bloodPressure.state = state;
        return bloodPressure;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public int getDefaultDataId() {
        return
                5242880;
    }
}
