package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;

/**
 * Hosts InformationCollectionFragment, or HelpAndFeedbackFragment when the boolean extra "help"
 * is true; both require their host to be a BaseActivity.
 */
public class InformationCollectionActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getIntent().getBooleanExtra("help", false) ? R.layout.activity_help_and_feedback : R.layout.activity_information_collection);
	}
}
