/*
 * Lets the user set a new password for the phone number passed in by the first recovery step.
 * getInstance(phoneNumber) stores the number in the arguments, and initRes reads it back when the
 * view is built. A tap on the revise button checks the two entries on the main thread, then sends
 * the number and password as JSON from a pool thread. The reply is parsed on that thread and its
 * outcome shown through mHandler, and a successful update finishes the hosting activity.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;
import com.torvonex.medicalpad.app.util.NetUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 短信验证后第二次重置密码请求数据
 *
 */
public class RetrievePasswordSecondFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "RetrievePasswordSecondFragment";
    private static final boolean DEBUG = true;
    //密码没有按照设定的规则来
    private static final int PASSWORD_FORM_FALSE = 0X04;
    //密码为空
    private static final int PASSWORD_NULL = 0X01;
    //两次密码不一致
    private static final int PASSWORD_NOT_EQUES = 0X02;
    //密码规则
    private static final String REGEX_PASSWORD = "(?!^[0-9]*$)(?!^[a-zA-Z]*$)^([a-zA-Z0-9]{6,20})$";
    //修改密码失败
    private static final int PASSWORD_REVISE_FAIL = 0X08;

    /**
     * Set by casting the host in both onAttach overloads, so the host must be a
     * RetrievePasswordFirstActivity.
     */
    private RetrievePasswordFirstActivity mActivity;
    private LayoutInflater mInflater;
    //输入新的密码
    private EditText newPSWEdi;
    //再次输入新的密码
    private EditText newPSWEdiAgain;
    //修改密码
    private Button reviseButton;
    //返回上一级
    private TextView turnBack;
    //电话号码
    private String PhoneNumber;

    /**
     * 用来在主线程中显示提示
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Turns the validation codes sent by passWordRevise into toasts; a message with any
            // other what is ignored.
            switch (msg.what) {
                case PASSWORD_NULL:
                    ToastUtil.showToast(getActivity(), "密码不能为空");
                    break;
                case PASSWORD_NOT_EQUES:
                    ToastUtil.showToast(getActivity(), "两次密码不一致");
                    break;
                case PASSWORD_FORM_FALSE:
                    ToastUtil.showToast(getActivity(), "密码格式或长度错误");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获得本身的Fragment
     *
     * @return 新的fragment
     */
    public static RetrievePasswordSecondFragment getInstance() {
        // Always attaches a Bundle, so getInstance(String) and initRes can use getArguments()
        // without a null check.
        RetrievePasswordSecondFragment fragment = new RetrievePasswordSecondFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 获得密码找回的第二个fragment
     */
    public static RetrievePasswordSecondFragment getInstance(String phoneNumber) {
        RetrievePasswordSecondFragment fragment = getInstance();
        // The number is kept in the arguments, which the framework keeps when it recreates the
        // fragment.
        fragment.getArguments().putString("phoneNumber", phoneNumber);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (RetrievePasswordFirstActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (RetrievePasswordFirstActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setTitle("找回密码");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEnv();
    }

    /**
     * 这里的v才是监听到的View
     * @param v 被点击的view
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_vevise:
                passWordRevise();
                break;
            case R.id.turn_back_to_first:
                // Hands the tap to the activity's back handling rather than finishing the
                // activity.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_retrieve_password_second, container, false);
        initRes(view);
        return view;
    }

    /**
     * 初始化环境
     */
    private void initEnv() {
        setHasOptionsMenu(true);
        mInflater = LayoutInflater.from(getActivity());
    }

    /**
     * 初始化资源
     *
     * @param view 根布局
     */
    private void initRes(View view) {
        // Reads the number stored by getInstance(String); with the no-argument getInstance it
        // stays null, so this fragment must be created with a number for the request to carry one.
        PhoneNumber = getArguments().getString("phoneNumber");
        if (DEBUG)
            Log.d(TAG, "电话号码＝ " + PhoneNumber);
        newPSWEdi = view.findViewById(R.id.new_psw);
        newPSWEdiAgain = view.findViewById(R.id.new_psw_again);
        reviseButton = view.findViewById(R.id.password_vevise);
        turnBack = view.findViewById(R.id.turn_back_to_first);
        reviseButton.setOnClickListener(this);
        turnBack.setOnClickListener(this);
    }


    /**
     * 密码修改
     */
    private void passWordRevise() {
        // Neither entry is trimmed, so spaces count as characters and then fail the pattern.
        String onePSW = newPSWEdi.getText().toString();
        String againPSW = newPSWEdiAgain.getText().toString();
        // The non-short-circuit | evaluates both sides, and the result is the same as with ||.
        if (onePSW.isEmpty() | againPSW.isEmpty()) {
            mHandler.obtainMessage(PASSWORD_NULL).sendToTarget();
        } else if (!onePSW.equals(againPSW)) {
            mHandler.obtainMessage(PASSWORD_NOT_EQUES).sendToTarget();
        } else {
            // REGEX_PASSWORD accepts 6 to 20 ASCII letters and digits but rejects a string of only
            // digits or only letters: "abc123" passes, "123456" and "abcdef" fail the lookaheads,
            // and "ab1" is too short.
            Pattern pattern = Pattern.compile(REGEX_PASSWORD);
            Matcher matcher = pattern.matcher(againPSW);
            if (!matcher.matches()) {   //密码位数或者内容不符合
                mHandler.obtainMessage(PASSWORD_FORM_FALSE).sendToTarget();
            } else {    //满足条件
                revisePasword(againPSW);
            }
        }
    }


    /**
     * 选中一个异步线程来添加子线程用来请求数据
     *
     * @param newPassword   传送的密码
     */
    private void revisePasword(final String newPassword) {
        final String path = "/TF02/V2/account/pwdbytel/update";
        final String urlString = NetUtil.server("https://server.example:8070") + path;
        // The JSON is built by joining strings, so tel and pwd go in exactly as typed; the pattern
        // has already limited the password to letters and digits.
        final String jsonData = "{\"tel\":\"" + PhoneNumber + "\",\"pwd\":\"" + newPassword + "\"}";
        //选中一个异步线程
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // If the token call throws, result stays null and is still handed to JsonTool.
                String result = null;
                try {
                    result = TF02NetUtil.postRequestWithToken(TF02NetUtil.createURL(urlString, null),
                            jsonData, null, TF02NetUtil.createDefaultLoginRunnable(getActivity()));
                } catch (TF02NetUtil.TokenErrorException e) {
                    e.printStackTrace();
                }
                Log.d("POST", "Post");
                Log.d("result", "" + result);
                // Parsing runs on this pool thread; JsonTool and the method it calls reach the UI
                // only through toastSync.
                JsonTool(result);
            }
        });

    }

    /**
     * 返回数据为json格式时调用，解析json数据
     *
     * @param jsonTxt json数据
     */
    public void JsonTool(String jsonTxt) {
        Log.d("resultParser", "" + jsonTxt);
        JSONObject jsonObj;
        try {
            // nextValue plus the cast requires the reply to be a JSON object, and getString then
            // requires both code and info. A reply like {"code":"0"} with no info therefore throws
            // and shows the network-failure toast instead of success.
            final JSONTokener jsonParser = new JSONTokener(jsonTxt);
            jsonObj = (JSONObject) jsonParser.nextValue();
            String code = jsonObj.getString("code");
            Log.d("code", code);
            String info = jsonObj.getString("info");
            Log.d("info", info);
            ActioOfCompleteSetNewPwd(code, info);
        } catch (Exception e) {
            e.printStackTrace();
            toastSync("密码修改失败，请检查网络连接");
        }
    }

    /**
     * 修改密码确定按钮完成动作
     *
     * @param code 错误代码
     * @param info 错误信息
     */
    private void ActioOfCompleteSetNewPwd(String code, String info) {
        // Only the string "0" counts as success: {"code":"0","info":"ok"} finishes the activity
        // and ends the recovery flow, while any other code shows the server's info text.
        if (code.equals("0")) {
            Log.d("set new pwd complete", "new pwd set success");
            toastSync("密码修改成功，请重新登陆");
            // The user may have left the screen before the reply came.
            if (getActivity() != null) getActivity().finish();
        } else {
            Log.d("set new pwd complete", "new pwd set fail");
            toastSync("" + info);
        }
    }


    /**
     * 用主线程来显示Toast
     *
     * @param msg 提示内容
     */
    private void toastSync(final String msg) {
        // mHandler uses the looper of the thread that constructed the fragment, so posts from the
        // pool thread reach the UI only if the fragment was created on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(getActivity(), msg);
            }
        });

    }
}
