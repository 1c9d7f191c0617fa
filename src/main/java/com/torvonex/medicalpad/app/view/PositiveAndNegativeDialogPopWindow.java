/*
 * Shows a centered pop-up with a message and two buttons, and reports which button was pressed
 * through SetButtonOnClickListener. The constructor builds the PopupWindow, inflates the layout
 * and wires both buttons to this object's onClick. After construction, callers set the listener
 * and the texts, then call showPopup. A press on either button reports true for positive or false
 * for negative, and then closes the window. Touching the pop-up anywhere outside the buttons
 * closes it without calling the listener.
 */
package com.torvonex.medicalpad.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;

/**
 * 带确定和取消按钮的弹出对话框
 */
public class PositiveAndNegativeDialogPopWindow implements View.OnClickListener {
    private String TAG = PositiveAndNegativeDialogPopWindow.class.getSimpleName();
    public PopupWindow mPopupWindow;
    private Context mContext;

    private Button buttonNegative;
    private Button buttonPisitive;
    private TextView TextSubjectContent;


    private SetButtonOnClickListener setButtonOnClickListener;

    public PositiveAndNegativeDialogPopWindow(Context mContext) {
        this.mContext = mContext;
        mPopupWindow = new PopupWindow(mContext);
        // A background drawable is set so the window can react to outside touches and to the back
        // key.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        // 设置可触摸弹出框以外的区域
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.BottomToRight);
        // The content view is inflated before its size is set, and the button fields are filled
        // during this call, so the setters below work as soon as the constructor returns.
        mPopupWindow.setContentView(initViews());
        
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Buttons consume their own touches, so this listener only receives touches on the message
        // text or on empty space, which close the pop-up with no callback.
        mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mPopupWindow.setFocusable(false);
                mPopupWindow.dismiss();
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The listener is called without a null check, so setSetButtonOnClickPopupListener must be
        // called before the buttons can be pressed.
        switch (view.getId()) {
            case R.id.subject_negative://取消
                setButtonOnClickListener.obtainMessage(false);
                dismiss();
                break;
            case R.id.subject_positive://确定
                setButtonOnClickListener.obtainMessage(true);
                dismiss();
                break;
        }
    }

    private View initViews() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View popupView = inflater.inflate(R.layout.popwindow_positive_and_negative_dialog, null);

        buttonNegative = (Button) popupView.findViewById(R.id.subject_negative);
        buttonPisitive = (Button) popupView.findViewById(R.id.subject_positive);
        TextSubjectContent = (TextView) popupView.findViewById(R.id.subject_content);

        buttonNegative.setOnClickListener(this);
        buttonPisitive.setOnClickListener(this);

        onCreatenumberPicker();
        return popupView;
    }

    /**
     * 按钮点击回调接口
     *
     * @param setButtonOnClickListener
     */
    public void setSetButtonOnClickPopupListener(SetButtonOnClickListener setButtonOnClickListener) {
        this.setButtonOnClickListener = setButtonOnClickListener;
    }

    /**
     * 关闭popupWindow
     */
    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * 在屏幕中央显示
     *
     * @param view
     */
    public void showPopup(View view) {
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }


    /**
     * positive and negative are string resource ids passed to setText(int), not literal text.
     */
    public void setTextSubjectText(String subject_content, int positive, int negative) {
        buttonNegative.setText(negative);
        buttonPisitive.setText(positive);
        TextSubjectContent.setText(subject_content);
    }
    public void  setTextSubjectText(String subject_content ){
        TextSubjectContent.setText(subject_content);
    }


   

    private void onCreatenumberPicker() {

    }

    /**
     * 按钮点击回调, true 为确定, false 为取消
     */
    public interface SetButtonOnClickListener {
      void obtainMessage(boolean clickStates);
    }
}
