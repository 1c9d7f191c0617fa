/*
 * Handles the first step of password recovery: it checks that the typed phone number belongs to an
 * account, asks SMSSDK to text a code to it, and submits the code the user types back. The account
 * check runs on a pool thread and, if the server answers code "1", posts getVerifyCode to the main
 * thread. SMSSDK reports its outcomes through the EventHandler eh, which is registered in onResume
 * and removed in onDestroy. A sent code starts a 60-second resend countdown, and an accepted code
 * hands the phone number to RetrievePasswordSecondFragment. UI work from background callbacks goes
 * through mHandler, which is only assigned in onCreateView.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;
import com.torvonex.medicalpad.app.view.PositiveAndNegativeDialogPopWindow;

import java.net.URL;

import org.json.JSONObject;

/**
 * 第一次找回密码的fragment，用来检测所输入的手机号是否在系统中绑定
 */
public class RetrievePasswordFirstFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "RetrievePasswordFirstFragment";
    private static final boolean DEBUG = true;
    /**
     * Assigned in both onAttach overloads by casting the host, so this fragment can only be
     * attached to a RetrievePasswordFirstActivity; any other host throws ClassCastException.
     */
    private RetrievePasswordFirstActivity mActivity;
    private LayoutInflater mInflater;
    //主线程Handler
    private Handler mHandler;
    //输入手机号的对话框
    private EditText phoneNumberEdit;
    //输入验证码的对话框
    private EditText identifyCodeEdit;
    //获取验证码的Text
    private TextView getIdentifyCodeText;
    //电话号码
    private String PhoneNumber;
    //获取验证码中的事件回调
    private EventHandler eh;
    //计时器
    private CountDownTimer countDownTimer;
    //所有的线性布局
    private LinearLayout allLayout;
    //转到上一个页面
    private TextView turnBackText;
    //下一步
    private Button nextButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (RetrievePasswordFirstActivity) context;
    }

    /**
     * This deprecated Activity overload assigns the same field, so mActivity is set whichever
     * attach callback the platform invokes.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (RetrievePasswordFirstActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setTitle("找回密码");
        // eh is built in onCreate, so it is non-null here; registering it lets SMSSDK deliver the
        // results of getVerifyCode and submitVerification to this fragment.
        SMSSDK.registerEventHandler(eh);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops SMSSDK from calling back into a fragment that is being torn down;
        // stopCountDown then cancels any running timer so its ticks no longer touch the views.
        SMSSDK.unregisterEventHandler(eh);
        stopCountDown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEnv();
        // Builds eh here so it exists before onResume registers it.
        onCreateRegister();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_retrieve_password_first, container, false);
        initRes(view);
        return view;
    }

    /**
     * 初始化环境
     */
    private void initEnv() {
        mInflater = LayoutInflater.from(getActivity());
    }

    /**
     * 初始化资源
     *
     * @param view 根布局
     */
    private void initRes(View view) {
        phoneNumberEdit = view.findViewById(R.id.editText_phone_number);
        identifyCodeEdit = view.findViewById(R.id.editText_get_password);
        getIdentifyCodeText = view.findViewById(R.id.button_get_identify_code);
        turnBackText = view.findViewById(R.id.turn_back);
        nextButton = view.findViewById(R.id.password_findback);
        allLayout = view.findViewById(R.id.all_layout_pass);
        getIdentifyCodeText.setOnClickListener(this);
        turnBackText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Every showToast call, countdown update and posted step depends on this handler, so none
        // of them may run before onCreateView. Binding it to the main looper makes posts from pool
        // or SMSSDK threads run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 按钮监听
     * @param v 当前监听的view
     */
    @Override
    public void onClick(View v) {
        // The get-code text starts with the account check rather than sending the SMS directly,
        // the next button submits the typed code, and the back text asks for confirmation first.
        switch (v.getId()) {
            case R.id.button_get_identify_code:
                checkIsAccoundExist();
                break;
            case R.id.turn_back:
                turnBack();
                break;
            case R.id.password_findback:
                submitVerification();
                break;
            default:
                break;
        }
    }

    //是否已获取验证码
    private boolean ifGetIdentifyingCode=true;

    /**
     * 检测手机号账号在系统中是否存在
     */
    private void checkIsAccoundExist() {
        // Both checks return before any request is made, so an offline device or a blank number
        // never reaches the server.
        if (!NetUtil.isNetAvailable(getActivity())) {
            showToast("请检查网络");
            return;
        }
        final String phoneNumber = phoneNumberEdit.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            showToast("请输入手机号码");
            return;
        }
        // Because the number is trimmed, a number typed with surrounding spaces is sent without
        // them in the tel parameter.
        final String params = "tel=" + phoneNumber;
        final String path = "/TF02/V2/account/familyaccountbytel/validate";
        final String urlString = NetUtil.server("https://server.example:8070") + path;
        final URL url = TF02NetUtil.createURL(urlString, params);
        //给线程池添加一个线程用来请求数据
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = TF02NetUtil.getRequestWithToken(url, null,
                            TF02NetUtil.createDefaultLoginRunnable(getActivity()));
                    Log.d(TAG,"result = "+result);
                    parseDataForAccountExist(result);
                } catch (TF02NetUtil.TokenErrorException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 用来检测手机号账号在系统中是否存在所获得的json值
     *
     * @param result json数据
     */
    private void parseDataForAccountExist(String result) {
        // An empty reply is ignored without any message. Only the string code "1" continues:
        // {"code":"1"} posts getVerifyCode, while {"code":"0"} or a reply with no code shows the
        // not-registered toast.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String accountExist = jsonObject.optString("code");
                if (TextUtils.equals(accountExist, "1")) {
                    // This is posted because getVerifyCode reads the EditText, which has to happen
                    // on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getVerifyCode();
                        }
                    });
                } else {//获取失败
                    //尚未注册
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast("手机号未被注册");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        //判断网络是否可以利用
        if (!NetUtil.isNetAvailable(getActivity())) {
            showToast("请检查网络");
            return;
        }
        // The number is read again from the box, so it is whatever is typed at this moment. The
        // result of the request arrives later in eh, not as a return value.
        PhoneNumber = phoneNumberEdit.getText().toString().trim();
        SMSSDK.getVerificationCode("86", PhoneNumber);
        if (RetrievePasswordFirstFragment.DEBUG)
            Log.d(TAG, "获取验证码 ");
    }

    /**
     * 用来解析验证码事件
     */
    private void onCreateRegister() {
        // afterEvent first passes data to resolveEvent so any error detail is shown. After that it
        // acts only on RESULT_COMPLETE: a completed submit moves on to the second step, and a
        // completed request starts the countdown. For any other result it casts data to Throwable
        // and prints it.
        eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, final Object data) {
                resolveEvent(data);
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        //验证码有效，提交验证码
                        showToast("提交验证码成功");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Disabling clicks stops the next button from submitting again
                                // while the fragment is being replaced.
                                nextButton.setClickable(false);
                                nextStep();
                            }
                        });
                    } else {
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            showToast("验证码已发送到手机，请注意查收");
                            ifGetIdentifyingCode=true;
                            //开始计时
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    startCountDown();
                                }
                            });
                        }
                    }
                } else {
                    ((Throwable) data).printStackTrace();
                }
            }
        };
    }

    /**
     * 提交验证码
     */
    private void submitVerification() {
        // Only an empty code is rejected here; SMSSDK decides whether the code is right and
        // reports to eh, where status 468 leads to an error toast.
        String code = identifyCodeEdit.getText().toString().trim();
        if (code.isEmpty()) {
            showToast("请输入手机验证码");
        } else {
            PhoneNumber = phoneNumberEdit.getText().toString().trim();
            SMSSDK.submitVerificationCode("86", PhoneNumber, code);
        }
    }

    //用来显示提示
    private void showToast(final String msg) {
        //调用此方法如果不在主线程中。执行mHandler.post(Runnable)
        /*
        一定要保证Handler在主线程中初始化，否则调用post()方法不会执行的
         */
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // getActivity() returns null once the fragment is detached, which can happen
                    // before a posted toast runs; the message is then dropped, and any exception
                    // from ToastUtil is swallowed.
                    if (getActivity() != null) {
                        ToastUtil.showToast(getActivity(), msg);
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * 跳转到下一个界面
     */
    private void nextStep() {
        // The number is read again so the second fragment gets the one showing now. stopCountDown
        // afterwards cancels the timer and re-enables the get-code text.
        PhoneNumber = phoneNumberEdit.getText().toString().trim();
        mActivity.setFragment(RetrievePasswordSecondFragment.getInstance(PhoneNumber), "getNewPSW",true);
        //停止计时
        stopCountDown();
    }

    /**
     * 开始计时
     */
    private void startCountDown() {
        // Runs for 60 000 ms and ticks every 1 000 ms.
        countDownTimer = new CountDownTimer(1 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getIdentifyCodeText.setEnabled(false);
                        // Integer division gives whole seconds: a tick with 42 500 ms left shows
                        // "42秒". The text stays disabled while counting, so a new code cannot be
                        // requested.
                        getIdentifyCodeText.setText(millisUntilFinished / 1000 + "秒");
                        getIdentifyCodeText.setTextColor(getResources().getColor(R.color.hei));
                    }
                });
            }

            @Override
            public void onFinish() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //可以重新获取识别码
                        getIdentifyCodeText.setEnabled(true);
                        getIdentifyCodeText.setText("点击获取");
                        getIdentifyCodeText.setTextColor(getResources().getColor(R.color.alarm_black));
                        // This nulls the finished timer and posts the same re-enable once more, so
                        // the field never keeps a spent timer.
                        stopCountDown();
                    }
                });
            }
        };
        countDownTimer.start();
    }

    /**
     * 停止计时
     */
    private void stopCountDown() {
        // The null check lets this run when no timer was started, as from onDestroy or status 477
        // before any code was sent. The reset is posted, so it runs on the main thread even when
        // called from an SMSSDK callback.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        //可以重新获取识别码
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //可以重新获取识别码
                getIdentifyCodeText.setEnabled(true);
                getIdentifyCodeText.setText("点击获取");
            }
        });
    }

    /**
     * 解析验证码错误
     *
     * @param data 错误信息
     */
    private void resolveEvent(Object data) {
        // data must be a Throwable whose message is a JSON object with status and detail;
        // otherwise the cast or the parse throws and the catch only prints it. For example, the
        // message {"status":468,"detail":"x"} has a positive status and a non-empty detail, so it
        // shows "验证码错误" while ifGetIdentifyingCode is true.
        try {
            Throwable throwable = (Throwable) data;
            throwable.printStackTrace();
            JSONObject object = new JSONObject(throwable.getMessage());
            String des = object.optString("detail");//错误描述
            int status = object.optInt("status");//错误代码
            // Status 477 shows the server's detail text and ends the countdown, which re-enables
            // the get-code text.
            if (status == 477) {
                //短信不足
                showToast(des);
                stopCountDown();
            }
            // Any other positive status that has a detail shows nothing here.
            if (status > 0 && !TextUtils.isEmpty(des)) {
                if (status == 468) {
                    if(ifGetIdentifyingCode){
                        showToast("验证码错误");
                    }else{
                        showToast("请先获取验证码");
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //返回上一个
    private void turnBack() {
        //显示确认对话框
        final PositiveAndNegativeDialogPopWindow window = new PositiveAndNegativeDialogPopWindow(getActivity());
        // The popup is anchored to the root layout and the window is dimmed at once; the dismiss
        // listener set below undoes the dimming however the popup closes.
        window.showPopup(allLayout);
        showAndDismiss(true);
        window.setTextSubjectText("确认返回上一级？");
        window.setSetButtonOnClickPopupListener(yesOrNo -> {
            if (yesOrNo) {
                // Choosing yes finishes the whole activity rather than going back one fragment.
                getActivity().finish();
            }
        });
        window.mPopupWindow.setOnDismissListener(() -> showAndDismiss(false));
    }

    /**
     * window背景色渐变显示或渐变隐藏
     */
    private void showAndDismiss(boolean yesOrNo) {
        //以0.01为step改变背景透明度
        if (yesOrNo) {
            // Steps alpha down from 1.00 by 0.01; the loop exits when a reaches 30, so the last
            // value set is 0.31.
            for (float a = 100f; a > 30f; a--) {
                final WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = a / 100f;
                getActivity().getWindow().setAttributes(params);
            }
        } else {
            // Steps alpha back up from 0.40; the last value set is 1.00, when a is 100.
            for (float a = 40f; a < 101f; a++) {
                final WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = a / 100f;
                getActivity().getWindow().setAttributes(params);
            }
        }
    }

}
