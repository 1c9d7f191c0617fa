/*
 * Sends typed feedback to the server on a pool thread and reports back on the UI thread. onCreate
 * routes the submit button to onClick, which checks the text, disables the button, posts the
 * family's tel and the content as JSON, then shows a toast, re-enables the button and finishes
 * only when the server answered code "0". The request reads GlobalObject's currentFamily, so a
 * logged-in family is expected.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;

import org.json.JSONObject;

/**
 * 意见反馈: sends the typed text with the family's phone number and closes once the server has it.
 */
public class FeedbackActivity extends BaseActivity {

    private static final String PATH = "https://api.example:8070/TF02/V2/help/feedback/create";

    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("意见反馈");
        content = (EditText) findViewById(R.id.feedback_content);
        // Passing this needs BaseActivity to implement View.OnClickListener; onClick below handles
        // the tap.
        findViewById(R.id.feedback_submit).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        final String text = content.getText().toString().trim();
        // Text made only of whitespace counts as empty after trim, so nothing is sent.
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showToast(this, "请输入反馈内容");
            return;
        }
        // Disabling blocks a second tap from sending a duplicate while the request runs; the
        // UI-thread runnable turns it back on whatever the outcome.
        v.setEnabled(false);
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String info = null;
                boolean sent = false;
                try {
                    // A null currentFamily throws here and is caught below, so the user sees the
                    // network failure message.
                    String body = new JSONObject().put("tel", GlobalObject.getInstance().currentFamily.tel)
                            .put("content", text).toString();
                    JSONObject result = new JSONObject(TF02NetUtil.postRequestWithToken(
                            TF02NetUtil.createURL(NetUtil.server(PATH), null), body, null));
                    sent = "0".equals(result.getString("code"));
                    info = result.optString("info");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean ok = sent;
                // Success shows the thanks; a failure with a server info shows that info, e.g.
                // code "3" with info "x" shows "x"; an exception or empty info shows the network
                // message.
                final String message = sent ? "感谢您的反馈" : TextUtils.isEmpty(info) ? "提交失败，请检查网络连接。" : info;
                // Views may only be changed on the main thread, so the toast, button and finish
                // are posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(FeedbackActivity.this, message);
                        v.setEnabled(true);
                        if (ok) {
                            finish();
                        }
                    }
                });
            }
        });
    }
}
