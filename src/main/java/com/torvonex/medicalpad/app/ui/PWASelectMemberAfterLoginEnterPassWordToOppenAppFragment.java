/*
 * Collects a four-digit PIN for the member held in GlobalObject.currentMember and, when it equals
 * that member's ppwd, calls replaceMember, opens MainActivity and finishes the host activity. The
 * ten digit buttons feed getNumber, which fills PassWord and advances NumberC, while cancelNumber
 * steps back one digit or leaves the page when nothing is typed; setRadioChect keeps the four
 * indicators in step with NumberC after each change. A wrong PIN shows a toast, vibrates, shakes
 * the indicator row and resets all entry state through GetPassWordAgain. The forgotten-PIN link
 * stores a preference flag and opens the verification screen.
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

import cn.smssdk.EventHandler;

import com.bumptech.glide.Glide;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.ToastUtil;
import com.torvonex.medicalpad.app.view.CircleButton;
import com.torvonex.medicalpad.app.view.CircleImageView;
import com.torvonex.medicalpad.app.view.MyRadioButton;

public class PWASelectMemberAfterLoginEnterPassWordToOppenAppFragment extends
        Fragment implements View.OnClickListener {

  private static final boolean DEBUG = true;
  private static final String TAG = "MemberPasswordEnterPassWordToOppenAppFragment";

  private CircleButton Button1, Button2, Button3, Button4, Button5, Button6, Button7,
          Button8, Button9, Button0;
  private TextView TextForgetPassWord;
  private TextView cancelText;
  private RelativeLayout pwRadioLayout;
  /**
   * Count of digits typed so far, from 0 to 4; it is also the index of the next empty slot in
   * PassWord and the number of indicators shown as filled.
   */
  private int NumberC = 0;
  /**
   * One entered digit per slot in typing order; null marks a slot not yet typed.
   */
  private String[] PassWord = { null, null, null, null };
  /**
   * The four digits joined once the last one arrives; it must start empty, so GetPassWordAgain
   * clears it before the next attempt.
   */
  private String StringOne = "";

  private EventHandler eh;
  private SharedPreferences preferences;
  private SharedPreferences.Editor editor;

  private LayoutInflater mInflater;
  private PWASelectMemberAfterLoginActivity mActivity;
  private CircleImageView selectMemberIcon;
  private Member currentMember;
  private TextView selectMemberName;
  private ObjectAnimator objectAnimator;
  private MyRadioButton RadioOne, RadioTwo, RadioThree, RadioFour;
  private Handler mHandler = new Handler(Looper.getMainLooper());

  public static PWASelectMemberAfterLoginEnterPassWordToOppenAppFragment getInstance() {
    PWASelectMemberAfterLoginEnterPassWordToOppenAppFragment fragment = new PWASelectMemberAfterLoginEnterPassWordToOppenAppFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast ties this fragment to PWASelectMemberAfterLoginActivity: attached to any other host
    // it throws ClassCastException.
    mActivity = (PWASelectMemberAfterLoginActivity) context;
    mHandler = new Handler(Looper.getMainLooper());
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mActivity = (PWASelectMemberAfterLoginActivity) activity;
    mHandler = new Handler(Looper.getMainLooper());
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onResume() {
    super.onResume();
    mActivity.setTitle("选择成员");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The shake animator only exists after a wrong PIN, hence the null check before cancelling it.
    if (objectAnimator != null) {
      objectAnimator.cancel();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initEnv();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_pw_enter_pass_word, container, false);
    initRes(view);

    return view;
  }

  private void initEnv() {
    // The editor from these preferences is the one forgetPassWord later writes its flag through.
    preferences = getActivity().getSharedPreferences("jiangnan", Context.MODE_PRIVATE);
    editor = preferences.edit();
    mInflater = LayoutInflater.from(getActivity());
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.pw_circle_button_0:
        getNumber("0");
        break;
      case R.id.pw_circle_button_1:
        getNumber("1");
        break;
      case R.id.pw_circle_button_2:
        getNumber("2");
        break;
      case R.id.pw_circle_button_3:
        getNumber("3");
        break;
      case R.id.pw_circle_button_4:
        getNumber("4");
        break;
      case R.id.pw_circle_button_5:
        getNumber("5");
        break;
      case R.id.pw_circle_button_6:
        getNumber("6");
        break;
      case R.id.pw_circle_button_7:
        getNumber("7");
        break;
      case R.id.pw_circle_button_8:
        getNumber("8");
        break;
      case R.id.pw_circle_button_9:
        getNumber("9");
        break;
    }
  }

  private void initRes(View view) {
    pwRadioLayout = (RelativeLayout) view.findViewById(R.id.pw_radio_layout);
    cancelText = (TextView) view.findViewById(R.id.pw_cancel_text);
    TextForgetPassWord = (TextView) view.findViewById(R.id.pw_forget_pass_word);
    selectMemberIcon = (CircleImageView) view.findViewById(R.id.select_member_icon);
    selectMemberName = (TextView) view.findViewById(R.id.select_member_name);
    RadioOne = (MyRadioButton) view.findViewById(R.id.pw_radio_one);
    RadioTwo = (MyRadioButton) view.findViewById(R.id.pw_radio_two);
    RadioThree = (MyRadioButton) view.findViewById(R.id.pw_radio_three);
    RadioFour = (MyRadioButton) view.findViewById(R.id.pw_radio_four);
    RadioOne.setBagoundForChecked(getResources().getColor(R.color.grey_button));
    RadioTwo.setBagoundForChecked(getResources().getColor(R.color.grey_button));
    RadioThree.setBagoundForChecked(getResources().getColor(R.color.grey_button));
    RadioFour.setBagoundForChecked(getResources().getColor(R.color.grey_button));
    Button1 = (CircleButton) view.findViewById(R.id.pw_circle_button_1);
    Button2 = (CircleButton) view.findViewById(R.id.pw_circle_button_2);
    Button3 = (CircleButton) view.findViewById(R.id.pw_circle_button_3);
    Button4 = (CircleButton) view.findViewById(R.id.pw_circle_button_4);
    Button5 = (CircleButton) view.findViewById(R.id.pw_circle_button_5);
    Button6 = (CircleButton) view.findViewById(R.id.pw_circle_button_6);
    Button7 = (CircleButton) view.findViewById(R.id.pw_circle_button_7);
    Button8 = (CircleButton) view.findViewById(R.id.pw_circle_button_8);
    Button9 = (CircleButton) view.findViewById(R.id.pw_circle_button_9);
    Button0 = (CircleButton) view.findViewById(R.id.pw_circle_button_0);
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
    // Read once when the view is built, so the member must already be chosen, as the member grid
    // does before pushing this page.
    currentMember = GlobalObject.getInstance().currentMember;
    setMemberIcon();
    cancelAction();
    forgetPassWord();
  }

  private void cancelAction() {
    cancelText.setText("取消");
    cancelText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelNumber();
      }
    });
  }

  private void cancelNumber() {
    if (NumberC == 0) {
      // With no digits typed, cancel leaves the page instead of editing the entry.
      mActivity.onBackPressed();
    }
    if (NumberC > 0) {
      NumberC--;
      // Example: after typing 5 and 7, NumberC is 2; cancel makes it 1 and clears PassWord[1],
      // leaving only 5 and one filled indicator.
      PassWord[NumberC] = null;
      setRadioChect(NumberC);
      for (int i = 0; i < PassWord.length; i++) {
        // Logs an asterisk for each filled slot and "null" for each empty one, so the digits
        // themselves never reach the log.
        Log.d(TAG, "密码位数= " + (PassWord[i] != null ? "*" : null));
      }
      if (NumberC == 0) {
        cancelText.setText("取消");
      }
    }
  }

  private void getNumber(String number) {
    // Once a digit is typed the label switches from the one set in cancelAction, and cancelNumber
    // switches it back when the count returns to 0.
    cancelText.setText("删除");
    // Presses after the fourth digit are ignored; the fourth digit itself either leaves the page
    // or resets the count to 0.
    if (NumberC < 4) {
      NumberC++;
      // NumberC is raised before this switch, so here it runs from 1 to 4 and case n writes slot
      // n-1.
      switch (NumberC) {
        case 0:
          PassWord = new String[] { null, null, null, null };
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
        for (int i = 0; i < 4; i++) {
          // Example: presses 1, 2, 3, 4 give StringOne "1234", which String.equals then compares
          // with currentMember.ppwd.
          StringOne = StringOne + PassWord[i];
        }
        if (currentMember.ppwd.equals(StringOne)) {
          if (DEBUG) Log.d(TAG, "密码验证正确");
          // replaceMember runs before MainActivity starts, and finishing the host keeps back from
          // MainActivity from returning to this PIN page.
          GlobalObject.getInstance().replaceMember();
          startActivity(new Intent(mActivity, MainActivity.class));
          mActivity.finish();
        } else {
          ToastUtil.showToast(mActivity, "密码错误");
          if (DEBUG) Log.d(TAG, "密码验证错误");
          GetPassWordAgain();
        }
      }
    }
  }

  private void GetPassWordAgain() {
    cancelText.setText("取消");
    VibratorForError();
    moveRadioView();
    // Counter, slots and joined string are reset together; a StringOne left filled would make the
    // next attempt compare an eight-digit string.
    NumberC = 0;
    PassWord = new String[] { null, null, null, null };
    StringOne = "";
    setRadioChect(NumberC);
  }

  private void moveRadioView() {
    // Keyframes in pixels: jump 150 left, back to 0, 50 right, back to 0, all within the 50 ms set
    // below.
    objectAnimator = ObjectAnimator
            .ofFloat(pwRadioLayout, "translationX", -150, 0f, 50f, 0f);
    objectAnimator.setDuration(50);
    objectAnimator.setRepeatCount(0);
    // With a repeat count of 0 the animation plays once, so the restart mode has no effect.
    objectAnimator.setRepeatMode(ValueAnimator.RESTART);
    objectAnimator.start();
  }

  private void VibratorForError() {
    Vibrator vibrator = (Vibrator) mActivity
            .getSystemService(Context.VIBRATOR_SERVICE);
    // Pattern: wait 0 ms, then vibrate 100 ms; the -1 repeat index below plays it once.
    long[] pattern = { 0, 100 };
    // 震动
    vibrator.vibrate(pattern, -1);
  }

  /**
   * Fills the first NumberR indicators and clears the rest; values outside 0 to 4 leave every
   * indicator unchanged.
   */
  private void setRadioChect(int NumberR) {
    switch (NumberR) {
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

  private void forgetPassWord() {
    TextForgetPassWord.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // commit writes synchronously, so the flag is stored before the verification screen
        // starts.
        editor.putBoolean("isOppenApp", true);
        editor.commit();
        Intent intent = new Intent(getActivity(), PWBGetVerifyForChangeMemberPassWordActivity.class);
        getActivity().startActivity(intent);
        // This fragment declares no onBackPressed, so the host pops its back stack and the member
        // grid returns behind the verification screen.
        mActivity.onBackPressed();
      }
    });
  }

  private void setMemberIcon() {
    // The default member drawable shows while the icon at currentMember.iconUrl loads.
    Glide.with(mActivity).load(currentMember.iconUrl).placeholder(R.drawable.launcher_member_icon_default).into(selectMemberIcon);
    selectMemberName.setText(currentMember.nickName);
  }
}
