/*
 * Renders one stored measurement passed as a Serializable BaseModel. The time is shown for every
 * model; an instanceof chain then picks BP, BS, BO, BF or ECG to format the value, state and
 * report, and only the ECG branch fills and reveals the wave chart. Reports come from
 * MedicalStandard as int codes that reportText turns into string resources, judged against
 * GlobalObject's currentMember at view creation. A model of any other kind shows only its time.
 * This uses the platform android.app.Fragment, not the support one.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.common.MedicalStandard;
import com.torvonex.medicalpad.app.model.BF;
import com.torvonex.medicalpad.app.model.BO;
import com.torvonex.medicalpad.app.model.BP;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.model.BaseModel;
import com.torvonex.medicalpad.app.model.ECG;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.view.ECGLineChart;

import java.util.ArrayList;
import java.util.List;

/**
 * One stored reading: value, time, the measuring state and the report against MedicalStandard.
 * An ECG reading also shows its wave.
 */
public class HealthDetailDataFragment extends Fragment {

    /**
     * Argument key shared by newInstance and onCreateView.
     */
    private static final String MODEL = "model";

    public static HealthDetailDataFragment newInstance(BaseModel model) {
        HealthDetailDataFragment fragment = new HealthDetailDataFragment();
        Bundle args = new Bundle();
        args.putSerializable(MODEL, model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_health_detail_data, container, false);
        TextView value = (TextView) root.findViewById(R.id.detail_value);
        TextView time = (TextView) root.findViewById(R.id.detail_time);
        TextView state = (TextView) root.findViewById(R.id.detail_state);
        TextView report = (TextView) root.findViewById(R.id.detail_report);
        ECGLineChart ecgChart = (ECGLineChart) root.findViewById(R.id.detail_ecg);

        // currentMember is read when the view is built, so a view recreated after the member
        // changed judges the reading against the new member.
        BaseModel model = (BaseModel) getArguments().getSerializable(MODEL);
        Member member = GlobalObject.getInstance().currentMember;
        time.setText(model.getStringTime());
        if (model instanceof BP) {
            BP bp = (BP) model;
            // sp 120, dp 80 and hr 72 give "120/80mmHg  72BPM".
            value.setText(bp.sp + "/" + bp.dp + "mmHg  " + bp.hr + "BPM");
            // Blood pressure uses getSurveyReportNew while every other kind uses getSurveyReport.
            report.setText(reportText(MedicalStandard.getSurveyReportNew(bp, member)));
            // With a null state the state view keeps its layout text; otherwise it shows the
            // description for the state's own code followed by its extra text.
            if (bp.state != null) {
                state.setText(bp.state.getDescribe(bp.state.getCode()) + " " + bp.state.getMoreState());
            }
        } else if (model instanceof BS) {
            BS bs = (BS) model;
            // One decimal in the default locale: 5.64 shows as "5.6mmol/L", and some locales print
            // a comma instead of a point.
            value.setText(String.format("%.1f", bs.bs) + "mmol/L");
            report.setText(reportText(MedicalStandard.getSurveyReport(bs, member)));
            if (bs.state != null) {
                state.setText(bs.state.getDescribe(bs.state.getCode()) + " " + bs.state.getMoreState());
            }
        } else if (model instanceof BO) {
            BO bo = (BO) model;
            // Oxygen is stored as a fraction: 0.96 becomes 96 and shows as "96%".
            value.setText(String.format("%.0f", bo.bo * 100) + "%");
            report.setText(reportText(MedicalStandard.getSurveyReport(bo, member)));
            if (bo.state != null) {
                state.setText(bo.state.getDescribe(bo.state.getCode()) + " " + bo.state.getMoreState());
            }
        } else if (model instanceof BF) {
            BF bf = (BF) model;
            // fat 0.25 and weight 62 give "25.0%  62.0kg".
            value.setText(String.format("%.1f", bf.fat * 100) + "%  " + String.format("%.1f", bf.weight) + "kg");
            // Two reports joined by " / ": body fat first, then weight.
            report.setText(reportText(MedicalStandard.getSurveyReport(bf, member)) + " / "
                    + reportText(MedicalStandard.getWeightSurveyReport(bf, member)));
            if (bf.state != null) {
                state.setText(bf.state.getDescribe(bf.state.getCode()) + " " + bf.state.getMoreState());
            }
        } else if (model instanceof ECG) {
            ECG ecg = (ECG) model;
            value.setText(ecg.hr + "BPM");
            report.setText(reportText(MedicalStandard.getSurveyReport(ecg, member)));
            if (ecg.state != null) {
                state.setText(ecg.state.getDescribe(ecg.state.getCode()) + " " + ecg.state.getMoreState());
            }
            List<Float> wave = new ArrayList<>();
            // Each Integer sample is unboxed and widened to float, the type the chart takes.
            for (Integer sample : ecg.getEcgGraphRawList()) {
                wave.add((float) sample);
            }
            ecgChart.setData(wave);
            // Made visible only here, so every other kind leaves the chart as the layout declares
            // it.
            ecgChart.setVisibility(View.VISIBLE);
        }
        return root;
    }

    /**
     * Any code other than NORMAL, WARNING and ERROR, unknown ones included, shows the no-measure
     * text.
     */
    private String reportText(int result) {
        switch (result) {
            case MedicalStandard.NORMAL:
                return getString(R.string.detail_normal);
            case MedicalStandard.WARNING:
                return getString(R.string.detail_warning);
            case MedicalStandard.ERROR:
                return getString(R.string.detail_error);
            default:
                return getString(R.string.detail_no_measure);
        }
    }
}
