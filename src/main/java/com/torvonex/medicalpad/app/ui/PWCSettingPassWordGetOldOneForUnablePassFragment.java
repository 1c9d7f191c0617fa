/*
 * Runs a four-digit PIN pad that asks for the current member's old password and, once it matches,
 * asks the server to switch that member's password status between 1 and 0. Each digit tap fills
 * PassWord and the four dot indicators. The fourth digit triggers a local comparison with the
 * cached ppwd, then a network check, a POST on a pool thread, JSON parsing, and results posted
 * back to the main thread through mHandler. On a success reply the status is flipped in
 * GlobalObject's current member and in the matching entry of its member list, and the screen
 * closes. The forgot-password link stores flags in shared preferences and opens a verification
 * activity instead.
 */
package com.torvonex.medicalpad.app.ui;

import android.animation.ObjectAnimator;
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

public class PWCSettingPassWordGetOldOneForUnablePassFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "PWCSettingPassWordGetOldOneForUnablePassFragment";
    private static final boolean DEBUG = true;

    private PWCSettingPassWordActivity mActivity;
    private MyRadioButton RadioOne, RadioTwo, RadioThree, RadioFour;
    private TextView tipText, forgetPass, cancel;
    private RelativeLayout radioLayout;
    private CircleButton Button1, Button2, Button3, Button4, Button5, Button6, Button7, Button8, Button9, Button0;
    /**
     * Number of digits entered so far, 0 to 4; it picks the slot of PassWord the next digit fills
     * and how many dots setRadioChect lights.
     */
    private int NumberC = 0;
    /**
     * Entered digits in order, one per slot; a slot stays null until filled and is cleared again
     * by delete or by a wrong entry.
     */
    private String[] PassWord = {null, null, null, null};
    /**
     * The four digits joined for comparison, e.g. taps 1, 2, 3, 4 give "1234".
     */
    private String StringOne = "";
    private ArrayList<Member> members;
    /**
     * Bound to the main looper so results from the pool thread can show toasts and close the
     * screen.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Resolved through NetUtil.server once, when the class is loaded.
     */
    private static final String PATH = NetUtil.server("https://medical-api.example:8070/TF02/V2/info/ppwdAndStatus");
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Snapshot of GlobalObject's current member taken in initRes; its ppwd is the expected code,
     * and its id and status shape the request.
     */
    private Member currentMember;

    public static PWCSettingPassWordGetOldOneForUnablePassFragment getInstance() {
        // Arguments are an empty bundle; the fragment reads all its data from GlobalObject
        // instead.
        PWCSettingPassWordGetOldOneForUnablePassFragment fragment = new PWCSettingPassWordGetOldOneForUnablePassFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both attach overloads store the host so mActivity is set whichever one the platform
        // calls; a host that is not PWCSettingPassWordActivity throws ClassCastException here.
        mActivity = (PWCSettingPassWordActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (PWCSettingPassWordActivity) activity;
    }

    /**
     * Kept as a field so onDestroy can stop a shake that is still running.
     */
    private ObjectAnimator objectAnimator;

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
        // Set on every resume so the title is restored when this fragment comes back to the front.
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
        View View = inflater.inflate(R.layout.fragment_setting_password_enter_pass, container, false);
        initRes(View);
        return View;
    }

    @Override
    public void onClick(View v) {
        // Maps each keypad button to its digit; other ids do nothing, since cancel and
        // forget-password get their own listeners in cancelAction.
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

    private void initEnv() {
    }

    /**
     * Must run before any tap can arrive, since it fills members, preferences, the views and
     * currentMember that the tap handlers read.
     */
    private void initRes(View v) {

        members = GlobalObject.getInstance().allMember;
        preferences = mActivity.getSharedPreferences("jiangnan", Context.MODE_PRIVATE);
        editor = preferences.edit();

        RadioOne = (MyRadioButton) v.findViewById(R.id.radio_one);
        RadioTwo = (MyRadioButton) v.findViewById(R.id.radio_two);
        RadioThree = (MyRadioButton) v.findViewById(R.id.radio_three);
        RadioFour = (MyRadioButton) v.findViewById(R.id.radio_four);

        RadioOne.setBagoundForChecked(getResources().getColor(R.color.alarm_black));
        RadioTwo.setBagoundForChecked(getResources().getColor(R.color.alarm_black));
        RadioThree.setBagoundForChecked(getResources().getColor(R.color.alarm_black));
        RadioFour.setBagoundForChecked(getResources().getColor(R.color.alarm_black));

        tipText = (TextView) v.findViewById(R.id.enter_tip_text);
        cancel = (TextView) v.findViewById(R.id.cancel_text);
        radioLayout = (RelativeLayout) v.findViewById(R.id.radio_layout);
        forgetPass = (TextView) v.findViewById(R.id.forget_pass_text);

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
        // Sets the initial prompt and cancel label and wires the cancel and forget-password
        // listeners.
        cancelAction();
    }


    private void cancelAction() {
        tipText.setText("请输入旧密码");
        cancel.setText("取消");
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

    /**
     * Index in members of the current member, recorded by forgetPassWord.
     */
    private int currenMemberPosition;

    /**
     * Finds the current member by id, saves isOppenApp as false and its index as selectPosition,
     * then leaves for verification; if no entry matches, nothing happens.
     */
    private void forgetPassWord() {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).id == currentMember.id) {
                currenMemberPosition = i;
                editor.putBoolean("isOppenApp", false);
                editor.commit();
                editor.putInt("selectPosition", i);
                editor.commit();
                getNewPass();
                return;
            }
        }
    }

    private void getNewPass() {
        // Closes this screen first, then launches the verification activity from the host.
        mActivity.onBackPressed();
        Intent intent = new Intent(mActivity, PWBGetVerifyForChangeMemberPassWordActivity.class);
        mActivity.startActivity(intent);
    }


    /**
     * With no digits it closes the screen; otherwise it clears the last digit, e.g. NumberC 3
     * becomes 2, PassWord[2] is nulled and two dots stay lit, and the label returns to cancel once
     * empty.
     */
    private void cancelNumber() {
        if (NumberC == 0) {
            mActivity.onBackPressed();
        }
        if (NumberC > 0) {
            NumberC -= 1;
            PassWord[NumberC] = null;
            setRadioChect(NumberC);
            for (int i = 0; i < PassWord.length; i++) {
                if (DEBUG)
                    Log.d(TAG, "密码位数= " + (PassWord[i] == null ? "null" : "*"));
            }
            if (NumberC == 0) {
                cancel.setText("取消");
            }

        }
    }

    /**
     * Appends one digit while fewer than four are held; taps after the fourth are ignored until a
     * digit is deleted or the entry is reset. The check is local, against currentMember.ppwd, so
     * the server is contacted only after a match.
     */
    private void getNumber(String number) {
        cancel.setText("删除");
        if (NumberC < 4) {
            NumberC += 1;
            // NumberC is already incremented, so case n writes slot n-1.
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
            if (NumberC == 4) {
                // Digits of an earlier full entry (e.g. before a failed request) are dropped.
                StringOne = "";
                for (int j = 0; j < 4; j++) {
                    StringOne += PassWord[j];
                }
                if (currentMember.ppwd.equals(StringOne)) {
                    if (DEBUG)
                        Log.d(TAG, "密码验证正确");
                    isUnablePass();
                } else {
                    if (DEBUG)
                        Log.d(TAG, "密码验证错误");
                    GetPassWordAgain();
                }
            }
        }
    }


    private void isUnablePass() {
        // When offline the change is abandoned with a toast and the screen closes.
        if (NetUtil.isNetAvailable(getActivity())) {
            SettingPassWordClose();
        } else {
            ToastUtil.showToast(getActivity(), "设置失败，请检查网络连接");
            mActivity.onBackPressed();
        }
    }

    private void SettingPassWordClose() {
        getInformationData(PATH, createParams());
    }

    private void getInformationData(final String path, final String params) {
        // The URL is built on the calling thread; the blocking POST runs on the shared pool, so
        // nothing inside the runnable may touch views directly.
        final URL url = TF02NetUtil.createURL(path, null);
        if (DEBUG)
            Log.d(TAG, "路径 =" + path);
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    // Sends the JSON body, with a runnable built from the current activity to
                    // handle token failures.
                    result = TF02NetUtil.postRequestWithToken(url, params, null, TF02NetUtil.createDefaultLoginRunnable(getActivity()));
                } catch (TF02NetUtil.TokenErrorException e) {
                    e.printStackTrace();
                    // The login runnable already takes the user back to login.
                    return;
                }
                JsonTool(result);
            }
        });
    }

    /**
     * Runs on the pool thread. Any parse failure, a reply that is not a JSON object, or a missing
     * code or info key leaves info null, which showTost treats as a failed change.
     */
    private void JsonTool(String result) {
        Log.d("resultParser", "" + result);
        String code = null, info = null;
        try {
            JSONTokener jsonParser = new JSONTokener(result);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            code = person.getString("code");
            Log.d("code", code);
            info = person.getString("info");
            Log.d("info", info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showTost(info);
    }

    /**
     * Every branch posts to mHandler, so toasts and state changes run on the main thread. A
     * non-empty info is shown as it is; only the exact success text also flips the status and
     * closes the screen. Any other non-empty reply leaves the pad open with four lit dots.
     */
    private void showTost(final String finalInfo) {
        if (finalInfo != null && !finalInfo.isEmpty()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(getActivity(), finalInfo);
                }
            });
        } else {
            // No reply, or one that is not the expected JSON: the change failed.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(getActivity(), "设置失败，请检查网络连接");
                    mActivity.onBackPressed();
                }
            });
        }
        // Posted after the toast, so the toast runs first on the main thread.
        if ("设置成功".equals(finalInfo)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Flips status in the global current member and in the list entry with the
                    // same id, e.g. 1 becomes 0; a status other than 0 or 1 is left as it is, but
                    // the screen still closes.
                    if (GlobalObject.getInstance().currentMember.status == 1) {
                        GlobalObject.getInstance().currentMember.status = 0;
                        for (int w = 0; w < members.size(); w++) {
                            if (members.get(w).id == currentMember.id) {
                                members.get(w).status = 0;
                                GlobalObject.getInstance().allMember = members;
                                break;
                            }
                        }
                    } else if (GlobalObject.getInstance().currentMember.status == 0) {
                        GlobalObject.getInstance().currentMember.status = 1;
                        for (int w = 0; w < members.size(); w++) {
                            if (members.get(w).id == currentMember.id) {
                                members.get(w).status = 1;
                                GlobalObject.getInstance().allMember = members;
                                break;
                            }
                        }
                    }
                    mActivity.onBackPressed();
                }
            });
        }
    }

    // Request body that flips the member's password status.
    private String createParams() {
        // With id 7, ppwd 1234 and status 1 this gives {"memberId":7,"ppwd":"1234","status":0};
        // any status other than 1 requests 1.
        if (currentMember.status == 1)
            return "{\"memberId\":" + currentMember.id + "," +
                    "\"ppwd\":\"" + currentMember.ppwd + "\"," +
                    "\"status\":0}";
        else
            return "{\"memberId\":" + currentMember.id + "," +
                    "\"ppwd\":\"" + currentMember.ppwd + "\"," +
                    "\"status\":1}";
    }

    /**
     * Lights the first Number dots and clears the rest; a value outside 0 to 4 changes nothing.
     */
    private void setRadioChect(int Number) {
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

    private void VibratorForError() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(mActivity.VIBRATOR_SERVICE);
        // Pattern of no delay then 100 ms on, with repeat index -1 so it plays once.
        vibrator.vibrate(new long[]{0, 100}, -1);
    }

    /**
     * On a wrong code it shows a toast, vibrates and shakes the dots, then resets the count, the
     * digits and the dots so a fresh entry starts from the first slot.
     */
    private void GetPassWordAgain() {
        ToastUtil.showToast(getActivity(), "密码错误");
        cancel.setText("取消");
        VibratorForError();
        moveRadioView();
        NumberC = 0;
        PassWord = new String[]{null, null, null, null};
        StringOne = "";
        setRadioChect(NumberC);
    }

    private void moveRadioView() {
        // Shakes the dots sideways through -150, 0, 50 and back to 0 pixels within 50 ms, once.
        objectAnimator = ObjectAnimator.ofFloat(radioLayout, "translationX", -150, 0, 50, 0);
        objectAnimator.setDuration(50);
        objectAnimator.setRepeatCount(0);
        objectAnimator.setRepeatMode(android.animation.ValueAnimator.RESTART);
        objectAnimator.start();
    }

}
