package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;

/**
 * Hosts HelpAndFeedbackFragment, which requires its host to be a BaseActivity.
 */
public class InformationCollectionActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_collection);
	}
}
