/*
 * Shows a full-screen keypad for entering a four-digit password for the member at selectPosition,
 * and reports whether it matched through EnterPassWordListener. Each digit press goes through
 * onClick to getNumber, which fills the next PassWord slot and ticks the matching dot. When the
 * fourth digit arrives, the digits are joined and compared with the member's ppwd. A match makes
 * that member the global current member and closes the window. A mismatch shakes the dots,
 * vibrates and clears the entry. The cancel text deletes the last digit, and with no digits
 * entered it closes the window.
 */
package com.torvonex.medicalpad.app.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.ToastUtil;

import java.util.ArrayList;

public class changeMemberEnterPassWordPopup implements View.OnClickListener {
    public PopupWindow mPopupWindow;
    private Context mContext;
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
    private TextView tipText;
    private TextView cancel;
    private TextView forgetPass;
    private RelativeLayout radioLayout;
    /**
     * Counts how many digits have been entered, from 0 to 4, and also serves as the index of the
     * next free slot in PassWord.
     */
    private int NumberC = 0;
    /**
     * Holds one digit string per slot, with null for an empty slot.
     */
    private String[] PassWord = new String[4];
    private Handler mHandler;
    private EnterPassWordListener enterPassListener;
    private static final String TAG = "changeMemberEnterPassWordPopup";
    private static final boolean DEBUG = true;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * The four digits are appended here for comparison, and GetPassWordAgain resets it to empty
     * after a mismatch.
     */
    private String StringOne = "";
    /**
     * An index into members, set through getposition, that defaults to 0.
     */
    private int selectPosition;
    private CircleImageView McircleImageView;
    private TextView nickNameTe;
    private Member currentMember;
    /**
     * A copy of the global member list taken at construction, so members added to the global list
     * later are not seen by this pop-up.
     */
    private ArrayList<Member> members;

    public changeMemberEnterPassWordPopup(Context context) {
        PassWord[0] = null;
        PassWord[1] = null;
        PassWord[2] = null;
        PassWord[3] = null;
        StringOne = "";
        mHandler = new Handler(Looper.getMainLooper());
        mContext = context;
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // 设置可触摸弹出框以外的区域
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.LeftToRight);
        mPopupWindow.setContentView(initViews());
        // Consuming every touch on the full-screen content view keeps taps on empty areas from
        // closing the window. The pop-up closes only through cancel, a correct password, or an
        // empty member list.
        mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public PopupWindow getmPopupWindow() {
        return mPopupWindow;
    }

