/*
 * Wraps a NumberPicker and a unit label in a bottom popup. Callers set range, start and unit with
 * setRanggeAndUnit, then call showPopup. Confirm passes the picker's current value to the
 * listener, and every button tap, confirm or cancel, closes the window. mPopupWindow is public, so
 * callers can also reach the window directly.
 */
package com.torvonex.medicalpad.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;

/**
 * 底部弹出的数字选择框: a whole number between min and max with its unit; 确定 reports the number.
 */
public class NumberPickerPopupWindow implements View.OnClickListener {
    public PopupWindow mPopupWindow;
    private Context mContext;
    private NumberPicker numberPicker;
    private TextView unitText;

    private NumberPickerOnClickListener numberPickerOnClickListener;

    public NumberPickerPopupWindow(Context mContext) {
        this.mContext = mContext;
        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.BottomToRight);
        mPopupWindow.setContentView(initViews());
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private View initViews() {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_number_picker, null);
        numberPicker = (NumberPicker) popupView.findViewById(R.id.number_picker);
        // Blocking descendant focus keeps the picker's text field from taking focus, so no
        // keyboard opens and the value changes only by scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        unitText = (TextView) popupView.findViewById(R.id.number_picker_unit);
        popupView.findViewById(R.id.number_picker_cancel).setOnClickListener(this);
        popupView.findViewById(R.id.number_picker_confirm).setOnClickListener(this);
        return popupView;
    }

    /**
     * The picker offers min..max without wrapping round and starts at start (kept inside the
     * range).
     */
    public void setRanggeAndUnit(int min, int max, int start, String unit) {
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        // Wrapping is turned off after min and max are set, since changing the range can reset it.
        numberPicker.setWrapSelectorWheel(false);
        // A start outside the range is clamped to the nearest bound; min 1, max 10 and start 15
        // shows 10.
        numberPicker.setValue(start);
        unitText.setText(unit);
    }

    @Override
    public void onClick(View view) {
        // Only confirm with a listener set reports a value. Cancel, or a missing listener, just
        // closes the window.
        if (view.getId() == R.id.number_picker_confirm && numberPickerOnClickListener != null) {
            numberPickerOnClickListener.obtainMessage(numberPicker.getValue());
        }
        mPopupWindow.dismiss();
    }

    public void setOnNumberPickerPopupListener(NumberPickerOnClickListener numberPickerOnClickListener) {
        this.numberPickerOnClickListener = numberPickerOnClickListener;
    }

    /**
     * 在屏幕底部显示
     */
    public void showPopup(View view) {
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public interface NumberPickerOnClickListener {
        void obtainMessage(int number);
    }
}
