/*
 * Verifies the current member with an SMS code sent to their phone before a password can be set.
 * showUI builds the SMSSDK EventHandler, shows the phone number partly masked and turns the
 * countdown text into a button that requests a code and starts a 60-second resend timer. The
 * next-step menu item submits the typed code, and the result arrives in the EventHandler, which
 * posts toasts and view updates to the main looper. onResume registers that handler and onDestroy
 * unregisters it and stops the timer, so the handler must already exist from onCreateView when
 * onResume runs.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;

import org.json.JSONObject;

/**
 * 为密码验证提供验证码
 */
public class PWCSettingPassWordGetVerifyFragment extends Fragment {
    private static final boolean DEBUG = true;
    private static final String TAG = "SettingPassWordGetVerifyFragment";

    private static final String PATH = NetUtil.server("https://server.example:8070/TF02/V2/info/ppwdAndStatus");

    private PWCSettingPassWordActivity mActivity;
    private EditText editTextGetVerify;//输入键码文本框
    private TextView NumberShow;
    private TextView TimeShow;
    private TextView errorCode;

    private EventHandler eh;
    /**
     * Set once the user has tapped to request a code; getVerifyFromEdit refuses to submit until it
     * is true.
     */
    private boolean ifGetVerify = false;

    private Member currentMember;
    private CountDownTimer countDownTimer;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public PWCSettingPassWordGetVerifyFragment() {
    }

    public static PWCSettingPassWordGetVerifyFragment getInstance() {
        PWCSettingPassWordGetVerifyFragment fragment = new PWCSettingPassWordGetVerifyFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * ActionBar显示
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the next-step item from this fragment's menu resource.
        menu.clear();
        inflater.inflate(R.menu.next_step_action, menu);
    }

    /**
     * ActionBar点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow is consumed here without any navigation.
            case android.R.id.home:
                return true;
            case R.id.next_step:
                getVerifyFromEdit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PWCSettingPassWordActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (PWCSettingPassWordActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onResume; eh itself is created in showUI during
        // onCreateView.
        SMSSDK.unregisterEventHandler(eh);
        stopCountDown();
    }


    @Override
    public void onResume() {
        super.onResume();
        mActivity.setTitle("安全验证");

        SMSSDK.registerEventHandler(eh);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEnv();
    }

    private void initEnv() {
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment; the cast below requires the host to extend BaseActivity.
        setHasOptionsMenu(true);
        ((BaseActivity) getActivity()).
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //关联界面
        View v = inflater.inflate(R.layout.fragment_setting_password_verify, container, false);

        initRes(v);
        return v;
    }

    private void initRes(View v) {

        editTextGetVerify = (EditText) v.findViewById(R.id.edit_get_verify);
        NumberShow = (TextView) v.findViewById(R.id.phone_number_show);
        TimeShow = (TextView) v.findViewById(R.id.cound_show);
        errorCode = (TextView) v.findViewById(R.id.error_code);

        showUI();
        test();
    }

    /**
     * 显示界面信息以及获取验证码
     */
    private void showUI() {
        onCreateRegister();
        currentMember = GlobalObject.getInstance().currentMember;
        // Masks the middle digits of tel: positions 0 to 2 and from 7 onward are kept, and
        // positions 3 to 6 become asterisks, so 12345678901 shows as 123****8901.
        String number = "";
        for (int i = 0; i < currentMember.tel.length(); i++) {
            boolean ifCurrenNumber = i <= 2 | i > 6;
            if (ifCurrenNumber) {
                number = number + String.valueOf(currentMember.tel.charAt(i));
            } else {
                number = number + "*";
            }
        }
        NumberShow.setText(number);
        TimeShow.setText("点击获取");
        getVerify();
    }

    /**
     * 监听获取验证码
     */
    private void getVerify() {
        TimeShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap requests a code; the countdown disables this view, which blocks repeat
                // requests until the timer ends.
                ifGetVerify = true;
                getVerifyCode();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        if (NetUtil.isNetAvailable(getActivity())) {
            // Requests a code for the member's number with country code 86. The outcome comes back
            // asynchronously through eh, while the 60-second countdown starts at once rather than
            // waiting for that result.
            SMSSDK.getVerificationCode("86", currentMember.tel);
            startCountDown();
            if (DEBUG) Log.d(TAG, "获取验证码 ");
        } else {
            ToastUtil.showToast(getActivity(), "请检查网络");
        }
    }

