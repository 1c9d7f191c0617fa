/*
 * Shows one family member's profile (nick name, sex, birthday, height, weight) and the health
 * conditions chosen for them, lets the user change these, and then opens the result fragment. A
 * registered member can change only weight and health conditions, while the guest entry "游客" can
 * also set sex, birthday and height. getInstance packs the member into a String array argument
 * together with the drug list, and setInformationView unpacks it and picks the member or visitor
 * display path. Each picker popup writes its choice into MemberValue and the matching TextView.
 * Health conditions are held by the host activity, and ShowHealthCondition reads them back. On
 * confirm, GotoResultFragment checks birthday, height and weight, keeps the values, and passes
 * them on.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.Drug;
import com.torvonex.medicalpad.app.model.GuestMember;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.ToastUtil;
import com.torvonex.medicalpad.app.view.CircleImageView;
import com.torvonex.medicalpad.app.view.HealthConditionGetPopupWindow;
import com.torvonex.medicalpad.app.view.MeasureSelectRemindWayPopup;
import com.torvonex.medicalpad.app.view.NumberPickerPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * 显示成员信息，并输入体重
 */

public class HealthyServiceGuardMemberInformationShowFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "HealthyServiceGuardMemberInformationShowFragment";
    protected boolean DEBUG = true;

    private static String [] healthConditionGet = new String[4];
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private CircleImageView mimageView;
    private LinearLayout nickNameLayout;
    private LinearLayout weightLayout;
    private LinearLayout sexLayout;
    private LinearLayout birthDayLayout;
    private LinearLayout heightLayout;
    private LinearLayout healthLayout;
    private LinearLayout allLayout;
    private TimePickerView pvTime;
    private TextView arrow_nick_name;
    private TextView arrow_sex;
    private TextView arrow_birthday;
    private TextView arrow_height;
    private TextView arrow_weight;
    private TextView arrow_health;
    private TextView tv_nick_name;
    private TextView tv_sex;
    private TextView tv_birthday;
    private TextView tv_height;
    private TextView tv_weight;
    private TextView tv_health;
    private TextView text_health_show;
    private ListView listViewForHealthy;

    private HealthyServiceHomeMedicalActivity mActivity;

    private Button btn_Ensure;
    /**
     * Member values by index: 0 nick name, 1 sex text ("男" or "女"), 2 birthday, 3 height, 4
     * weight, plus 5 icon URL until setInformationView cuts it off. Every picker callback writes
     * into this array, and it is what the result fragment receives.
     */
    private String[] MemberValue;
    /**
     * Four health-condition slots, where null means not chosen. ShowHealthCondition replaces the
     * reference with whatever mActivity.getHealthCondition() returns, so after that its length
     * comes from the activity.
     */
    private String[] contentArray = new String[4];
    /**
     * Static, so every instance shares it. setInformationView replaces it with the "drugList"
     * argument.
     */
    private static ArrayList<Drug> drugArrayList = new ArrayList<>();
    private NumberPicker weightNumberPicker;
    private TextView weightOrHeight;
    private Button buttonPositive;
    private Button buttonNegative;
    private PopupWindow popup;
    private int getNewWeight;

    private Member guestMember;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. It
     * shows one toast per missing-field code that GotoResultFragment sends.
     */
    private Handler reHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case PLEASE_TAKE_HEIGHT:
                    ToastUtil.showToast(getActivity(), "请输入身高！");
                    break;

                case PLEASE_TAKE_BIRTHDAY:
                    ToastUtil.showToast(getActivity(), "请输入生日！");
                    break;

                case PLEASE_TAKE_WEIGHT:
                    ToastUtil.showToast(getActivity(), "请输入体重");
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Static, and rebuilt by collectChosenConditions from the non-null entries of contentArray in
     * order.
     */
    private static String[] chosenConditions;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * True when there are no kept values to restore over the argument values.
     */
    private boolean isFirstToSecond;
    /**
     * Has six slots, but keepMemberData fills only the first five, because MemberValue has been
     * cut to five entries by then. It is an instance field, so a new fragment instance starts with
     * all nulls.
     */
    private String[] MemberValueKeptBefore = new String[6];

    /**
     * Message codes handled by reHandler, one for each field that GotoResultFragment checks.
     */
    private static final int PLEASE_TAKE_BIRTHDAY = 0x02;
    private static final int PLEASE_TAKE_HEIGHT = 0x04;
    private static final int PLEASE_TAKE_WEIGHT = 0x06;
    /**
     * Built by ShowHealthCondition from contentArray, with a dot after each non-null entry.
     */
    private String textHealthCondiction = null;

    /**
     * Always attaches an empty Bundle, so the overload below can put into getArguments() directly.
     */
    public static HealthyServiceGuardMemberInformationShowFragment getInstance() {
        Log.d("HealthyServiceGuardEditMemberFragment", "getInstance()");
        HealthyServiceGuardMemberInformationShowFragment fragment = new HealthyServiceGuardMemberInformationShowFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Sex 1 becomes "女" and any other value "男". Height is formatted as an int and weight with
     * Float.toString, so a weight of 0 becomes "0.0", the string GotoResultFragment treats as
     * missing. The array keeps the icon URL last, where setInformationView looks for it.
     */
    public static HealthyServiceGuardMemberInformationShowFragment getInstance(Member member, ArrayList<Drug> drugList) {
        HealthyServiceGuardMemberInformationShowFragment fragment = getInstance();
        String sex = null;
        if (member.sex == 1) {
            sex = "女";
        } else {
            sex = "男";
        }
        String height = Integer.toString(member.height);
        String weight = Float.toString(member.weight);
        String[] memberValue = {member.nickName, sex, member.birthday, height, weight, member.iconUrl};
        fragment.getArguments().putSerializable("member", memberValue);
        fragment.getArguments().putSerializable("drugList", drugList);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads cast the host to HealthyServiceHomeMedicalActivity, so any other
        // host throws ClassCastException. mActivity must be set here because onCreate calls
        // setTitle on it.
        mActivity = (HealthyServiceHomeMedicalActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (HealthyServiceHomeMedicalActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("HealthyServiceGuardMemberInformationShowFragment", "onCreate");
        super.onCreate(savedInstanceState);
        mActivity.setTitle("成员信息"); //设置标题
        // The file read here holds the isFirstToSecond flag that keepMemberData writes.
        preferences = getActivity().getSharedPreferences("jiangnan", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the activity's conditions each time the fragment resumes, so the label matches
        // the activity's current array.
        ShowHealthCondition();

    }

    @Override
    public void onStop() {
        super.onStop();
        // popup is created in MemberListenner, which both display paths call, so this relies on
        // onCreateView having run first.
        popup.dismiss();
        Log.d("HealthyServiceGuardMemberInformationShowFragment", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        popup.dismiss();
        Log.d("HealthyServiceGuardMemberInformationShowFragment", "onDestroy");
    }

    @Override
    public void onClick(View v) {
        Log.d("HealthyServiceGuardMemberInformationShowFragment", "onClick");
        // Only the confirm button is registered with this listener, in initRes.
        if (v.getId() == R.id.editMember_ensure) {
            GotoResultFragment();
        }
        switch (v.getId()) {
            case R.id.editMember_ensure:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("HealthyServiceGuardMemberInformationShowFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_family_medical_professor_guard_member_information_show_two, container, false);
        initRes(view);
        return view;
    }

    /**
     * All views must be looked up before setInformationView runs, because it fills them in at
     * once.
     */
    private void initRes(View view) {
        btn_Ensure = (Button) view.findViewById(R.id.editMember_ensure);
        mimageView = (CircleImageView) view.findViewById(R.id.choose_member_icon);

        arrow_nick_name = (TextView) view.findViewById(R.id.arrow_nick_name);
        arrow_sex = (TextView) view.findViewById(R.id.arrow_sex);
        arrow_birthday = (TextView) view.findViewById(R.id.arrow_birthday);
        arrow_height = (TextView) view.findViewById(R.id.arrow_height);
        arrow_weight = (TextView) view.findViewById(R.id.arrow_weight);
        arrow_health = (TextView) view.findViewById(R.id.arrow_health);

        tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
        tv_sex = (TextView) view.findViewById(R.id.tv_sex);
        tv_birthday = (TextView) view.findViewById(R.id.tv_birthday);
        tv_height = (TextView) view.findViewById(R.id.tv_height);
        tv_weight = (TextView) view.findViewById(R.id.tv_weight);
        tv_health = (TextView) view.findViewById(R.id.tv_health);

        text_health_show = (TextView) view.findViewById(R.id.text_health_show);

        nickNameLayout = (LinearLayout) view.findViewById(R.id.layout_nick_name);
        sexLayout = (LinearLayout) view.findViewById(R.id.layout_sex);
        birthDayLayout = (LinearLayout) view.findViewById(R.id.layout_birthday);
        heightLayout = (LinearLayout) view.findViewById(R.id.layout_height);
        weightLayout = (LinearLayout) view.findViewById(R.id.layout_weight);
        healthLayout = (LinearLayout) view.findViewById(R.id.layout_health);
        allLayout = (LinearLayout) view.findViewById(R.id.all_layout_member);

        btn_Ensure.setOnClickListener(this);
        setInformationView();
    }

    private void setInformationView() {
        // A new GuestMember is made on each setup. keepMemberData fills it for the visitor and
        // hands it to the activity.
        guestMember = new GuestMember(mActivity);
        MemberValue = (String[]) getArguments().getSerializable("member");
        // The weight from the arguments is replaced with "60", the same default the weight picker
        // starts at. A registered member therefore shows "60 kg" until the weight is picked or
        // kept values are restored.
        MemberValue[4] = "60";
        drugArrayList = (ArrayList<Drug>) getArguments().getSerializable("drugList");
        mimageView.setImageResource(R.drawable.launcher_member_icon_guest);
        // The avatar starts as the guest icon. Glide loads the URL in the last slot only for a
        // non-visitor whose URL is not empty.
        if (!MemberValue[0].equals("游客") && !MemberValue[MemberValue.length - 1].isEmpty()) {   //得到成员头像
            Glide.with(this)
                    .load(MemberValue[MemberValue.length - 1])
                    .into(mimageView);
        }
        // Drops the trailing icon URL, so from here on MemberValue holds five entries: nick name,
        // sex, birthday, height, weight. The copy loops over MemberValueKeptBefore rely on this
        // length.
        MemberValue = Arrays.copyOf(MemberValue, MemberValue.length - 1);
        // Defaults to true until keepMemberData has saved once and written false under the same
        // key. An instance that has kept no values yet (e.g. one the system made anew) counts as
        // a first entry too, since it has nothing to restore.
        isFirstToSecond = preferences.getBoolean("isFirstToSecond", true) || MemberValueKeptBefore[0] == null;
        if (DEBUG) {
            Log.d("HealthyServiceGuardMemberInformationShowFragment", "是否由第一页面进入＝ " + isFirstToSecond);
        }
        // The nick name "游客" marks the guest, who gets the editable visitor path.
        if (!MemberValue[0].equals("游客")) {
            showMemberInformation(); //显示成员信息
        } else {
            showMemberInformationForVisitor();

        }

    }

    /**
     * Hides the arrows on nick name, sex, birthday and height. MemberListenner wires click
     * handlers only for weight and health, so only those two rows respond to taps.
     */
    private void showMemberInformation() {
        arrow_nick_name.setVisibility(View.GONE);
        arrow_sex.setVisibility(View.GONE);
        arrow_birthday.setVisibility(View.GONE);
        arrow_height.setVisibility(View.GONE);
        tv_nick_name.setText(MemberValue[0]);
        tv_sex.setText(MemberValue[1]);
        tv_birthday.setText(MemberValue[2]);
        tv_height.setText(MemberValue[3] + "\t" + "cm");
        tv_weight.setText(MemberValue[4] + "\t" + "kg");
        tv_health.setText("点击修改");
        // Restores the values kept at the last confirm over the argument values. For example,
        // after confirming a weight of 72, coming back shows "72 kg" instead of "60 kg". Nick name
        // and sex are copied too, but their TextViews keep the argument text.
        if (!isFirstToSecond) {
            for (int i = 0; i < MemberValue.length; i++) {
                MemberValue[i] = MemberValueKeptBefore[i];
            }
            tv_birthday.setText(MemberValue[2]);
            tv_height.setText(MemberValue[3] + "\t" + "cm");
            tv_weight.setText(MemberValue[4] + "\t" + "kg");
        }
        MemberListenner();
    }


    /**
     * Builds a 560 by 560 PopupWindow and stores it in popup for onStop and onDestroy to dismiss.
     * It then wires the health and weight rows to their pickers.
     */
    private void MemberListenner() {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popwindow_drug_guard_to_get_weight_or_height_dialog, null);
        popup = new PopupWindow(contentView, 560, 560);
        healthLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getHealthCondition();
            }
        });
        weightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getWeight();
            }
        });

    }

    /**
     * The picker spans 0 to 200 kg and starts at 60. A pick stores the whole number as text, so 72
     * becomes "72", and GotoResultFragment later compares it against "0.0".
     */
    private void getWeight() {
        NumberPickerPopupWindow numberPickerPopupWindow = new NumberPickerPopupWindow(getActivity());
        numberPickerPopupWindow.setRanggeAndUnit(0,200,60,"kg");
        numberPickerPopupWindow.showPopup(allLayout);
        numberPickerPopupWindow.setOnNumberPickerPopupListener(new NumberPickerPopupWindow.NumberPickerOnClickListener() {
            @Override
            public void obtainMessage(int number) {
                MemberValue[4] = Integer.toString(number);
                tv_weight.setText(MemberValue[4] + "\t" + "kg");

            }
        });
        // On dismiss, showAndDismiss(false) ramps the window alpha back up to 1.0.
        numberPickerPopupWindow.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showAndDismiss(false);
            }
        });

    }

    /**
     * Passes the current slots to the popup, together with whether the member is male, so it can
     * preselect them. The choices come back through obtainMessage.
     */
    private void getHealthCondition() {
        HealthConditionGetPopupWindow healthConditionGetPopupWindow = new HealthConditionGetPopupWindow(getActivity());
        healthConditionGetPopupWindow.setCheckItem(contentArray, "男".equals(MemberValue[1]));
        healthConditionGetPopupWindow.showPopup(allLayout);
        healthConditionGetPopupWindow.getHealthConditionPopupListener(new HealthConditionGetPopupWindow.HealthConditionOnClickListener() {
            @Override
            public void obtainMessage(final String[] name) {
                // Copies each returned entry into contentArray, so name must not be longer than
                // contentArray. Inside the loop it also pushes the array to the activity and
                // redraws the label.
                for(int i = 0; i < name.length;i++) {
                    contentArray[i] = name[i];
                    setConditionToActivity(contentArray);
                    ShowHealthCondition();
                }

            }
        });
        healthConditionGetPopupWindow.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showAndDismiss(false);
            }
        });
    }


    /**
     * Reads the activity's array and, when there are no kept values and the member is male, clears
     * slots 2 and 3; this needs at least four slots. Non-null entries are then joined with dots.
     * For example, {"A", null, "C", null} gives "A.C.", and for a male on a first entry {"A", "B",
     * "C", "D"} gives "A.B.".
     */
    private void ShowHealthCondition() {
        contentArray = mActivity.getHealthCondition();
        if(isFirstToSecond)   // 如果由第一页面进入且为男性，清空第3、4项生理状况
        {
            if (MemberValue[1].equals("男")) {
                contentArray[2] = null;
                contentArray[3] = null;
            }
        }
        // Starts again from an empty string, so repeated calls do not add on to the earlier text.
        textHealthCondiction = "";
        for(int i = 0 ;i <contentArray.length;i++){
            if(contentArray[i] != null){
                textHealthCondiction = textHealthCondiction + contentArray[i] + ".";

            }

        }

        text_health_show.setText(textHealthCondiction);

    }

    /**
     * The activity is the store that ShowHealthCondition reads back from.
     */
    private void setConditionToActivity(String[] name) {
        mActivity.setHealthCondition(name);
    }

    /**
     * Uses two passes: the first counts the non-null slots, the second copies them in order. For
     * example, {"A", null, "C", null} gives k = 2 and chosenConditions = ["A", "C"]. Any exception
     * is printed and swallowed, so if it happens before the new array is made, chosenConditions
     * keeps its previous value.
     */
    private void collectChosenConditions() {
        try {
            int k = 0;
            for (int i = 0; i < contentArray.length; i++) {
                if (DEBUG) {
                    Log.d(TAG, "生理状况＝" + contentArray[i]);
                }

                if (contentArray[i] != null) {
                    k++;
                }
            }
            chosenConditions = new String[k];
            int m = 0;
            for (int n = 0; n < contentArray.length; n++) {
                if (contentArray[n] != null) {
                    chosenConditions[m] = contentArray[n];
                    m++;
                }
            }

            // Only logs the drug names, and only while DEBUG is true.
            for (int j = 0; j < drugArrayList.size(); j++)
                if (DEBUG) {
                    Log.d(TAG, "药品名＝" + drugArrayList.get(j).name);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks fields in a fixed order: birthday, then height, then weight. Only the first missing
     * one gets a toast, and nothing is saved. The checks are exact string matches, so a birthday
     * of "0000-00-00" stops here even when height is also "0".
     */
    private void GotoResultFragment() {
        collectChosenConditions();
        if (MemberValue[2].equals("0000-00-00")) {

            reHandler.obtainMessage(PLEASE_TAKE_BIRTHDAY).sendToTarget();
        } else if (MemberValue[3].equals("0")) {

            reHandler.obtainMessage(PLEASE_TAKE_HEIGHT).sendToTarget();
        } else if (MemberValue[4].equals("0.0")) {

            reHandler.obtainMessage(PLEASE_TAKE_WEIGHT).sendToTarget();
        } else {
            keepMemberData(); //保存成员数据
            // chosenConditions must already be rebuilt by collectChosenConditions, which this
            // method calls first.
            mActivity.setFragment(HealthyServiceGuardResultFragment.getInstance(MemberValue, drugArrayList, chosenConditions), "result_fragment", true);

        }
    }

    /**
     * For the visitor only, maps "男" to sex 0 and anything else to 1, parses height as an Integer
     * and weight as a Float, and makes the guest the activity's current member. A weight of "72"
     * parses to 72.0f, while a height string with a decimal point would throw
     * NumberFormatException.
     */
    private void keepMemberData() {
        if (MemberValue[0].equals("游客")) {
            guestMember.sex = !MemberValue[1].equals("男") ? 1 : 0;
            guestMember.birthday = MemberValue[2];
            guestMember.height = Integer.valueOf(MemberValue[3]);
            guestMember.weight = Float.valueOf(MemberValue[4]);
            mActivity.setCurrentMember(guestMember);
        }
        for (int i = 0; i < MemberValue.length; i++) {
            if (DEBUG) {
                Log.d(TAG, "\n成员参数＝" + MemberValue[i]);
            }
            // Keeps the five values so this instance can restore them when its view is rebuilt.
            MemberValueKeptBefore[i] = MemberValue[i];
        }
        // commit writes synchronously. After it, setInformationView reads false, but an instance
        // with no kept values still counts as a first entry.
        editor.putBoolean("isFirstToSecond", false);
        editor.commit();
    }

    /**
     * Uses the activity's current member instead of the arguments. If its weight is 0 or its
     * birthday is empty, it shows "点击完善" prompts. Otherwise it shows and copies that member's sex
     * (0 is "男", as in keepMemberData), birthday, height and weight into MemberValue.
     */
    private void showMemberInformationForVisitor() {
        arrow_nick_name.setVisibility(View.GONE);
        if (mActivity.getCurrentMember().weight == 0 || mActivity.getCurrentMember().birthday.isEmpty())  {
            tv_nick_name.setText(MemberValue[0]);
            tv_sex.setText(MemberValue[1]);
            tv_birthday.setText("点击完善");
            tv_height.setText("点击完善");
            tv_weight.setText("点击完善");
            tv_health.setText("点击修改");
        } else {
            tv_nick_name.setText(MemberValue[0]);
            tv_sex.setText(mActivity.getCurrentMember().sex == 0 ? "男" : "女");
            tv_birthday.setText(mActivity.getCurrentMember().birthday);
            tv_height.setText(String.valueOf(mActivity.getCurrentMember().height));
            tv_weight.setText(String.valueOf(mActivity.getCurrentMember().weight));
            tv_health.setText("点击修改");
            MemberValue[1] = mActivity.getCurrentMember().sex == 0 ? "男" : "女";
            MemberValue[2] = mActivity.getCurrentMember().birthday;
            MemberValue[3] = String.valueOf(mActivity.getCurrentMember().height);
            MemberValue[4] = String.valueOf(mActivity.getCurrentMember().weight);
        }
        // Kept values from the last confirm override both branches above, and are shown again with
        // their units.
        if (!isFirstToSecond) {
            for (int i = 0; i < MemberValue.length; i++) {
                MemberValue[i] = MemberValueKeptBefore[i];
                if (DEBUG) {
                    Log.d(TAG, "\n上次保存的成员参数＝" + MemberValue[i]);
                }
            }
            tv_sex.setText(MemberValue[1]);
            tv_birthday.setText(MemberValue[2]);
            tv_height.setText(MemberValue[3] + "\t" + "cm");
            tv_weight.setText(MemberValue[4] + "\t" + "kg");
        }
        // The visitor gets the weight and health handlers plus the height, birthday and sex
        // handlers.
        MemberListenner();
        MemberListennerForVisitor(); //成员监听

    }

    private void MemberListennerForVisitor() {

        heightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getHeight();

            }
        });

        birthDayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getBirthday();
            }
        });

        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSex();
            }
        });
    }

    /**
     * The date picker spans the years 1910 to 2060, opens at today and does not wrap around. The
     * chosen date is formatted as yyyy-MM-dd, for example "1985-03-07", and replaces the
     * "0000-00-00" value that GotoResultFragment rejects.
     */
    private void getBirthday() {
        pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setRange(1910, 2060);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setRange(1910, 2060);
        //设置时间选择监听
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                String birthday = getTime(date);
                MemberValue[2] = birthday;
                tv_birthday.setText(MemberValue[2]);
            }
        });
        pvTime.show();


    }

    /**
     * A new SimpleDateFormat is made on each call. It uses the default locale and time zone, and
     * the pattern pads month and day to two digits.
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * The picker spans 0 to 230 cm and starts at 175. A pick of 0 stores "0", the height string
     * that GotoResultFragment rejects.
     */
    private void getHeight() {
        NumberPickerPopupWindow numberPickerPopupWindow = new NumberPickerPopupWindow(getActivity());
        numberPickerPopupWindow.setRanggeAndUnit(0, 230, 175, "cm");
        numberPickerPopupWindow.showPopup(allLayout);
        numberPickerPopupWindow.setOnNumberPickerPopupListener(new NumberPickerPopupWindow.NumberPickerOnClickListener() {
            @Override
            public void obtainMessage(int number) {
                MemberValue[3] = Integer.toString(number);
                tv_height.setText(MemberValue[3] + "\t" + "cm");
            }
        });
        numberPickerPopupWindow.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showAndDismiss(false);
            }
        });

    }

    /**
     * Choice 0 sets "男" and choice 1 sets "女". Any other value leaves sex as it was.
     */
    public void selectSex() {
        MeasureSelectRemindWayPopup measureSelectRemindWayPopup = new MeasureSelectRemindWayPopup(getActivity());
        measureSelectRemindWayPopup.setText("男", "女");
        measureSelectRemindWayPopup.showPopup(allLayout);
        measureSelectRemindWayPopup.setOnSelectRemindWayPopupListener(new MeasureSelectRemindWayPopup.SelectRemindWayPopupOnClickListener() {
            @Override
            public void obtainMessage(int way) {
                switch (way) {
                    case 0:
                        MemberValue[1] = "男";
                        tv_sex.setText(MemberValue[1]);
                        break;

                    case 1:
                        MemberValue[1] = "女";
                        tv_sex.setText(MemberValue[1]);
                        break;
                }

            }
        });
    }

    /**
     * true lowers window alpha from 1.0 to 0.301 in 700 steps; false raises it from 0.4 to 1.0 in
     * 601 steps, ending fully opaque. Every step runs inside this one call with no delay between
     * steps.
     */
    private void showAndDismiss(boolean show) {
        if (show) {
            for (float i = 1000; i > 300; i--) {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = i / 1000;
                getActivity().getWindow().setAttributes(lp);
            }

        } else {
            for (float i = 400; i < 1001; i++) {

                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = i / 1000;
                getActivity().getWindow().setAttributes(lp);
            }

        }
    }
}
