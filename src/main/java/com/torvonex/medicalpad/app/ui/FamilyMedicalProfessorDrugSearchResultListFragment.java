/*
 * Reuses the recommendation list for search hits: getInstance stores the drugs under "data" and
 * the fixed heading under "illName", and onResume sets the activity title.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;

import com.torvonex.medicalpad.app.model.Drug;

import java.util.ArrayList;

/**
 * 搜索结果: the same list as the recommendation list, headed "搜索结果" instead of an illness.
 */
public class FamilyMedicalProfessorDrugSearchResultListFragment extends FamilyMedicalProfessorDrugRemommendResultListFragment {

	public static FamilyMedicalProfessorDrugSearchResultListFragment getInstance(ArrayList<Drug> dataList) {
		FamilyMedicalProfessorDrugSearchResultListFragment fragment = new FamilyMedicalProfessorDrugSearchResultListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", dataList);
		bundle.putString("illName", "搜索结果");
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after the parent's onResume, so this title replaces any the parent sets there.
		getActivity().setTitle("搜索结果");
	}
}
