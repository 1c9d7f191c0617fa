package com.torvonex.medicalpad.app.data;

import android.content.Context;

import com.torvonex.medicalpad.app.common.NetParamsStandard;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.NetUtil;

import org.json.JSONObject;

/**
 * Blood-sugar history from the server; each JSON record becomes one BS.
 */
public class ServerBSHistoryData extends ServerHistoryData<BS> {
    private static final String PATH = "/TF02/V2/medicaldata/bloodsugar/list";
    private static final String HOST = NetUtil.server("https://api.example:8070");

    private static final String TAG = "bs";

    public ServerBSHistoryData(Member member) {
        super(member);
    }

    public ServerBSHistoryData(Context context, Member member) {
        super(context, member);
    }

    @Override
    public String getUrlString() {
        return HOST + PATH;
    }

    @Override
    public BS parseSingleData(JSONObject json) {
        BS bloodSugar = new BS();
        // A missing or non-numeric gludata arrives as Float.NaN.
        bloodSugar.bs = (float) json.optDouble("gludata");
        bloodSugar.timestamp = formatTime2Timestamp(json.optString("meatime"));

        BS.State state = new BS.State();
        // A missing physicalstate reads as 0 before the reverse lookup.
        state.setCode(NetParamsStandard.bsStateMap.getKey(json.optInt("physicalstate")));
        String moreState = "";
        // A missing or JSON-null healthrecord leaves an empty string instead of the text "null".
        if (!json.isNull("healthrecord")) {
            moreState = json.optString("healthrecord");
        }
        state.setMoreState(moreState);

        bloodSugar.state = state;
        return bloodSugar;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public int getDefaultDataId() {
        return
                5242881;
    }
}
