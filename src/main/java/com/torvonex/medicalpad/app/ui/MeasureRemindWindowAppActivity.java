/*
 * Activity whose only behavior is to display the activity_measure_remind_window1 layout; it has no
 * state.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.torvonex.medicalpad.app.R;

public class MeasureRemindWindowAppActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_measure_remind_window1);
  }
}
