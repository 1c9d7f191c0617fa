/*
 * Runs the four-digit old-password check that comes before a member may set a new one. Taps on the
 * ten circle buttons go through onClick to getNumber. getNumber fills the PassWord slots, lights
 * the matching dots through setRadioChect and, at the fourth digit, compares the joined digits
 * with the current member's ppwd from GlobalObject. A match hands over to the new-password
 * fragment; a mismatch toasts, vibrates, shakes the dot row and resets the entry. The cancel text
 * acts as a delete key while digits are entered, and the forget-password link stores the member's
 * list position in shared preferences before opening the verification activity.
 */
package com.torvonex.medicalpad.app.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.ToastUtil;
import com.torvonex.medicalpad.app.view.CircleButton;
import com.torvonex.medicalpad.app.view.MyRadioButton;

import java.util.ArrayList;

/**
 * 密码重置对象，输入原密码
 * 输入原密码页面
 */
public class PWCSettingPassWordGetOldOneFragment extends Fragment implements View.OnClickListener {
    private static final boolean DEBUG = true;
    private static final String TAG = "SettingPassWordGetOldOneFragment";

    //RadioButton 创建对象
    private MyRadioButton RadioOne;
    private MyRadioButton RadioTwo;
    private MyRadioButton RadioThree;
    private MyRadioButton RadioFour;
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
    private TextView tipText;
    private TextView cancel;
    private TextView forgetPass;
    private RelativeLayout radioLayout;

    /**
     * Set in onAttach by casting the host, so this fragment can only be attached to a
     * PWCSettingPassWordActivity; any other host makes the cast throw ClassCastException.
     */
    private PWCSettingPassWordActivity mActivity;

    /**
     * Both are read from GlobalObject in initRes; forgetPassWord matches currentMember against
     * members by id to find its index in the list.
     */
    private ArrayList<Member> members;
    private Member currentMember;
    private int currenMemberPosition;


    /**
     * Kept between 0 and 4, this count is both the number of dots lit and one past the last filled
     * slot in PassWord.
     */
    private int NumberC = 0;//当前输入密码位数
    /**
     * Slot n holds the digit typed at position n+1, or null while that position is still empty.
     */
    private String[] PassWord = {null, null, null, null};
    /**
     * Holds the four digits joined into one string for the comparison with ppwd; only
     * GetPassWordAgain clears it.
     */
    private String StringOne = "";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ObjectAnimator objectAnimator;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public PWCSettingPassWordGetOldOneFragment() {
    }

    /**
     * Builds the fragment with an empty arguments bundle.
     */
    public static PWCSettingPassWordGetOldOneFragment getInstance() {
        PWCSettingPassWordGetOldOneFragment fragment = new PWCSettingPassWordGetOldOneFragment();
        fragment.setArguments(new Bundle());
        return fragment;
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
        // Stops a shake animation that may still be running on radioLayout when the fragment is
        // destroyed.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_password_enter_pass, container, false);
        initRes(v);
        return v;
    }

    /**
     * Must run before any click can arrive, because getNumber, cancelNumber and forgetPassWord all
     * use the views, preferences editor and members read here.
     */
    private void initRes(View v) {
        members = GlobalObject.getInstance().allMember;
        // The editor obtained here is the one that forgetPassWord writes through.
        preferences = mActivity.getSharedPreferences("jiangnan", Context.MODE_PRIVATE);
        editor = preferences.edit();
        //RadioButton  实例化
        RadioOne = (MyRadioButton) v.findViewById(R.id.radio_one);
        RadioTwo = (MyRadioButton) v.findViewById(R.id.radio_two);
        RadioThree = (MyRadioButton) v.findViewById(R.id.radio_three);
        RadioFour = (MyRadioButton) v.findViewById(R.id.radio_four);

        // Gives all four dots the same fill colour for their checked state.
        RadioOne.setBagoundForChecked(getResources().getColor(R.color.alarm_black));
        RadioTwo.setBagoundForChecked(getResources().getColor(R.color.alarm_black));
        RadioThree.setBagoundForChecked(getResources().getColor(R.color.alarm_black));
        RadioFour.setBagoundForChecked(getResources().getColor(R.color.alarm_black));

        //Radio  其他
        tipText = (TextView) v.findViewById(R.id.enter_tip_text);
        cancel = (TextView) v.findViewById(R.id.cancel_text);
        radioLayout = (RelativeLayout) v.findViewById(R.id.radio_layout);
        forgetPass = (TextView) v.findViewById(R.id.forget_pass_text);

        /** 创造 9+1个圆形按钮*/
        Button1 = (CircleButton) v.findViewById(R.id.circle_button_1);
        Button2 = (CircleButton) v.findViewById(R.id.circle_button_2);
        Button3 = (CircleButton) v.findViewById(R.id.circle_button_3);
        Button4 = (CircleButton) v.findViewById(R.id.circle_button_4);
        Button5 = (CircleButton) v.findViewById(R.id.circle_button_5);
        Button6 = (CircleButton) v.findViewById(R.id.circle_button_6);
        Button7 = (CircleButton) v.findViewById(R.id.circle_button_7);
        Button8 = (CircleButton) v.findViewById(R.id.circle_button_8);
        Button9 = (CircleButton) v.findViewById(R.id.circle_button_9);
        Button0 = (CircleButton) v.findViewById(R.id.circle_button_0);

        //绑定 点击事件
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

        //获取现在用户对象
        currentMember = GlobalObject.getInstance().currentMember;
        //设置提示文字及取消、忘记密码按钮
        cancelAction();
    }

