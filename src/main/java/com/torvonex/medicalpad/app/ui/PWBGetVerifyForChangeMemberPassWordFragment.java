/*
 * Runs the SMS verification step before a member's password is changed. It shows the current
 * member's phone number with part of it masked, sends a code through SMSSDK when the countdown
 * label is tapped, and submits the typed code when the next-step menu item is chosen. The SMSSDK
 * callback built in onCreateRegister is registered in onResume and unregistered in onDestroy. It
 * parses errors and shows toasts, and once a submitted code is accepted it opens
 * PWBChangeMemberPassWordActivity and finishes the host. The ifGetVerify flag links the two steps,
 * and view changes from callbacks and the timer are posted to mHandler on the main looper.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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

public class PWBGetVerifyForChangeMemberPassWordFragment extends Fragment {

    private static final String TAG = "MemberPassWordGetVerifyFragment";
    private static final String PATH = NetUtil.server("https://medicalpad.example:8070/TF02/V2/info/ppwdAndStatus");

    /**
     * Both onAttach overloads set this by casting the host, so attaching the fragment to any other
     * activity type throws ClassCastException. It is only used for the toast that asks the user to
     * request a code first.
     */
    private PWBGetVerifyForChangeMemberPassWordActivity mActivity;

    private EditText editTextGetVerify;
    private CountDownTimer countDownTimer;
    private TextView NumberShow;
    /**
     * Becomes true on a tap of TimeShow and is never reset to false; getVerifyFromEdit refuses to
     * submit while it is false.
     */
    private boolean ifGetVerify = false;
    private TextView TimeShow;
    private TextView errorCode;
    private ImageView errorIcon;
    private Member currentMember;
    /**
     * Replaced again in initRes; either way it posts to the main looper, which is why SDK
     * callbacks and timer ticks route all view changes through it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Built in showUI through onCreateRegister during onCreateView, so it already exists when
     * onResume registers it.
     */
    private EventHandler eventHandler;
    private static final boolean DEBUG = true;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.next_step_action,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the host activity rather than popping a back stack; next_step
        // submits the typed code.
        switch (item.getItemId()){
            case android.R.id.home:
                getActivity().finish();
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
        mActivity = (PWBGetVerifyForChangeMemberPassWordActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (PWBGetVerifyForChangeMemberPassWordActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the SDK from calling back into a fragment whose views are gone, and
        // stopCountDown cancels the timer so onTick stops posting to TimeShow.
        SMSSDK.unregisterEventHandler(eventHandler);
        stopCountDown();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration depends on eventHandler, which onCreateView has already built by the time
        // the fragment resumes.
        SMSSDK.registerEventHandler(eventHandler);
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
        setHasOptionsMenu(true);
        // Assumes the host extends BaseActivity and has a support action bar; a null action bar
        // would throw on the next line.
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("找回密码");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_password_verify,container,false);
        initRes(view);
        return view;
    }

    private void initRes(View view) {
        editTextGetVerify = (EditText) view.findViewById(R.id.edit_get_verify);
        NumberShow = (TextView) view.findViewById(R.id.phone_number_show);
        TimeShow = (TextView) view.findViewById(R.id.cound_show);
        errorCode = (TextView) view.findViewById(R.id.error_code);
        errorIcon = (ImageView) view.findViewById(R.id.error_icon);
        mHandler = new Handler(Looper.getMainLooper());
        showUI();
        test();
    }

    private void showUI() {
        onCreateRegister();
        // GlobalObject must hold a member before this screen opens; a null member or a null tel
        // throws in the loop below.
        currentMember = GlobalObject.getInstance().currentMember;
        String maskedTel = "";
        // Mask the phone number, keeping only the first three and the trailing digits
        for (int i = 0; i < currentMember.tel.length(); i++) {
            // Indexes 0 to 2 and 7 onward are kept and 3 to 6 become stars, so "12345678901" shows
            // as "123****8901", and a number of three digits or fewer shows unmasked.
            if (i <= 2 || i > 6){
                maskedTel += String.valueOf(currentMember.tel.charAt(i));
            } else {
                maskedTel += "*";
            }

        }
        NumberShow.setText(maskedTel);
        TimeShow.setText("点击获取");
        getVerify();
    }

    private void getVerify() {
        TimeShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the error views clears any earlier wrong-code warning when a new code is
                // requested.
                ifGetVerify = true;
                getVerifyCode();
                errorCode.setVisibility(View.GONE);
                errorIcon.setVisibility(View.GONE);
            }
        });
    }


    private void getVerifyCode() {
        if (!NetUtil.isNetAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), "请检查网络");
            return;
        }
        // "86" is passed as the country code with the stored number, and the timer starts at once,
        // without waiting for the SDK's get-code callback.
        SMSSDK.getVerificationCode("86", currentMember.tel);
        startCountDown();
        Log.d(TAG, "获取验证码 ");
    }

    private void onCreateRegister() {
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // resolveEvent runs for every event, successes included. It only acts when data is
                // a Throwable whose message is JSON, and anything else ends in its catch block.
                resolveEvent(data);
                if (DEBUG) {
                    Log.d(TAG, "回调result = " + result);
                    Log.d(TAG, "回调event = " + event);
                }

                // Success branches only show toasts or post work. A failed result casts data to
                // Throwable and prints its trace, after resolveEvent has already shown any toast
                // for known statuses.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        showToast("提交验证码成功");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the main looper because starting an activity and
                                // finishing the host are UI work.
                                VerifySuccess();
                            }
                        });


                    }else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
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

    private void resolveEvent(Object data) {
        try {
            Throwable throwable = (Throwable) data;
            throwable.printStackTrace();
            // The message is parsed as a JSON object with "status" and "detail". A message that is
            // not JSON throws JSONException, which the catch below only prints.
            JSONObject object = new JSONObject(throwable.getMessage());
            String des = object.optString("detail");
            int status = object.optInt("status");
            if (DEBUG) {
                Log.d(TAG, "声明 = " + status);
                Log.d(TAG, "描述 = " + des);
            }

            if (status == 477) {
                showToast(des);
            }

            // Status 477 toasts its detail even when it is empty. Status 468 needs a non-empty
            // detail, toasts it and also reveals the error text and icon.
            if (status > 0 && !TextUtils.isEmpty(des)) {
                if (status == 468){
                    showToast(des);
                    showErrorText();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast(final String MSG) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The post can run after the fragment has detached, so a null activity skips the
                // toast instead of crashing.
                if (getActivity() != null){
                    ToastUtil.showToast(getActivity(), MSG);
                }

            }
        });
    }

    private void showErrorText() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                errorCode.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.VISIBLE);
            }
        });

    }


    private void getVerifyFromEdit() {
        if (!NetUtil.isNetAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), "请检查网络");
            return;
        }
        if (ifGetVerify) {
            // Only emptiness is checked here. The SDK verifies the code itself, and its result
            // comes back through eventHandler.
            if (!editTextGetVerify.getText().toString().isEmpty()) {
                SMSSDK.submitVerificationCode("86", currentMember.tel, editTextGetVerify.getText().toString());

            } else {
                ToastUtil.showToast(getActivity(), "请输入验证码");

            }
        } else {
            ToastUtil.showToast(mActivity, "请先获取验证码");

        }


    }


    private void startCountDown() {
        // Counts down 60 s in 1 s steps, and each tick shows the whole seconds left by integer
        // division, so 42500 ms left shows 42 before the resend text.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(final long millisUntilFinished){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The label stays disabled during the countdown, so another tap cannot
                        // request a second code or start a second timer.
                        TimeShow.setEnabled(false);
                        TimeShow.setText(millisUntilFinished / 1000 + "秒后重发");
                        TimeShow.setTextColor(getResources().getColor(R.color.hei));
                    }
                });

            }


            @Override
            public void onFinish() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On finish the label is re-enabled with its first text and colour, and
                        // stopCountDown then drops the timer reference.
                        TimeShow.setEnabled(true);
                        TimeShow.setText("点击获取");
                        TimeShow.setTextColor(getResources().getColor(R.color.alarm_black));
                        stopCountDown();
                    }
                });
            }
        };
        countDownTimer.start();
    }

    private void stopCountDown() {
        // The null check lets this run from onDestroy and from onFinish even when no timer is
        // running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TimeShow.setEnabled(true);
                TimeShow.setText("点击获取");
            }
        });

    }


    private void test() {
        NumberShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void VerifySuccess() {
        // Finishing the host after starting the next screen means back from there does not return
        // to this verification step.
        Intent intent = new Intent(getActivity(), PWBChangeMemberPassWordActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
