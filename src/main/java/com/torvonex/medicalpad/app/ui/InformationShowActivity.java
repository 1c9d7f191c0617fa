/*
 * Shows the news detail screen by setting its layout; the collection list opens it for a result
 * with request code 1.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;

/**
 * 资讯详情
 *
 */
public class InformationShowActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_show);
	}
}
