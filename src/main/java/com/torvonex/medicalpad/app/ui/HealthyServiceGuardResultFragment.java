/*
 * Runs a drug-safety check. onCreateView shows the member line and conditions, then check builds a
 * JSON body from the member's sex, birthday, height and weight, each drug's name and bwm, and the
 * conditions. It posts the body on a pool thread and, back on the UI thread, hides the progress
 * bar and shows either a failure line or a conflict count with one list row per conflict. The nick
 * name at index 0 is displayed but not sent. Results are not kept, so each onCreateView sends the
 * request again.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.Drug;
import com.torvonex.medicalpad.app.model.DrugConflict;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 药卫士结果: sends the member's values, the chosen drugs and the health conditions to the server
 * and lists the drug conflicts it finds.
 */
public class HealthyServiceGuardResultFragment extends Fragment {

    private static final String PATH = "https://medical-api.example:8070/TF02/V2/drug/guard/check";

    /**
     * Written in onCreateView and read by the runnable posted to the UI thread after the request.
     */
    private TextView resultText;
    private ProgressBar progressBar;
    private ListView conflictList;

    /**
     * memberValue holds nick name, sex ("男"/"女"), birthday "yyyy-MM-dd", height (cm) and weight
     * (kg); conditions holds the checked health conditions.
     */
    public static HealthyServiceGuardResultFragment getInstance(String[] memberValue, ArrayList<Drug> drugs, String[] conditions) {
        HealthyServiceGuardResultFragment fragment = new HealthyServiceGuardResultFragment();
        Bundle args = new Bundle();
        // The three keys here are the ones onCreateView reads back.
        args.putStringArray("member", memberValue);
        args.putSerializable("drugList", drugs);
        args.putStringArray("conditions", conditions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("检测结果");
        View view = inflater.inflate(R.layout.fragment_healthy_service_guard_result, container, false);
        resultText = (TextView) view.findViewById(R.id.guard_result_text);
        progressBar = (ProgressBar) view.findViewById(R.id.guard_result_progressBar);
        conflictList = (ListView) view.findViewById(R.id.guard_result_list);
        // Expected in the order nick name, sex, birthday, height, weight.
        String[] member = getArguments().getStringArray("member");
        String[] conditions = getArguments().getStringArray("conditions");
        ((TextView) view.findViewById(R.id.guard_result_member)).setText(TextUtils.join("  ", member)
                + (conditions.length > 0 ? "\n" + TextUtils.join("、", conditions) : ""));
        // The list comes back from the Bundle as Serializable and is cast back to ArrayList<Drug>.
        check(member, (ArrayList<Drug>) getArguments().getSerializable("drugList"), conditions);
        return view;
    }

    private void check(String[] member, ArrayList<Drug> drugs, String[] conditions) {
        try {
            JSONArray drugArray = new JSONArray();
            // Each drug is sent as {name, bwm}; an empty drug list sends an empty array.
            for (Drug drug : drugs) {
                drugArray.put(new JSONObject().put("name", drug.name).put("bwm", drug.bwm));
            }
            // Reads indexes 1 to 4; a shorter member array throws here, the outer catch takes it,
            // and no request starts.
            final String body = new JSONObject().put("sex", member[1]).put("birthday", member[2])
                    .put("height", member[3]).put("weight", member[4]).put("drugs", drugArray)
                    .put("conditions", new JSONArray(conditions)).toString();
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Stays null on an exception or a code other than "0", which shows the failure
                    // line; an empty list means the server found no conflict.
                    ArrayList<String> found = null;
                    try {
                        JSONObject json = new JSONObject(TF02NetUtil.postRequestWithToken(
                                TF02NetUtil.createURL(NetUtil.server(PATH), null), body, null));
                        if ("0".equals(json.getString("code"))) {
                            JSONArray data = json.getJSONArray("data");
                            found = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                DrugConflict conflict = new Gson().fromJson(data.getJSONObject(i).toString(), DrugConflict.class);
                                // Each row reads "drugName：ruleName" with the rule's description
                                // on the next line.
                                found.add(conflict.drugName + "：" + conflict.ruleName + "\n" + conflict.ruleDesc);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final ArrayList<String> rows = found;
                    // If the fragment was detached while the request ran, getActivity is null and
                    // the result is dropped.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            if (rows == null) {
                                resultText.setText("检测失败，请检查网络后重试");
                                return;
                            }
                            // Two rows show "发现2项用药风险", and the list shows the rows in the
                            // server's order.
                            resultText.setText(rows.isEmpty() ? "未发现用药风险" : "发现" + rows.size() + "项用药风险");
                            conflictList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
