/*
 * Shows a list of recommended drugs for one illness and opens a detail screen when a drug is
 * tapped. The factory puts the drug list and illness name into the fragment's arguments, and
 * initRes reads them back when the view is built to fill the adapter and the header text. Item
 * taps arrive through the adapter's listener and are forwarded to the host activity, which swaps
 * in the detail fragment. The host must be a HealthyServiceHomeMedicalActivity, which also
 * receives the screen title on every resume.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.Drug;
import com.torvonex.medicalpad.app.view.RecyclerViewDivider;
import com.torvonex.medicalpad.app.view.adapter.FamilyMedicalProfessorSearchResultRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FamilyMedicalProfessorDrugRemommendResultListFragment extends Fragment implements
		View.OnClickListener, FamilyMedicalProfessorSearchResultRecyclerViewAdapter.OnItemClickListener {

	private RecyclerView mRecyclerView;
	private TextView mTitle;
	private FamilyMedicalProfessorSearchResultRecyclerViewAdapter mAdapter;
	private ArrayList<Drug> mDataList;

	/**
	 * Host activity, set in onAttach and used for the title and for switching to the detail
	 * fragment.
	 */
	private HealthyServiceHomeMedicalActivity mActivity;

	private static final String TAG = "FamilyMedicalProfessorDrugRemommendResultListFragment";
	private static final boolean DEBUG = true;

	/**
	 * Always attaches an empty Bundle, so the two-argument factory can write straight into
	 * getArguments(); a fragment built by this method alone shows an empty list.
	 */
	public static FamilyMedicalProfessorDrugRemommendResultListFragment getInstance() {
		FamilyMedicalProfessorDrugRemommendResultListFragment fragment = new FamilyMedicalProfessorDrugRemommendResultListFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	public static FamilyMedicalProfessorDrugRemommendResultListFragment getInstance(
			ArrayList<Drug> dataList, String illName) {
		FamilyMedicalProfessorDrugRemommendResultListFragment fragment = getInstance();
		// The list is stored as a Serializable under "data" and the name under "illName"; initRes
		// reads back exactly these keys.
		fragment.getArguments().putSerializable("data", dataList);
		fragment.getArguments().putString("illName", illName);
		return fragment;
	}

	/**
	 * Both overloads store the same host; attaching to any other activity type throws
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (HealthyServiceHomeMedicalActivity) activity;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (HealthyServiceHomeMedicalActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_family_medical_professor_search_result,
				container, false);

		initRes(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applied on every resume, not just the first, so the title is set again each time this
		// fragment becomes active.
		mActivity.setTitle("药推荐");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	private void initRes(View rootView) {
		mRecyclerView = (RecyclerView) rootView
				.findViewById(R.id.family_medical_professor_search_result_list);
		mTitle = (TextView) rootView
				.findViewById(R.id.family_medical_professor_search_result_count);

		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.addItemDecoration(new RecyclerViewDivider(getActivity(),
				0));
		mRecyclerView.setHasFixedSize(true);
		mAdapter = new FamilyMedicalProfessorSearchResultRecyclerViewAdapter(
				getActivity());
		mAdapter.setOnItemClickListener(this);
		mRecyclerView.setAdapter(mAdapter);

		Serializable serializable = getArguments().getSerializable("data");
		String illName = getArguments().getString("illName");

		// With no list in the arguments the adapter stays empty and the header keeps its layout
		// text. For three drugs and illName "X", the header reads "X", a tab, then the count
		// string formatted with 3.
		if (serializable != null) {
			mAdapter.setData((List<Drug>) serializable, true);
			mTitle.setText(illName
					+ "\t"
					+ getString(R.string.kuaima_yaoshi_drug_remommend_count,
							((List<Drug>) serializable).size()));
		}
	}

	@Override
	public void onItemClick(int position, View view) {
		// The position indexes the adapter's data, which is the list passed in through the
		// arguments.
		Drug drug = mAdapter.getItem(position);
		if (DEBUG)
			Log.d(TAG, "药推荐点击列表药品制造商" + drug.manufacturer);
		// Asks the host to show the detail fragment for the tapped drug under the tag
		// "introduction_detail"; the boolean flag is handled by the host activity.
		mActivity.setFragment(
				FamilyMedicalProfessorShowDrugDetailFragment.getInstance(drug),
				"introduction_detail", true);
	}

}
