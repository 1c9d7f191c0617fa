/*
 * Builds the drug detail screen from a Drug argument: name and maker fill their own views, and all
 * other fields become one text block of labelled sections, with empty ones left out. The
 * introduction sections appear only when the drug's remark is a DrugIntroduction, as
 * DrugWithIntroductionSearchResultData sets it.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.Drug;
import com.torvonex.medicalpad.app.model.DrugIntroduction;

/**
 * 药品详情: the drug's name and maker, then each filled-in part of its introduction, which the
 * search keeps as the drug's remark.
 */
public class FamilyMedicalProfessorShowDrugDetailFragment extends Fragment {

    public static FamilyMedicalProfessorShowDrugDetailFragment getInstance(Drug drug) {
        FamilyMedicalProfessorShowDrugDetailFragment fragment = new FamilyMedicalProfessorShowDrugDetailFragment();
        Bundle bundle = new Bundle();
        // Stored under "drug", the key onCreateView reads back.
        bundle.putSerializable("drug", drug);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume, so the title comes back when this fragment shows again after another
        // one changed it.
        getActivity().setTitle("药品详情");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_family_medical_professor_drug_detail, container, false);
        Drug drug = (Drug) getArguments().getSerializable("drug");
        ((TextView) view.findViewById(R.id.drug_detail_name)).setText(drug.name);
        ((TextView) view.findViewById(R.id.drug_detail_manufacturer)).setText(drug.manufacturer);
        StringBuilder sb = new StringBuilder();
        append(sb, "规格", drug.spec);
        // instanceof is false for a null remark too, so a drug without an introduction shows only
        // its spec section.
        if (drug.getRemark() instanceof DrugIntroduction) {
            DrugIntroduction in = (DrugIntroduction) drug.getRemark();
            append(sb, "批准文号", in.approvalNumber);
            append(sb, "成份", in.ingredient);
            append(sb, "性状", in.xz);
            append(sb, "适应症", in.syz);
            append(sb, "用法与用量", in.yfyl);
            append(sb, "不良反应", in.blfy);
            append(sb, "禁忌", in.jj);
            append(sb, "注意事项", in.zysx);
            append(sb, "孕妇及哺乳期用药", in.ylzy);
            append(sb, "儿童用药", in.etyy);
            append(sb, "老年患者用药", in.lnyy);
            append(sb, "药物相互作用", in.ywxhzy);
            append(sb, "药物过量", in.ywgl);
            append(sb, "警告", in.warning);
            // Falls back to lifetime when yxq is null or empty; if both are empty the validity
            // section is left out.
            append(sb, "有效期", TextUtils.isEmpty(in.yxq) ? in.lifetime : in.yxq);
        }
        ((TextView) view.findViewById(R.id.drug_detail_text)).setText(sb.toString());
        return view;
    }

    /**
     * With label "规格" and value "10mg" this appends "【规格】\n10mg\n\n"; a null or empty value
     * appends nothing, so a drug with no filled fields leaves the text view empty.
     */
    private static void append(StringBuilder sb, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append("【").append(label).append("】\n").append(value).append("\n\n");
        }
    }
}
