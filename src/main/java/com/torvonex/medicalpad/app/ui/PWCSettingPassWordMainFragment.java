/*
 * Shows the current member's avatar and nickname with a read-only password switch, and sends taps
 * on to the next password screen in the hosting PWCSettingPassWordActivity. getCurrentMember
 * re-reads GlobalObject's currentMember each time the view is built and on every resume. It sets
 * the switch and the change-password row from that member's status and ppwd, then attaches the tap
 * handler to the switch row. All navigation goes through mActivity.setFragment, so the fragment
 * must be attached to that activity.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.view.CircleImageView;
import com.torvonex.medicalpad.app.util.NetUtil;

/**
 * 设置密码的主页面：显示当前成员、密码开关以及修改密码的入口
 * 密码已开启时可以修改密码，从未设置过密码时先进入获取验证码的页面
 */

public class PWCSettingPassWordMainFragment extends Fragment {
    private static final String TAG = "SettingPassWordMainFragment";
    /**
     * Set in onAttach and used for setFragment and setTitle, so it is null until the fragment is
     * attached.
     */
    private PWCSettingPassWordActivity mActivity;
    private LinearLayout changePassWord;//4.设置密码修改的密码布局
    private LinearLayout switchLayout;//1.设置密码布局
    private Switch mySwitchShowPass;//2.设置密码开关
    private TextView changeTextTip;//3.修改密码的文字
    private CircleImageView circleImageViewPass;//成员图标
    private TextView nickNameTe;//设备成员的昵称
    private Member currentMember;
    private static final String PATH = NetUtil.server("https://api.example:8070/TF02/V2/info/ppwdAndStatus");
    private static final boolean DEBUG = true;

    /**
     * Builds the fragment with an empty arguments Bundle; no values are passed in.
     */
    public static PWCSettingPassWordMainFragment getInstance(){
        PWCSettingPassWordMainFragment fragment = new PWCSettingPassWordMainFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if any other activity hosts this fragment, since
        // navigation relies on PWCSettingPassWordActivity.setFragment.
        mActivity = (PWCSettingPassWordActivity)context;
    }
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Same cast for the older Activity callback, so mActivity is set whichever of the two
        // callbacks the platform calls.
        mActivity = (PWCSettingPassWordActivity) activity;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    @Override
    public void onResume(){
        super.onResume();
        mActivity.setTitle("设置密码");
        // Refreshes the views on every return to this page, so a status or ppwd changed in
        // GlobalObject while away shows up here.
        getCurrentMember();
    }
    @Override
    public void onStop(){
        super.onStop();
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEnv();
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_setting_password, container, false);
        // initRes also fills the views from the current member, so they are populated before
        // onResume refreshes them again.
        initRes(v);
        return  v;
    }
    private void initRes(View v){
        changePassWord = (LinearLayout) v.findViewById(R.id.change_pass_word_layout);
        switchLayout = (LinearLayout) v.findViewById(R.id.switch_layout_password);
        mySwitchShowPass = (Switch) v.findViewById(R.id.setting_password_switcher);
        changeTextTip = (TextView) v.findViewById(R.id.change_text_tip);
        circleImageViewPass = (CircleImageView) v.findViewById(R.id.curren_member_pass_set);
        nickNameTe = (TextView) v.findViewById(R.id.member_nick_name_pass);
        getCurrentMember();
    }
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Needs the views from initRes. Worked cases: status 0 turns the switch off and greys the
     * change row. A nonzero status with ppwd "abc" goes to nextStep, which turns the switch on and
     * enables the change row.
     */
    private void getCurrentMember(){
        GlobalObject globalObject = GlobalObject.getInstance();
        currentMember = globalObject.currentMember;
        // The switch only displays state; taps are handled by the listener on the surrounding
        // switchLayout.
        mySwitchShowPass.setClickable(false);
        // Glide shows the member's local icon drawable until the image at iconUrl has loaded.
        Glide.with(mActivity).load(currentMember.iconUrl).placeholder(currentMember.icon).into(circleImageViewPass);
        nickNameTe.setText(currentMember.nickName);
        if(currentMember.status==0){
            //密码非功能开启的状态
            mySwitchShowPass.setChecked(false);
            changePassWord.setClickable(false);
            changeTextTip.setTextColor(getResources().getColor(R.color.hui));
            Log.d(TAG,"密码关闭状态");
        }
        else if(!"null".equals(currentMember.ppwd)&&currentMember.ppwd!=null&&!currentMember.ppwd.isEmpty()){
            nextStep();
        }
        // Runs on every refresh; each call replaces the listener set on switchLayout by the
        // previous call.
        switchChangeListenner();

    }

    /**
     * Reads currentMember at tap time, so it follows the member loaded by the last refresh.
     * Examples: status 1 opens the old-password page. Status 0 with ppwd null opens the
     * verification page. Status 0 with ppwd "abc" opens the same old-password page as status 1.
     */
    private void switchChangeListenner() {
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentMember.status==1) {
                    //跳转到获取当前密码的页面
                    mActivity.setFragment(PWCSettingPassWordGetOldOneForUnablePassFragment.getInstance(),"get_change",true);
                }
                else {
                            if("null".equals(currentMember.ppwd)||currentMember.ppwd==null||currentMember.ppwd.isEmpty()){
                                //第一次设置密码
                                //跳转到获取验证码的界面
                                firstSettingPassWord();
                            }else {
                                mActivity.setFragment(PWCSettingPassWordGetOldOneForUnablePassFragment.getInstance(),"get_change",true);
                            }
                        }
            }
        });
    }
    //第一次设置密码的时候
    private void firstSettingPassWord(){
        // First-time setup starts at the verification-code page, added under tag "get_verify".
        mActivity.setFragment(PWCSettingPassWordGetVerifyFragment.getInstance(),"get_verify",true);
    }

    /**
     * Enables the change row; tapping it opens PWCSettingPassWordGetOldOneFragment under tag
     * "get_old_pass".
     */
    private void nextStep() {
                //密码已经设置
                mySwitchShowPass.setChecked(true);
                changePassWord.setClickable(true);
                changeTextTip.setTextColor(getResources().getColor(R.color.alarm_black));
                changePassWord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到获取旧密码的页面
                        mActivity.setFragment(PWCSettingPassWordGetOldOneFragment.getInstance(),"get_old_pass",true);
                        }
                    });
        }
    private void initEnv(){

    }
    }
