/*
 * Sets the activity_get_new_pass_word layout as its content and adds nothing beyond BaseActivity's
 * own setup.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;

public class PWBChangeMemberPassWordActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_get_new_pass_word);
  }
}
