/*
 * Looks up drugs by a keyword and turns each item of the reply's data array into a Drug with Gson.
 * The work runs on the thread that calls DataFactory.getData, which also hands the list or null to
 * the callback. Subclasses reuse the parsing and only change the endpoint.
 */
package com.torvonex.medicalpad.app.data;

import com.google.gson.Gson;
import com.torvonex.medicalpad.app.model.Drug;
import com.torvonex.medicalpad.app.model.DrugIntroduction;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drugs whose name matches the keyword, each with its introduction (package insert) kept as the
 * drug's remark. The result is null when the request or the parse fails.
 */
public class DrugWithIntroductionSearchResultData extends DataFactory<ArrayList<Drug>> {

    /**
     * The endpoint this instance posts to, given through the NetUtil.server mapping;
     * DrugSearchResultData passes its own.
     */
    private final String path;

    public DrugWithIntroductionSearchResultData() {
        this("https://medical-api.example:8070/TF02/V2/drug/drugintroduction/list");
        // Only this constructor sets a data id; the protected one leaves it for the subclass's
        // user to set.
        setDataId(9437187);
    }

    protected DrugWithIntroductionSearchResultData(String path) {
        this.path = path;
    }

    @Override
    protected ArrayList<Drug> createData(Object... args) {
        try {
            // args[0] is the keyword; calling with no argument throws
            // ArrayIndexOutOfBoundsException, which is caught below and yields null.
            String body = new JSONObject().put("name", args[0]).toString();
            String result = TF02NetUtil.postRequestWithToken(TF02NetUtil.createURL(NetUtil.server(path), null), body, null);
            JSONObject json = new JSONObject(result);
            // A server code other than "0" gives null, the same result as a network or parse
            // failure.
            if (!"0".equals(json.getString("code"))) {
                return null;
            }
            JSONArray data = json.getJSONArray("data");
            ArrayList<Drug> drugs = new ArrayList<>();
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                Drug drug = gson.fromJson(item.toString(), Drug.class);
                // optJSONObject returns null when the key is missing or not an object, so such a
                // drug keeps the remark Gson gave it.
                if (item.optJSONObject("introduction") != null) {
                    drug.setRemark(gson.fromJson(item.getJSONObject("introduction").toString(), DrugIntroduction.class));
                }
                drugs.add(drug);
            }
            // An empty data array gives an empty list, not null.
            return drugs;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
