/*
 * Shows a full-width popup with a text field and two buttons, centred in the window of a given
 * view. The positive button hands the field's text to the registered GetTextOnClickListener and
 * closes the popup; the negative button only closes it. The button and field references belong to
 * the layout that setCustomView inflated most recently.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;

public class EditTextDialog implements View.OnClickListener {
    private ImageView remindIcon;
    private TextView titleTxv;
    private EditText editTextContent;
    private Button negativeButton;
    private Button positiveButton;

    private GetTextOnClickListener getTextOnClickListener;
    private Context mContext;

    public PopupWindow mPopupWindow;

    public EditTextDialog(Context context) {
        mContext = context;
        mPopupWindow = new PopupWindow(context);
        // The background drawable together with outside touchability lets touches outside the
        // popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.LeftToRight);

        mPopupWindow.setContentView(setCustomView());
        // Touching the content view drops focus and dismisses the popup.
        mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mPopupWindow.setFocusable(false);
                mPopupWindow.dismiss();
                return true;
            }
        });
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflates the layout again and replaces the content view, so the fields and button
        // listeners refer to this second copy.
        mPopupWindow.setContentView(setCustomView());
    }

    /**
     * 提醒弹出框文字返回
     *
     * @param getTextOnClickListener
     */
    public void getRemindTextPopupListener(GetTextOnClickListener getTextOnClickListener) {
        // Must be called before the positive button is pressed, because onClick calls the listener
        // without a null check.
        this.getTextOnClickListener = getTextOnClickListener;
    }

    /**
     * 取消显示
     */
    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * 显示弹出框
     *
     * @param view
     */
    public void showPopup(View view) {
        // Centres the popup in the window that holds the given view, with zero offsets.
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_negative:
                dismiss();
                break;
            case R.id.set_positive:
                // Passes the current text, which may be empty, and then closes the popup.
                getTextOnClickListener.obtainMessage(editTextContent.getText().toString());
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 设置自定义View
     */
    public View setCustomView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent; each call builds a new view and rebinds every field, and the
        // dialog itself handles both button clicks.
        View view = inflater.inflate(R.layout.dialog_get_edit_text, null);

        remindIcon = (ImageView) view.findViewById(R.id.theme_image);
        titleTxv = (TextView) view.findViewById(R.id.title_content);
        editTextContent = (EditText) view.findViewById(R.id.measure_remind_tip_content);
        negativeButton = (Button) view.findViewById(R.id.set_negative);
        positiveButton = (Button) view.findViewById(R.id.set_positive);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        return view;
    }

    /**
     * 设置确认按钮的文字
     *
     * @param text
     */
    public void setPositiveText(CharSequence text) {
        // Changes the button of the current content view; this works at any time after
        // construction.
        positiveButton.setText(text);
    }

    /**
     * 设置取消按钮的文字
     *
     * @param text
     */
    public void setNegativeText(CharSequence text) {
        negativeButton.setText(text);
    }

    /**
     * 提示信息设置
     *
     * @param txt
     */
    public void setMessage(CharSequence txt) {

    }

    /**
     * Receives the entered text when the positive button is pressed.
     */
    public interface GetTextOnClickListener {
        void obtainMessage(String content);
    }
}
