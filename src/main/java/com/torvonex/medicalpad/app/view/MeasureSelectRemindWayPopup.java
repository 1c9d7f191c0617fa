/*
 * Shows a two-choice bottom sheet built from a layout. The constructor inflates the views, setText
 * may relabel the two buttons, and showPopup anchors the sheet at the screen bottom. Every button,
 * cancel included, goes through onClick, which reports 0 or 1 for the two choices and then closes
 * the window.
 */
package com.torvonex.medicalpad.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.torvonex.medicalpad.app.R;

/**
 * 底部弹出的二选一框 (by default 震动 / 铃声): the first choice reports 0, the second 1; either
 * one closes the popup.
 */
public class MeasureSelectRemindWayPopup implements View.OnClickListener {
    private PopupWindow mPopupWindow;
    private Context mContext;
    private Button firstWay;
    private Button secondWay;

    private SelectRemindWayPopupOnClickListener selectRemindWayPopupOnClickListener;

    public MeasureSelectRemindWayPopup(Context mContext) {
        this.mContext = mContext;
        mPopupWindow = new PopupWindow(mContext);
        // Being focusable with outside touch on, the popup also closes on a tap outside or the
        // back key, with no callback.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.BottomToRight);
        // setText uses firstWay and secondWay, which are assigned only once initViews has run
        // here.
        mPopupWindow.setContentView(initViews());
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private View initViews() {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_select_remind_way, null);
        firstWay = (Button) popupView.findViewById(R.id.remind_way_first);
        secondWay = (Button) popupView.findViewById(R.id.remind_way_second);
        firstWay.setOnClickListener(this);
        secondWay.setOnClickListener(this);
        popupView.findViewById(R.id.remind_way_cancel).setOnClickListener(this);
        return popupView;
    }

    /**
     * Texts of the first (0) and the second (1) choice.
     */
    public void setText(String first, String second) {
        firstWay.setText(first);
        secondWay.setText(second);
    }

    @Override
    public void onClick(View view) {
        // Cancel matches neither id, so it reports nothing. With no listener set, a choice is
        // dropped but the popup still closes.
        if (selectRemindWayPopupOnClickListener != null) {
            if (view.getId() == R.id.remind_way_first) {
                selectRemindWayPopupOnClickListener.obtainMessage(0);
            } else if (view.getId() == R.id.remind_way_second) {
                selectRemindWayPopupOnClickListener.obtainMessage(1);
            }
        }
        mPopupWindow.dismiss();
    }

    public void setOnSelectRemindWayPopupListener(SelectRemindWayPopupOnClickListener listener) {
        this.selectRemindWayPopupOnClickListener = listener;
    }

    /**
     * 在屏幕底部显示
     */
    public void showPopup(View view) {
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public interface SelectRemindWayPopupOnClickListener {
        void obtainMessage(int way);
    }
}
