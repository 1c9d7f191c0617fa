/*
 * Runs a two-step screen for setting a new four-digit password: the user enters it once, then
 * again, and a match is sent to the server. Digit taps go through onClick to getNumber, which
 * fills PassWord, moves NumberC and lights the four dots. Once four digits are in on page one they
 * are saved as StringOne and the screen switches to page two. A matching second entry is posted on
 * a pool thread, JsonTool parses the reply, and showTost updates the shared member records on the
 * main thread before leaving. The cancel key either deletes the last digit, goes back to page one,
 * or leaves the screen.
 */
package com.torvonex.medicalpad.app.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;
import com.torvonex.medicalpad.app.view.CircleButton;
import com.torvonex.medicalpad.app.view.MyRadioButton;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 设置密码
 * 第一层 输入新密码
 */
public class PWCSettingPassWordEnterNewOneFragment extends Fragment implements View.OnClickListener {
    private static final boolean DEBUG = true;
    /**
     * 已输入的密码位数
     */
    private int NumberC = 0;
    private CircleButton Button1;
    private CircleButton Button2;
    private CircleButton Button3;
    private CircleButton Button4;
    private CircleButton Button5;
    private CircleButton Button6;
    private CircleButton Button7;
    private CircleButton Button8;
    private CircleButton Button9;
    private CircleButton Button0;

    private MyRadioButton RadioOne;
    private MyRadioButton RadioTwo;
    private MyRadioButton RadioThree;
    private MyRadioButton RadioFour;

    /**
     * 输入密码时的提示文字
     */
    private TextView tipText;

    /**
     * 左下角的撤回键
     */
    private TextView cancel;

    /**
     * 左下角的撤回键 特例  退出 删除
     */
    private TextView cancelForSpecal;

    /**
     * Digits of the current entry, one per slot. Each slot is null until filled, and the array is
     * rebuilt whenever a page restarts.
     */
    private String[] PassWord = new String[]{null, null, null, null};

    private PWCSettingPassWordActivity mActivity;
    private RelativeLayout radioLayout;
    private ObjectAnimator objectAnimator;

    /**
     * Built by appending the four slots once page one is full. It is only cleared by
     * turnToPageOne, so page two compares against it unchanged.
     */
    private String StringOne = "";//第一次输入
    private String StringTwo = "";//第二次输入

    /**
     * True while the first entry is taken and false during the confirmation entry. It decides what
     * a full entry and an empty cancel do.
     */
    private boolean PageOne = true;
    private TextView forgetText;//忘记密码的字

    private String MemberParams;//创建的参数

    /**
     * Endpoint for saving the password and status. The address is passed through NetUtil.server
     * before use.
     */
    private final static String PATH = NetUtil.server("https://medipad-api.example:8070/TF02/V2/info/ppwdAndStatus");
    private final static String TAG = "RetrievePasswordFirstFragment";

    /**
     * 密码长度为空
     */
    private static final int PASSWORD_NULL = 1;

    /**
     * 屏幕宽度
     */
    private int ScreenWidth;
    private int ScreenHeight;

    private Member currentMember;

    /**
     * Bound to the main looper so that work finished on the pool thread can touch views, toasts
     * and the shared members there.
     */
    private Handler mHandler = new Handler(android.os.Looper.getMainLooper());