    private void cancelAction() {
        //页面说明文字
        tipText.setText("请输入旧密码");
        //取消按钮文字
        cancel.setText("取消");

        // The cancel label is later switched between 取消 and 删除 by getNumber, cancelNumber and
        // GetPassWordAgain, so the same listener serves as both cancel and delete.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelNumber();
            }
        });

        forgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPassWord();
            }
        });
    }

    private void forgetPassWord() {
        // Linear search by id; if the current member is not in the list, nothing is stored and no
        // screen opens.
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).id == currentMember.id) {
                currenMemberPosition = i;
                // Each value is committed synchronously, so both are written before the
                // verification activity is started.
                editor.putBoolean("isOppenApp", false);
                editor.commit();
                editor.putInt("selectPosition", i);
                editor.commit();
                getNewPass();
                break;
            }
        }
    }

    private void getNewPass() {
        // Starts the verification activity, then leaves this screen through the host's back
        // handling.
        Intent intent = new Intent(mActivity, PWBGetVerifyForChangeMemberPassWordActivity.class);
        mActivity.startActivity(intent);
        mActivity.onBackPressed();
    }

    //cancel 取消按钮执行事件
    private void cancelNumber() {
        //当前位数为0时，说明没有输入密码
        if (NumberC == 0) {
            // With nothing typed, cancel leaves the screen; the next branch cannot also run,
            // because NumberC is not changed here.
            mActivity.onBackPressed();
        }
        //大于  0 的情况
        if (NumberC > 0) {
            // Removes the last digit. For example, with three digits NumberC goes from 3 to 2,
            // PassWord[2] is cleared and two dots stay lit.
            NumberC--;
            PassWord[NumberC] = null;
            setRadioChect(NumberC);
            for (int i = 0; i < PassWord.length; i++) {
                if (DEBUG) {
                    Log.d(TAG, "密码位数= " + PassWord[i]);
                }
            }
            // Once the last digit is gone, the label reverts from delete to cancel.
            if (NumberC == 0) {
                cancel.setText("取消");
            }
        }
    }

    //其他 按钮执行事件
    private void getNumber(String number) {
        // Any digit press switches the label to delete, even a press that is ignored because four
        // digits are already in.
        cancel.setText("删除");
        if (NumberC < 4) {
            // The counter is raised before the switch, so the digit lands in slot NumberC-1; the
            // first press makes NumberC 1 and fills PassWord[0].
            NumberC++;
            switch (NumberC) {
                case 0:
                    PassWord = new String[]{null, null, null, null};
                    break;
                case 1:
                    PassWord[0] = number;
                    break;
                case 2:
                    PassWord[1] = number;
                    break;
                case 3:
                    PassWord[2] = number;
                    break;
                case 4:
                    PassWord[3] = number;
                    break;
            }
            setRadioChect(NumberC);
            //输入满四位时校验密码
            if (NumberC == 4) {
                // Joins the four slots in order, so entering 1, 2, 3, 4 gives the string 1234 to
                // compare with ppwd.
                for (int i = 0; i < 4; i++) {
                    StringOne = StringOne + PassWord[i];
                }
                // Requires the current member to have a non-null ppwd, since equals is called on
                // it.
                if (currentMember.ppwd.equals(StringOne)) {
                    if (DEBUG) Log.d(TAG, "密码验证正确");
                    isUnablePass();
                    // On a match the screen is left through the host's back handling, and then the
                    // new-password fragment is shown under the tag get_new_pass.
                    mActivity.onBackPressed();
                    mActivity.setFragment(PWCSettingPassWordEnterNewOneFragment.getInstance()
                            , "get_new_pass", true);
                } else {
                    if (DEBUG) Log.d(TAG, "密码验证错误");
                    GetPassWordAgain();
                }
            }
        }
    }

    /**
     * RadioButton 输出显示样式
     *
     * @param i 位数
     *          当输入错误的时候 直接清空
     */
    private void setRadioChect(int i) {
        // Lights the first i dots and clears the rest; i equal to 0 clears all four, and any value
        // outside 0 to 4 changes nothing.
        switch (i) {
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
     * 密码错误的时候震动
     */
    private void VibratorForError() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern has no initial delay and one 100 ms pulse; repeat index -1 plays it only
        // once.
        vibrator.vibrate(new long[]{0, 100}, -1);
    }

    /**
     * 密码错误执行函数
     */
    private void GetPassWordAgain() {
        ToastUtil.showToast(getActivity(), "密码错误");
        cancel.setText("取消");
        //震动
        VibratorForError();
        //密码框轻微抖动
        moveRadioView();
        // Resets the count, slots, joined string and dots together, so the next attempt starts
        // from an empty four-digit entry.
        NumberC = 0;
        PassWord = new String[]{null, null, null, null};
        StringOne = "";
        setRadioChect(NumberC);
    }

    /**
     * 当密码错误的时候抖动密码框
     */
    private void moveRadioView() {
        // Moves radioLayout horizontally through -150, 0, 50 and back to 0 pixels within 50 ms,
        // played once; the field is kept so that onDestroy can cancel it.
        objectAnimator = ObjectAnimator.ofFloat(radioLayout, "translationX"
                , -150, 0, 50, 0);
        objectAnimator.setDuration(50);
        objectAnimator.setRepeatCount(0);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        objectAnimator.start();
    }

    @Override
    public void onClick(View v) {
        // Maps each circle button id to its digit as a string; clicks from any other view fall
        // through and do nothing.
        switch (v.getId()) {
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
            case R.id.circle_button_0:
                getNumber("0");
                break;
        }
    }

    private void isUnablePass() {
    }

    private void initEnv() {
    }
}
