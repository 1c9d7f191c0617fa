package com.torvonex.medicalpad.app.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.NumberPicker;

import com.torvonex.medicalpad.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerPopupWindowTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void numberPickerOffersTheRangeAndConfirmSendsTheValue() {
        final int[] got = {-1};
        NumberPickerPopupWindow popup = new NumberPickerPopupWindow(activity);
        popup.setRanggeAndUnit(0, 230, 175, "cm");
        popup.showPopup(activity.getWindow().getDecorView());
        popup.setOnNumberPickerPopupListener(new NumberPickerPopupWindow.NumberPickerOnClickListener() {
            @Override
            public void obtainMessage(int number) {
                got[0] = number;
            }
        });
        NumberPicker picker = (NumberPicker) popup.mPopupWindow.getContentView().findViewById(R.id.number_picker);
        assertEquals(0, picker.getMinValue());
        assertEquals(230, picker.getMaxValue());
        picker.setValue(300);
        assertEquals(230, picker.getValue());
        picker.setValue(180);
        popup.mPopupWindow.getContentView().findViewById(R.id.number_picker_confirm).performClick();
        assertEquals(180, got[0]);
    }
}
