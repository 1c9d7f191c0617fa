/*
 * Builds a bottom popup from a layout, ticks week check boxes from a saved comma list, and turns a
 * tap on one of three buttons into a code and text for a single listener. The listener must be set
 * before taps count; without it onClick returns at once. onClick never dismisses the window, so
 * the caller closes it through dismiss.
 */
package com.torvonex.medicalpad.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.torvonex.medicalpad.app.R;

/**
 * 底部弹出的重复周期选择框. 每天 reports 8 and 只响一次 reports 9. 确定 reports 7 with the checked
 * weekdays as a decimal bitmask: bit 0 is 周一 ... bit 6 is 周日, the form parseRepeat of
 * MeasureRemindMainFragment reads. The days stored in prefs jiangnan "cycleWaySetPopup" ("1,3"
 * for 周一,周三) start checked.
 */
public class MeasureSelectRemindCyclePopup implements View.OnClickListener {
    /**
     * Index i of this array matches weekBoxes[i] and bit i of the reported mask, so the ids must
     * stay in 周一-to-周日 order.
     */
    private static final int[] WEEK_IDS = {R.id.cycle_week_1, R.id.cycle_week_2, R.id.cycle_week_3,
            R.id.cycle_week_4, R.id.cycle_week_5, R.id.cycle_week_6, R.id.cycle_week_7};

    private PopupWindow mPopupWindow;
    private Context mContext;
    private CheckBox[] weekBoxes = new CheckBox[7];

    private SelectRemindCyclePopupOnClickListener selectRemindCyclePopupOnClickListener;

    public MeasureSelectRemindCyclePopup(Context mContext) {
        this.mContext = mContext;
        mPopupWindow = new PopupWindow(mContext);
        // A background drawable is what lets a tap outside or the back key close this focusable
        // popup on older Android versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.BottomToRight);
        // initViews runs here, so weekBoxes is filled before any click can arrive.
        mPopupWindow.setContentView(initViews());
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private View initViews() {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_select_remind_cycle, null);
        for (int i = 0; i < 7; i++) {
            weekBoxes[i] = (CheckBox) popupView.findViewById(WEEK_IDS[i]);
        }
        String cycleWay = mContext.getSharedPreferences("jiangnan", Context.MODE_PRIVATE)
                .getString("cycleWaySetPopup", null);
        if (cycleWay != null) {
            // Only entries that are exactly one digit from 1 to 7 tick a box. For example,
            // "1,3,9,x" ticks 周一 and 周三, and " 3" with a space fails the match.
            for (String day : cycleWay.split(",")) {
                if (day.matches("[1-7]")) {
                    weekBoxes[Integer.parseInt(day) - 1].setChecked(true);
                }
            }
        }
        popupView.findViewById(R.id.cycle_custom_confirm).setOnClickListener(this);
        popupView.findViewById(R.id.cycle_every_day).setOnClickListener(this);
        popupView.findViewById(R.id.cycle_only_once).setOnClickListener(this);
        return popupView;
    }

    @Override
    public void onClick(View view) {
        if (selectRemindCyclePopupOnClickListener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.cycle_every_day:
                // 每天 and 只响一次 carry no days, so they pass an empty string.
                selectRemindCyclePopupOnClickListener.obtainMessage(8, "");
                break;
            case R.id.cycle_only_once:
                selectRemindCyclePopupOnClickListener.obtainMessage(9, "");
                break;
            case R.id.cycle_custom_confirm:
                int cycle = 0;
                for (int i = 0; i < 7; i++) {
                    if (weekBoxes[i].isChecked()) {
                        // Day i sets bit i, so 周一 and 周三 checked give 1 + 4 = 5, reported as "5";
                        // with nothing checked the report is "0".
                        cycle |= 1 << i;
                    }
                }
                selectRemindCyclePopupOnClickListener.obtainMessage(7, String.valueOf(cycle));
                break;
        }
    }

    public void setOnSelectRemindCyclePopupListener(SelectRemindCyclePopupOnClickListener listener) {
        this.selectRemindCyclePopupOnClickListener = listener;
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * 在屏幕底部显示
     */
    public void showPopup(View view) {
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public interface SelectRemindCyclePopupOnClickListener {
        void obtainMessage(int position, String bitmask);
    }
}
