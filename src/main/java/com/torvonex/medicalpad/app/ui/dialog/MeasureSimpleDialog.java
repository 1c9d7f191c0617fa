/*
 * A modal dialog with a message and two public buttons. Callers set one click listener for both
 * buttons and tell them apart by the clicked view. Neither button closes the dialog by itself, so
 * the listener has to dismiss it.
 */
package com.torvonex.medicalpad.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;

/**
 * 提醒对话框: a message with 确定 and 取消, both handed to the one click listener.
 */
public class MeasureSimpleDialog extends Dialog {
    public Button bt_confirm;
    public Button bt_cancel;
    private TextView messageText;

    public MeasureSimpleDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_measure_simple);
        // A tap outside does not close it; the back key still can, since cancelable is left
        // unchanged.
        setCanceledOnTouchOutside(false);
        messageText = (TextView) findViewById(R.id.measure_simple_message);
        bt_confirm = (Button) findViewById(R.id.measure_simple_confirm);
        bt_cancel = (Button) findViewById(R.id.measure_simple_cancel);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    /**
     * The listener receives the clicked view, so it compares that view with bt_confirm or
     * bt_cancel to choose its action.
     */
    public void setClickListener(View.OnClickListener listener) {
        bt_confirm.setOnClickListener(listener);
        bt_cancel.setOnClickListener(listener);
    }
}