    /**
     * 在短信SDK中注册处理回调消息事件,在页面销毁时注销
     */
    private void onCreateRegister() {
        eh = new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                // resolveEvent runs for every callback; data that is not a Throwable with a JSON
                // message ends in its catch block, so successful events pass through it without a
                // toast.
                resolveEvent(data);
                if (DEBUG) Log.d(TAG, "回调result = " + result);
                if (DEBUG) Log.d(TAG, "回调event = " + event);
                // Toasts and VerifySuccess are posted to the main-looper handler, so the UI work
                // runs on the main thread whatever thread delivers the callback.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码成功
                        showToast("提交验证码成功");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                VerifySuccess();
                            }
                        });
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码成功
                        showToast("验证码已发送到手机，请注意查收");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                } else {
                    ((Throwable) data).printStackTrace();
                }
            }
        };
    }

    /**
     * 对错误信息描述日志解析
     *
     * @param data 获取验证码返回的错误信息
     */
    private void resolveEvent(Object data) {
        try {
            int status = 0;
            String detail = "";
            // Expects the error's message to be a JSON object; optString and optInt fall back to
            // an empty string and 0 when a field is absent.
            Throwable throwable = (Throwable) data;
            throwable.printStackTrace();
            JSONObject object = new JSONObject(throwable.getMessage());
            detail = object.optString("detail");
            status = object.optInt("status");
            if (DEBUG) Log.d(TAG, "声明 = " + status);
            if (DEBUG) Log.d(TAG, "描述 = " + detail);
            // Status 477 toasts its detail text; status 468 with a non-empty detail also reveals
            // the errorCode view.
            if (status == 477) {
                showToast(detail);
            }
            if (status > 0 && !TextUtils.isEmpty(detail)) {
                if (status == 468) {
                    showToast(detail);
                    showErrorText();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toast显示错误信息
     *
     * @param message 需要Toast的内容
     */
    private void showToast(final String message) {
        // Skips the toast once the fragment is detached, because getActivity then returns null.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    ToastUtil.showToast(getActivity(), message);
                }
            }
        });

    }

    /**
     * 显示错误代码
     */
    private void showErrorText() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                errorCode.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 点击下一步验证验证码
     */
    private void getVerifyFromEdit() {
        // Checks run in order: network, then a code requested, then a non-empty entry. Each
        // failure shows its own toast and nothing is submitted, and a submitted code's result
        // arrives later through eh.
        if (NetUtil.isNetAvailable(getActivity())) {
            if (ifGetVerify) {
                if (!editTextGetVerify.getText().toString().isEmpty()) {
                    SMSSDK.submitVerificationCode("86", currentMember.tel
                            , editTextGetVerify.getText().toString());
                } else {
                    ToastUtil.showToast(getActivity(), "请输入验证码");
                }
            } else {
                ToastUtil.showToast(mActivity, "请先获取验证码");
            }
        } else {
            ToastUtil.showToast(getActivity(), "请检查网络");
        }

    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // Counts down 60 seconds with a tick each second; for example, 45,000 ms remaining shows
        // 45秒后重发 while the text stays disabled.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //设置控件不可重发
                        TimeShow.setEnabled(false);
                        //设置控件文本显示倒计时因为是毫秒级别需/1000
                        TimeShow.setText(millisUntilFinished / 1000 + "秒后重发");
                        //设置控件字体颜色
                        TimeShow.setTextColor(getResources().getColor(R.color.hei));
                    }
                });

            }

            @Override
            public void onFinish() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //设置控件可重发
                        TimeShow.setEnabled(true);
                        //恢复控件文本
                        TimeShow.setText("点击获取");
                        //设置控件字体颜色
                        TimeShow.setTextColor(getResources().getColor(R.color.alarm_black));
                        // On finish the timer is cancelled and released, and the text is restored
                        // a second time by the post inside stopCountDown.
                        stopCountDown();
                    }
                });

            }
        };
        countDownTimer.start();
    }

    private void stopCountDown() {
        // The null check lets this run from onDestroy even when no countdown was ever started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Restoring the text is posted, so it runs on the main thread after the current message.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //设置控件可重发
                TimeShow.setEnabled(true);
                //恢复控件文本
                TimeShow.setText("点击获取");
            }
        });

    }

    /**
     * 为号码显示设置空的点击监听
     */
    private void test() {
        NumberShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    //验证通过
    private void VerifySuccess() {
        // Moves on only for a member with status 0 and no stored password, where ppwd being null,
        // empty or the literal string null all count as none. "null".equals is null-safe and ppwd
        // == null short-circuits before isEmpty. In that case the screen is left and the
        // new-password fragment is shown under the tag get_pass; otherwise nothing happens here.
        if (currentMember.status == 0) {
            if ("null".equals(currentMember.ppwd) || currentMember.ppwd == null || currentMember.ppwd.isEmpty()) {
                mActivity.onBackPressed();
                mActivity.setFragment(PWCSettingPassWordEnterNewOneFragment.getInstance()
                        , "get_pass", true);
            }
        }
    }

}
