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
 * 权限被拒后的提示框, with the same buttons and callback as PositiveAndNegativeDialogPopWindow
 */
public class PermisionTipsWindow implements View.OnClickListener {
    public PopupWindow mPopupWindow;
    private Context mContext;

    private SetButtonOnClickListener setButtonOnClickListener;

    public PermisionTipsWindow(Context mContext) {
        this.mContext = mContext;
        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.BottomToRight);
        mPopupWindow.setContentView(initViews());
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private View initViews() {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_permision_tips, null);
        ((Button) popupView.findViewById(R.id.permision_tips_negative)).setOnClickListener(this);
        ((Button) popupView.findViewById(R.id.permision_tips_positive)).setOnClickListener(this);
        return popupView;
    }

    @Override
    public void onClick(View view) {
        // Each button reports its choice, then closes the popup.
        if (setButtonOnClickListener != null) {
            setButtonOnClickListener.obtainMessage(view.getId() == R.id.permision_tips_positive);
        }
        mPopupWindow.dismiss();
    }

    public void setSetButtonOnClickPopupListener(SetButtonOnClickListener setButtonOnClickListener) {
        this.setButtonOnClickListener = setButtonOnClickListener;
    }

    /**
     * 在屏幕中央显示
     */
    public void showPopup(View view) {
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 按钮点击回调, true 为确定, false 为取消
     */
    public interface SetButtonOnClickListener {
        void obtainMessage(boolean clickStates);
    }
}