    /**
     * The arguments bundle is empty; the fragment reads everything it needs from GlobalObject.
     */
    public static PWCSettingPassWordEnterNewOneFragment getInstance() {
        PWCSettingPassWordEnterNewOneFragment fragment = new PWCSettingPassWordEnterNewOneFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both overloads cast the host, so the fragment can only be attached to a
     * PWCSettingPassWordActivity; any other host throws ClassCastException.
     */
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
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setTitle("设置密码");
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_password_enter_pass, container, false);
        initRes(view);
        return view;
    }

    /**
     * Maps each of the ten keypad ids to its digit. Taps from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_button_0:
                getNumber("0");
                break;
            case R.id.circle_button_1:
                getNumber("1");
                break;
            case R.id.circle_button_2:
                getNumber("2");
                break;
            case R.id.circle_button_3:
                getNumber("3");
                break;
            case R.id.circle_button_4:
                getNumber("4");
                break;
            case R.id.circle_button_5:
                getNumber("5");
                break;
            case R.id.circle_button_6:
                getNumber("6");
                break;
            case R.id.circle_button_7:
                getNumber("7");
                break;
            case R.id.circle_button_8:
                getNumber("8");
                break;
            case R.id.circle_button_9:
                getNumber("9");
                break;
        }
    }

    private ArrayList<Member> members;
    /**
     * Must run after onAttach because getScreenWidth uses mActivity. The member list and current
     * member are captured here and used later by showTost.
     */
    private void initRes(View view) {
        members = GlobalObject.getInstance().allMember;
        RadioOne = (MyRadioButton) view.findViewById(R.id.radio_one);
        RadioTwo = (MyRadioButton) view.findViewById(R.id.radio_two);
        RadioThree = (MyRadioButton) view.findViewById(R.id.radio_three);
        RadioFour = (MyRadioButton) view.findViewById(R.id.radio_four);
        RadioOne.setBagoundForChecked(getResources().getColor(R.color.alarm_black));
        RadioTwo.setBagoundForChecked(getResources().getColor(R.color.alarm_black));
        RadioThree.setBagoundForChecked(getResources().getColor(R.color.alarm_black));
        RadioFour.setBagoundForChecked(getResources().getColor(R.color.alarm_black));

        tipText = (TextView) view.findViewById(R.id.enter_tip_text);//密码提示textview
        cancel = (TextView) view.findViewById(R.id.cancel_text);//撤销键不显示
        radioLayout = (RelativeLayout) view.findViewById(R.id.radio_layout);
        forgetText = (TextView) view.findViewById(R.id.forget_pass_text);//忘记密码不显示
        forgetText.setVisibility(View.GONE);

        cancel.setVisibility(View.GONE);

        cancelForSpecal = (TextView) view.findViewById(R.id.cancel_text_for_specal);
        cancelForSpecal.setVisibility(View.VISIBLE);
        Button1 = (CircleButton) view.findViewById(R.id.circle_button_1);
        Button2 = (CircleButton) view.findViewById(R.id.circle_button_2);
        Button3 = (CircleButton) view.findViewById(R.id.circle_button_3);
        Button4 = (CircleButton) view.findViewById(R.id.circle_button_4);
        Button5 = (CircleButton) view.findViewById(R.id.circle_button_5);
        Button6 = (CircleButton) view.findViewById(R.id.circle_button_6);
        Button7 = (CircleButton) view.findViewById(R.id.circle_button_7);
        Button8 = (CircleButton) view.findViewById(R.id.circle_button_8);
        Button9 = (CircleButton) view.findViewById(R.id.circle_button_9);
        Button0 = (CircleButton) view.findViewById(R.id.circle_button_0);

        Button1.setOnClickListener(this);
        Button2.setOnClickListener(this);
        Button3.setOnClickListener(this);
        Button4.setOnClickListener(this);
        Button5.setOnClickListener(this);
        Button6.setOnClickListener(this);
        Button7.setOnClickListener(this);
        Button8.setOnClickListener(this);
        Button9.setOnClickListener(this);
        Button0.setOnClickListener(this);

        currentMember = GlobalObject.getInstance().currentMember;
        getScreenWidth();

        // Plays the dot slide-in once on entry and sets the page-one prompt and cancel handler.
        moveRadioView();
        cancelAction();

    }

    /**
     * The same cancel view reads "取消" or "删除", and cancelNumber decides its action from NumberC
     * and PageOne rather than from the label.
     */
    private void cancelAction() {
        tipText.setText("请输入新密码");
        cancelForSpecal.setText("取消");
        cancelForSpecal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelNumber();
            }
        });
    }


    /**
     * 点击取消键，并判断执行什么操作
     */
    private void cancelNumber() {
        // With nothing typed, cancel on page two restarts at page one. On page one it leaves the
        // screen through the activity's back handling.
        if (NumberC == 0) {
            if (PageOne == false) {
                turnToPageOne();
            } else {
                //返回上一层
                mActivity.onBackPressed();
            }


        }
        // turnToPageOne sets NumberC to 0, so after that branch this block is skipped. A single
        // tap never both changes page and deletes a digit.
        if (NumberC > 0) {
            NumberC--;
            // Decrement first, then clear: with three digits, NumberC becomes 2 and PassWord[2] is
            // cleared, leaving two dots lit.
            PassWord[NumberC] = null;
            setRadioChect(NumberC);
            for (int i = 0; i < PassWord.length; i++) {
                Log.d(TAG, "密码位数= " + (PassWord[i] == null ? "null" : "*"));
            }

            // Once the last digit is removed, the key goes back to meaning cancel.
            if (NumberC == 0) {

                cancelForSpecal.setText("取消");

            }

        }
    }

    /**
     * Resets every piece of entry state, including StringOne. Any mismatch or empty cancel
     * therefore makes the user type both entries again.
     */
    private void turnToPageOne() {
        cancelForSpecal.setText("取消");
        moveRadioView();
        PageOne = true;
        NumberC = 0;
        PassWord = new String[]{null, null, null, null};
        StringOne = "";
        StringTwo = "";

        tipText.setText("请输入新密码");
        tipText.setTextColor(getResources().getColor(R.color.alarm_black));

        setRadioChect(NumberC);
    }

    /**
     * 输入 数字 并提示删除
     *
     * @param Number
     */
    private void getNumber(String Number) {
        // Any digit tap relabels the key as delete, even when the entry is already full.
        cancelForSpecal.setText("删除");
        // Taps past the fourth digit are ignored. After a matching confirmation NumberC stays 4,
        // so further taps do nothing while the request runs.
        if (NumberC < 4) {
            // Incremented before the switch, so count n writes slot n-1. For example, the third
            // tap stores into PassWord[2].
            NumberC++;
            switch (NumberC) {
                case 0:
                    PassWord = new String[]{null, null, null, null};
                    break;
                case 1:
                    PassWord[0] = Number;
                    break;
                case 2:
                    PassWord[1] = Number;
                    break;
                case 3:
                    PassWord[2] = Number;
                    break;
                case 4:
                    PassWord[3] = Number;
                    break;
            }
            setRadioChect(NumberC);

            if (PageOne) {
                if (NumberC == 4) {
                    // Builds the string from all four slots. For example, taps 1, 2, 3, 4 give
                    // "1234".
                    for (int i = 0; i < 4; i++) {
                        StringOne = StringOne + PassWord[i];
                    }
                    moveTextViewTip();
                    nextPageForGetPassWordAgain();


                }

            } else {

                if (NumberC == 4) {
                    for (int i = 0; i < 4; i++) {
                        StringTwo = StringTwo + PassWord[i];
                    }
                    // StringTwo is rebuilt from empty on each page two, so only the latest four
                    // digits are compared.
                    if (StringOne.equals(StringTwo)) {
                        // With no network the password is not sent; the user is told and the
                        // screen closes.
                        if (NetUtil.isNetAvailable(getActivity())) {

                            getInformationData(PATH, createParams());

                        } else {//如果此时没有连接网络，则提示网络没连接
                            ToastUtil.showToast(getActivity(), "设置失败，请检查网络连接");
                            mActivity.onBackPressed();
                        }


                    } else {
                        // A mismatch discards both entries, returns to page one, vibrates and
                        // explains why.
                        Log.d(TAG, "密码不等");
                        turnToPageOne();
                        VibratorForError();
                        ToastUtil.showToast(getActivity(), "密码不一致，请重新输入。");
                    }
                }
            }
        }
    }

    /**
     * 设置小圆点选中切换
     *
     * @param Number
     */
    private void setRadioChect(int Number) {
        // Lights the first Number dots and clears the rest. Values outside 0 to 4 leave the dots
        // unchanged.
        switch (Number) {
            case 0:
                RadioOne.setChecked(false);
                RadioTwo.setChecked(false);
                RadioThree.setChecked(false);
                RadioFour.setChecked(false);
                break;
            case 1:
                RadioOne.setChecked(true);
                RadioTwo.setChecked(false);
                RadioThree.setChecked(false);
                RadioFour.setChecked(false);
                break;
            case 2:
                RadioOne.setChecked(true);
                RadioTwo.setChecked(true);
                RadioThree.setChecked(false);
                RadioFour.setChecked(false);
                break;
            case 3:
                RadioOne.setChecked(true);
                RadioTwo.setChecked(true);
                RadioThree.setChecked(true);
                RadioFour.setChecked(false);
                break;
            case 4:
                RadioOne.setChecked(true);
                RadioTwo.setChecked(true);
                RadioThree.setChecked(true);
                RadioFour.setChecked(true);
                break;
        }
    }


    /**
     * 再次输入密码
     */
    private void nextPageForGetPassWordAgain() {
        // Clears the digits and StringTwo but keeps StringOne for the comparison, then shows the
        // confirmation prompt.
        cancelForSpecal.setText("取消");
        moveRadioView();
        PageOne = false;
        NumberC = 0;
        PassWord = new String[]{null, null, null, null};
        StringTwo = "";
        tipText.setText("请再次输入密码");

        setRadioChect(NumberC);
    }


    /**
     * 小圆点的动画
     */
    private void moveRadioView() {
        // Slides the dot row from 150 px to the left back to its place in 50 ms. The field holds
        // only the latest animator, which is the one onDestroy cancels.
        objectAnimator = ObjectAnimator.ofFloat(radioLayout, "translationX", -30 * 5, 0);
        objectAnimator.setDuration(50);
        objectAnimator.setRepeatCount(0);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.start();
    }

    /**
     * 提示文字的动画
     */
    private void moveTextViewTip() {
        // Slides the prompt in from 250 px to the right over 200 ms.
        objectAnimator = ObjectAnimator.ofFloat(tipText, "translationX", 50 * 5, 0);
        objectAnimator.setDuration(200);
        objectAnimator.setRepeatCount(0);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.start();
    }

    /**
     * 错误震动 震动一次，0.1秒
     */
    private void VibratorForError() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 0 ms and then vibrates for 100 ms; a repeat index of -1 plays it once.
        vibrator.vibrate(new long[]{0, 100}, -1);
    }

    /**
     * 检测是否连接成功，如连接成功，则获取数据
     */
    private void getInformationData(final String path, final String finalParams) {
        // The URL is built on the calling thread, and the network call runs on the shared thread
        // pool.
        final URL url = TF02NetUtil.createURL(path, null);
        Log.d(TAG,"路径 ="+path);
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    // A token error is only logged and leaves json null, which JsonTool then has
                    // to handle.
                    json = TF02NetUtil.postRequestWithToken(url, finalParams, null, TF02NetUtil.createDefaultLoginRunnable(getActivity()));
                } catch (TF02NetUtil.TokenErrorException e) {
                    e.printStackTrace();
                }
                // Parsing and the follow-up run on the pool thread; only the UI work in showTost
                // is posted back to the main thread.
                JsonTool(json);
            }
        });



    }

    /**
     * 解析返回结果
     *
     * @param json
     */
    private void JsonTool(String json) {
        Log.d("resultParser", "" +json);
        String info=null;

        // Any parse failure, a missing key or a reply that is not a JSON object, is caught here.
        // info then stays null, so no toast is shown and the screen stays open.
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
            Log.d("code", jsonObject.getString("code"));
            info= jsonObject.getString("info");
            Log.d("info", info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showTost(info);


    }

    /**
     * 弹吐司 根据返回值的info值弹出吐司
     * @param info
     */
    private void showTost(final String info) {
        // Shows whatever message the server returned, success or error, on the main thread.
        if(info != null && !info.isEmpty()){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(getActivity(),info);
                }
            });

        }
        // Success is recognised only by this exact info text. Any other reply leaves local data
        // unchanged and the screen open.
        if("设置成功".equals(info)){

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The local records are updated only after the server reports success, so a
                    // failure never leaves them changed.
                    GlobalObject.getInstance().currentMember.ppwd=StringTwo;
                    GlobalObject.getInstance().currentMember.status=1;
                    // Updates the first entry in the list captured in initRes whose id matches
                    // currentMember, then stops.
                    for(int i=0 ;i<members.size();i++){
                        Member m=members.get(i);
                        if(m.id==currentMember.id){
                            m.ppwd=StringTwo;
                            m.status=1;
                            break;
                        }
                    }
                    // Stores the same list back, so the update also lands in the list captured by
                    // initRes, and then the screen closes.
                    GlobalObject.getInstance().allMember=members;
                    mActivity.onBackPressed();

                }
            });

        }

    }

    /**
     * 创建参数
     *
     * @return String
     */
    private String createParams() {
        // Built by concatenation without escaping. This holds because StringTwo contains only the
        // digits that getNumber appends. For example, member id 7 and "1234" give
        // {"memberId":7,"ppwd":"1234","status":1}.
        MemberParams = "{" +
                "\"memberId\":" + currentMember.id +
                ",\"ppwd\":\"" + StringTwo +
                "\",\"status\":1" +
                "}";
        return MemberParams;
    }
    /**
     * 获取屏幕宽度和高度
     */
    private void getScreenWidth() {
        WindowManager manager = mActivity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        ScreenWidth = outMetrics.widthPixels;
        ScreenHeight = outMetrics.heightPixels;

        float density = mActivity.getResources().getDisplayMetrics().density;
        // Only the width is converted to dp, rounding to nearest. For example, 1080 px at density
        // 3.0 gives 360.5, which becomes 360. The height stays in pixels.
        ScreenWidth = (int) (ScreenWidth / density + 0.5f);

        Log.d(TAG, "屏幕宽 =" + ScreenWidth + "\n屏幕高=" + ScreenHeight);
    }

    /**
     * 初始化变量 包括其他判断，处理等
     */
    private void initEnv() {
    }
}
