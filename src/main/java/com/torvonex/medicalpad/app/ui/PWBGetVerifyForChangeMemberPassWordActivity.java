/*
 * Shows the activity_member_password_get_verify layout and adds no logic beyond the BaseActivity
 * it extends.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;

public class PWBGetVerifyForChangeMemberPassWordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_password_get_verify);
    }
}