    /**
     * Stores the result listener. It must be set before a fourth digit is entered, because
     * getNumber calls it without a null check.
     */
    public void EnterPassWordListener(EnterPassWordListener listener) {
        this.enterPassListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_member_circle_button_1:
                getNumber("1");
                break;
            case R.id.change_member_circle_button_2:
                getNumber("2");
                break;
            case R.id.change_member_circle_button_3:
                getNumber("3");
                break;
            case R.id.change_member_circle_button_4:
                getNumber("4");
                break;
            case R.id.change_member_circle_button_5:
                getNumber("5");
                break;
            case R.id.change_member_circle_button_6:
                getNumber("6");
                break;
            case R.id.change_member_circle_button_7:
                getNumber("7");
                break;
            case R.id.change_member_circle_button_8:
                getNumber("8");
                break;
            case R.id.change_member_circle_button_9:
                getNumber("9");
                break;
            case R.id.change_member_circle_button_0:
                getNumber("0");
                break;
        }
    }

    public View initViews() {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View popupView = inflater.inflate(R.layout.popwindow_change_member_enter_password, null);
        initRes(popupView);
        return popupView;
    }

    private void initRes(View root) {
        preferences = mContext.getSharedPreferences("jiangnan", Activity.MODE_PRIVATE);
        editor = preferences.edit();
        McircleImageView = (CircleImageView) root.findViewById(R.id.member_icon_for_chang);
        nickNameTe = (TextView) root.findViewById(R.id.nick_name_for_change);
        RadioOne = (MyRadioButton) root.findViewById(R.id.change_member_radio_one);
        RadioTwo = (MyRadioButton) root.findViewById(R.id.change_member_radio_two);
        RadioThree = (MyRadioButton) root.findViewById(R.id.change_member_radio_three);
        RadioFour = (MyRadioButton) root.findViewById(R.id.change_member_radio_four);
        RadioOne.setBagoundForChecked(mContext.getResources().getColor(R.color.grey_button));
        RadioTwo.setBagoundForChecked(mContext.getResources().getColor(R.color.grey_button));
        RadioThree.setBagoundForChecked(mContext.getResources().getColor(R.color.grey_button));
        RadioFour.setBagoundForChecked(mContext.getResources().getColor(R.color.grey_button));
        tipText = (TextView) root.findViewById(R.id.change_member_enter_tip_text);
        cancel = (TextView) root.findViewById(R.id.change_member_cancel_text);
        forgetPass = (TextView) root.findViewById(R.id.change_member_forget_passw);
        forgetPass.setVisibility(View.GONE);
        radioLayout = (RelativeLayout) root.findViewById(R.id.change_member_radio_layout);
        Button1 = (CircleButton) root.findViewById(R.id.change_member_circle_button_1);
        Button2 = (CircleButton) root.findViewById(R.id.change_member_circle_button_2);
        Button3 = (CircleButton) root.findViewById(R.id.change_member_circle_button_3);
        Button4 = (CircleButton) root.findViewById(R.id.change_member_circle_button_4);
        Button5 = (CircleButton) root.findViewById(R.id.change_member_circle_button_5);
        Button6 = (CircleButton) root.findViewById(R.id.change_member_circle_button_6);
        Button7 = (CircleButton) root.findViewById(R.id.change_member_circle_button_7);
        Button8 = (CircleButton) root.findViewById(R.id.change_member_circle_button_8);
        Button9 = (CircleButton) root.findViewById(R.id.change_member_circle_button_9);
        Button0 = (CircleButton) root.findViewById(R.id.change_member_circle_button_0);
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
        members = new ArrayList<>();
        members.clear();
        members.addAll(GlobalObject.getInstance().allMember);
        // Sets the initial prompt and the cancel label, and routes cancel taps to cancelNumber.
        cancelAction();
    }

    private void setIcon() {
        if (members.size() != 0) {
            // While the URL loads, the member's local icon is shown as the placeholder. Nothing is
            // shown when the member list is empty.
            Glide.with(mContext).load(members.get(selectPosition).iconUrl).placeholder(members.get(selectPosition).icon).into(McircleImageView);
            nickNameTe.setText(members.get(selectPosition).nickName);

        }
    }

    /**
     * 显示取消或者提示文字
     * 设置所有内容
     */
    private void cancelAction() {
        tipText.setText("请输入密码");
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelNumber();
            }
        });
    }

    /**
     * 点击取消的数字
     * 只能按四次
     */
    private void cancelNumber() {
        // With no digits entered, a tap closes the pop-up. Otherwise the last digit is removed.
        // For example, NumberC 3 becomes 2, slot 2 is cleared and two dots stay ticked.
        if (NumberC == 0) {
            dismiss();
        }
        if (NumberC > 0) {
            NumberC--;
            PassWord[NumberC] = null;
            setRadioChect(NumberC);
            for (int i = 0; i < PassWord.length; i++) {
                Log.d(TAG, "密码位数= " + (PassWord[i] != null));
            }
            if (NumberC == 0) {
                cancel.setText("取消");
            }
        }
    }

    /**
     * 获得密码的数字
     */
    private void getNumber(String number) {
        // The label becomes delete on every digit press, including presses that are ignored once
        // four digits are stored.
        cancel.setText("删除");
        if (NumberC < 4) {
            NumberC += 1;
            switch (NumberC) {
                case 0:
                    PassWord[0] = null;
                    PassWord[1] = null;
                    PassWord[2] = null;
                    PassWord[3] = null;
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
            // The slots are joined in order, so presses 1, 2, 3, 4 give "1234", which is compared
            // with ppwd by exact string equality.
            if (NumberC == 4) {
//                密码输入完毕  比较一下
                if (members.size() == 0) {
                    dismiss();
                    return;
                }
                for (int j = 0; j < 4; j++) {
                    StringOne = StringOne + PassWord[j];
                }
                if (members.get(selectPosition).ppwd.equals(StringOne)) {
                    Log.d(TAG, "密码验证正确");
                    // The global current member is set before the listener runs, so the callback
                    // already sees the newly chosen member.
                    GlobalObject.getInstance().currentMember =members.get(selectPosition);
                    enterPassListener.obtainMessage(true);
                    dismiss();
                } else {
                    Log.d(TAG, "密码验证错误");
                    // The listener hears about the failure first, and then the entry is cleared
                    // for another try while the pop-up stays open.
                    enterPassListener.obtainMessage(false);
//                    重新输入密码
                    GetPassWordAgain();
                }

            }
        }

    }

    /**
     * 设置密码的checkbox
     *
     * @param NumberC
     */
    private void setRadioChect(int NumberC) {
        // Ticks the first n dots and clears the rest, so the dots always match the number of
        // digits entered.
        switch (NumberC) {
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
     * 密码错误的震动
     */
    private void VibratorForError() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern means no delay, then 100 ms of vibration. The repeat index -1 plays it once.
        long[] pattern = {0, 100};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * 密码错误  震动  提示
     */
    private void GetPassWordAgain() {
        ToastUtil.showToast(mContext, "密码错误");
        cancel.setText("取消");
        VibratorForError();
        moveRadioView();
        // All entry state returns to the starting values: count 0, empty slots, empty buffer and
        // no dots ticked.
        NumberC = 0;
        PassWord[0] = null;
        PassWord[1] = null;
        PassWord[2] = null;
        PassWord[3] = null;
        StringOne = "";
        setRadioChect(NumberC);
    }

    /**
     * 密码圆点左右抖动
     */
    private void moveRadioView() {
        // Over 50 ms the dot row jumps 150 px left, returns, moves 50 px right and settles at 0,
        // which gives a short shake.
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(radioLayout, "translationX", -150, 0F, 50, 0F);
        moveIn.setDuration(50);
        moveIn.setRepeatCount(0);
        moveIn.setRepeatMode(ValueAnimator.RESTART);
        moveIn.start();
    }

    /**
     * 关闭popupWindow
     */
    public void dismiss() {
        // This check lets dismiss be called safely when the window was never shown or is already
        // closed.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 在屏幕底部显示
     *
     * @param view
     */
    public void showPopup(View view) {
        // The window is full size, so bottom gravity mainly sets where the open animation anchors.
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Call this before the user types a password, because it chooses which member's password is
     * checked and whose icon and nickname are shown.
     */
    public void getposition(int position) {
        selectPosition = position;
        setIcon();
    }

    /**
     * 密码输入完毕后   根据密码进入对应的账户
     */
    public interface EnterPassWordListener {
        void obtainMessage(boolean passed);
    }
}
