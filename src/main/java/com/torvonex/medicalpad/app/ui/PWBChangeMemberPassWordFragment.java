/*
 * Runs a two-pass 4-digit PIN entry screen for a member. Digit buttons feed getNumber, which fills
 * PassWord slot by slot and mirrors the count NumberC onto four indicator radios. When the first
 * pass reaches four digits, it is joined into StringOne and the screen resets for a second pass. A
 * matching second pass (StringTwo) is posted as a JSON body on a pool thread, while a mismatch
 * restarts the second pass and vibrates. The server's info text is toasted on the main looper;
 * when it reads 设置成功, the PIN and status 1 are written into the shared member objects and the
 * activity finishes, with the isOppenApp preference choosing the current member or the members
 * entry at the saved selectPosition.
 */
package com.torvonex.medicalpad.app.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.ui.base.BaseFragment;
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

/*
*
* 成员密码设置界面：两次输入4位密码，一致后提交到服务器
*
* */
public class PWBChangeMemberPassWordFragment extends BaseFragment implements View.OnClickListener{

    private LinearLayout allLayout;
    private RelativeLayout radioLayout;
    private ObjectAnimator objectAnimator;
    private CircleButton Button1,Button2,Button3,Button4,Button5,Button6,Button7,Button8,Button9,Button0;
    private MyRadioButton RadioOne,RadioTwo,RadioThree,RadioFour;
    private TextView tipText,cancel,forgetPass,cancelForSpecal;
    /**
     * Count of digits entered on the current pass, from 0 to 4; it is both the next free PassWord
     * index and the number of lit indicators.
     */
    private int NumberC = 0;
    /**
     * One digit string per slot; slots at or beyond NumberC are null, and a fresh all-null array
     * replaces it whenever a pass restarts.
     */
    private String []PassWord = {null,null,null,null};
    /**
     * First-pass PIN built by appending the four slots; it is cleared only in turnToPageOne, which
     * is also the only way back to the first pass, so it never grows past four characters.
     */
    private String  StringOne = "";
    /**
     * Second-pass PIN; cleared before each second pass and read later by the request builders and
     * the success handler, so it must still hold the submitted PIN when the response arrives.
     */
    private String  StringTwo = "";
    /**
     * True while the first pass is being entered; it decides which string getNumber fills and what
     * cancel does at zero digits.
     */
    private boolean PageOne   = true;
    /**
     * Bound to the main looper in initRes so results from the network thread can show toasts and
     * change activities.
     */
    private Handler mHandler;
    private static final int PASSWORD_NULL = 1;
    private static final boolean DEBUG = true;
    private static final String TAG = "PWBChangeMemberPassWordFragment";

    //    调用修改密码的接口
    private static final String PATH = NetUtil.server("https://server.example:8070/TF02/V2/info/ppwdAndStatus");
    /**
     * Holds the last JSON body built by createParams or createParamsForChangeCurrenMember.
     */
    private String MemberParams;
    private int ScreenWidth ;
    private int ScreenHeight ;
    /**
     * Index into members read from the selectPosition preference; both the request body and the
     * success handler use it, so it must not change between them.
     */
    private int clickPosition;
    /**
     * Global current member captured in initRes; it is the request target when isOppenApp is true.
     */
    private Member currentMember;
    private ArrayList<Member> members;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Cancels only the most recently started animation, since each move method replaces
     * objectAnimator.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(objectAnimator!=null){
            objectAnimator.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_password_enter_pass,container,false);

        initRes(view);

        return view;
    }
    /**
     * Must run after inflation and while attached, since it reads preferences and window metrics
     * through getActivity(); it ends by playing the slide-in and wiring the cancel label.
     */
    private void initRes(View view){
        members = GlobalObject.getInstance().allMember;
        preferences = getActivity().getSharedPreferences("jiangnan", Context.MODE_PRIVATE);
        editor = preferences.edit();
        mHandler = new Handler(Looper.getMainLooper());

        RadioOne   = (MyRadioButton)view.findViewById(R.id.radio_one);
        RadioTwo   = (MyRadioButton)view.findViewById(R.id.radio_two);
        RadioThree = (MyRadioButton)view.findViewById(R.id.radio_three);
        RadioFour  = (MyRadioButton)view.findViewById(R.id.radio_four);

        // Sets the fill colour each indicator uses when checked.
        RadioOne.setBagoundForChecked(getResources().getColor(R.color.grey_button));
        RadioTwo.setBagoundForChecked(getResources().getColor(R.color.grey_button));
        RadioThree.setBagoundForChecked(getResources().getColor(R.color.grey_button));
        RadioFour.setBagoundForChecked(getResources().getColor(R.color.grey_button));

        tipText     = (TextView)view.findViewById(R.id.enter_tip_text);
        tipText.setText("设置密码");
        tipText.setTextColor(getResources().getColor(R.color.white));
        cancel      = (TextView)view.findViewById(R.id.cancel_text);
        cancel.setTextColor(getResources().getColor(R.color.white));
        // The regular cancel and forgot-password labels are hidden, leaving cancelForSpecal as the
        // single back/delete control on this screen.
        cancel.setVisibility(View.GONE);
        forgetPass  = (TextView)view.findViewById(R.id.forget_pass_text);
        forgetPass.setTextColor(getResources().getColor(R.color.white));
        forgetPass.setVisibility(View.GONE);
        cancelForSpecal  = (TextView)view.findViewById(R.id.cancel_text_for_specal);
        cancelForSpecal.setVisibility(View.VISIBLE);
        cancelForSpecal.setTextColor(getResources().getColor(R.color.white));
        radioLayout = (RelativeLayout)view.findViewById(R.id.radio_layout);
        allLayout   = (LinearLayout)view.findViewById(R.id.alllayout_for_set_pass);
        allLayout.setBackground(getResources().getDrawable(R.drawable.user_login_background));
        Button1     = (CircleButton)view.findViewById(R.id.circle_button_1);
        Button2     = (CircleButton)view.findViewById(R.id.circle_button_2);
        Button3     = (CircleButton)view.findViewById(R.id.circle_button_3);
        Button4     = (CircleButton)view.findViewById(R.id.circle_button_4);
        Button5     = (CircleButton)view.findViewById(R.id.circle_button_5);
        Button6     = (CircleButton)view.findViewById(R.id.circle_button_6);
        Button7     = (CircleButton)view.findViewById(R.id.circle_button_7);
        Button8     = (CircleButton)view.findViewById(R.id.circle_button_8);
        Button9     = (CircleButton)view.findViewById(R.id.circle_button_9);
        Button0     = (CircleButton)view.findViewById(R.id.circle_button_0);

        Button1.setTextColor(getResources().getColor(R.color.white));
        Button2.setTextColor(getResources().getColor(R.color.white));
        Button3.setTextColor(getResources().getColor(R.color.white));
        Button4.setTextColor(getResources().getColor(R.color.white));
        Button5.setTextColor(getResources().getColor(R.color.white));
        Button6.setTextColor(getResources().getColor(R.color.white));
        Button7.setTextColor(getResources().getColor(R.color.white));
        Button8.setTextColor(getResources().getColor(R.color.white));
        Button9.setTextColor(getResources().getColor(R.color.white));
        Button0.setTextColor(getResources().getColor(R.color.white));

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

//        首先点击的是哪个成员
        currentMember = GlobalObject.getInstance().currentMember;

//        getscreenWidth() 获得屏幕宽度的实现方法
        getScreenWidth();
        moveRadioView();
        cancelAction();
    }

    @Override
    public void onClick(View v) {
        // Each digit button passes its digit as a string; any other id does nothing.
        switch (v.getId()){
//            0
            case R.id.circle_button_0:
                getNumber("0");
                break;
//            1
            case R.id.circle_button_1:
                getNumber("1");
                break;
//            2
            case R.id.circle_button_2:
                getNumber("2");
                break;
//            3
            case R.id.circle_button_3:
                getNumber("3");
                break;
//            4
            case R.id.circle_button_4:
                getNumber("4");
                break;
//            5
            case R.id.circle_button_5:
                getNumber("5");
                break;
//            6
            case R.id.circle_button_6:
                getNumber("6");
                break;
//            7
            case R.id.circle_button_7:
                getNumber("7");
                break;
//            8
            case R.id.circle_button_8:
                getNumber("8");
                break;
//            9
            case R.id.circle_button_9:
                getNumber("9");
                break;
        }
    }
    /**
     * Routes cancel taps to cancelNumber; getNumber and cancelNumber later flip the label between
     * 取消 and 删除.
     */
    private void cancelAction(){
        tipText.setText("设置密码");
        cancelForSpecal.setText("取消");
        cancelForSpecal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelNumber();
            }
        });
    }
    /*
* 点击取消按钮
* NumberC    当前输入密码的位数
*
* 实现方法，从后往前逐位置空，当为0时，第二次输入界面返回第一次输入界面，第一次输入界面直接finish退出
* */
    private void cancelNumber(){
        if(NumberC == 0){
            if(!PageOne){
//                返回第一次输入界面
                turnToPageOne();
            }else{
                getActivity().finish();
            }
        }
        // Deletes the last digit: with NumberC at 3 it drops to 2, clears PassWord[2] and leaves
        // two indicators lit.
        if(NumberC > 0){
            NumberC--;
            PassWord [NumberC] = null;
            setRadioChect(NumberC);
            for(int i=0;i<PassWord.length;i++){
                // Logs only whether each slot is filled, as * or null, never the digits.
                if(DEBUG) Log.d(TAG, "密码位数= "+(PassWord[i] == null ? null : "*"));
            }
            // Once the last digit is removed the label returns to 取消, since the next tap will
            // leave the pass.
            if(NumberC == 0){
                cancelForSpecal.setText("取消");
            }
        }
    }
//    返回到第一次输入密码的界面
    private void turnToPageOne(){
        // Clears both PIN strings and all slots so the first pass starts from scratch.
        moveRadioView();
        PageOne = true;
        NumberC = 0;
        PassWord = new String[]{null,null,null,null};
        StringOne = "";
        StringTwo = "";
        tipText.setText("设置密码");
        tipText.setTextColor(getResources().getColor(R.color.white));
        setRadioChect(NumberC);
    }
    /**
     * Taps are ignored once four digits are in. NumberC is incremented before the switch, so a
     * digit lands at index NumberC-1: the third tap sets NumberC to 3 and writes PassWord[2].
     */
    private void getNumber(String number){
        // Any digit makes the cancel label act as delete.
        cancelForSpecal.setText("删除");
        if(NumberC<4){
            NumberC++;
            switch (NumberC){
                case 0:
                    PassWord = new String[]{null,null,null,null};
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
//          如果是第一次密码输入
            if(PageOne){
                // On the fourth digit of the first pass, taps 1, 2, 3, 4 make StringOne "1234" and
                // the screen moves to the second pass.
                if(NumberC == 4){
//                    获取4位密码
                    for(int i = 0;i<4;i++){
                        StringOne = StringOne + PassWord [i];
                    }
                    moveTextViewTip();
                    nextPageForGetPassWordAgain();
                }
//              如果是第二次密码输入
            }else{
                if(NumberC == 4){
//                    获取4位密码
                    for(int i = 0;i<4;i++){
                        StringTwo = StringTwo + PassWord [i];
                    }
                    if(DEBUG) Log.d(TAG, "密码1长度= "+StringOne.length());
                    if(DEBUG) Log.d(TAG, "密码2长度= "+StringTwo.length());
                    // A match is submitted only when the network is reachable; otherwise a toast
                    // is shown and the activity closes without sending.
                    if(StringOne.equals(StringTwo)){
                        if(NetUtil.isNetAvailable(getActivity())){
                            isChangeCurrenMenber();
                        }else {
                            ToastUtil.showToast(getActivity(), "设置失败，请检查网络连接");
//                            保证关闭该界面
                            getActivity().finish();
                        }
                    }else{
                        // A mismatch keeps StringOne and restarts only the second pass, with a
                        // vibration as feedback.
                        if(DEBUG)Log.d(TAG, "密码不等");
//                        重新进行第二次密码输入
                        nextPageForGetPassWordAgain();
                        VibratorForError();
                    }
                }
            }
        }
    }

    /**
     * With isOppenApp true the body targets currentMember; otherwise the target is members at the
     * stored selectPosition, defaulting to 0, which is kept in clickPosition for the success
     * handler.
     */
    private void isChangeCurrenMenber(){
        if( preferences.getBoolean("isOppenApp",false) ){
            if (DEBUG)Log.d(TAG, "生成参数 memberId="+currentMember.id);
            getInformationData(PATH,createParams());
        }else{
            clickPosition = this.preferences.getInt("selectPosition",0);
            changeCurrenMember();
        }
    }

    private void changeCurrenMember(){
        if (DEBUG)Log.d(TAG, "改变当前成员参数 memberId="+members.get(clickPosition).id);
        getInformationData(PATH,createParamsForChangeCurrenMember());
    }
    /*
    *
    * 设置密码的时候MyrRadioButton显示
    * */
    private void setRadioChect(int NumC) {
        // Lights the first NumC indicators and clears the rest: 2 checks one and two and unchecks
        // three and four. Values outside 0 to 4 leave them unchanged.
        switch (NumC) {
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

    /*
    * 第一次密码输入完以后
    * 跳转到输入 请再次输入密码界面
    * PageOne置为false + 清空第二次密码 + 改变界面提示 + 改变取消按钮提示 +清除 NumberC =0
    * 接下来RaadioButton 从左向右移动
    * */
    private void nextPageForGetPassWordAgain(){
        // Unlike turnToPageOne, it keeps StringOne, which the second pass is compared against.
        moveRadioView();
        PageOne = false;
        NumberC = 0;
        PassWord = new String[]{null,null,null,null};
        StringTwo = "";
        tipText.setText("请再次输入密码");
        cancelForSpecal.setText("取消");
        setRadioChect(NumberC);
    }
    /*
    * RaadioButton 从左向右移动的动画
    * */

    private void moveRadioView(){
        // Slides the indicator row from 150 px left of its place back to it in 50 ms, played once.
        objectAnimator = ObjectAnimator.ofFloat(radioLayout,"translationX",-150,0);
        objectAnimator.setDuration(50);
        objectAnimator.setRepeatCount(0);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.start();
    }
    private void moveTextViewTip(){
        // Slides the tip text in from 250 px to the right over 200 ms, just before
        // nextPageForGetPassWordAgain changes its wording.
        objectAnimator = ObjectAnimator.ofFloat(tipText,"translationX",250,0);
        objectAnimator.setDuration(200);
        objectAnimator.setRepeatCount(0);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.start();
    }

    /**
     * Gives one short vibration when the two entries differ.
     */
    private void VibratorForError(){
        Vibrator vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {0, 100};  // 停止 开启
        vibrator.vibrate(pattern,-1);   // -1 不重复
    }

//    网络调用
    private void getInformationData(String path, final String finalParams){
        // Posts the body through the token-aware helper on a pool thread. It passes the object
        // createDefaultLoginRunnable builds from the activity; a TokenErrorException leaves result
        // null for JsonTool.
        final URL url = TF02NetUtil.createURL(path, null);
        if (DEBUG) Log.d(TAG, "路径 ="+path);
        NetUtil.isNetAvailable(getActivity());
        ThreadPoolUtil.getInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        String result = null;
                        try {
//                            发送post返回rusult
                            result = TF02NetUtil.postRequestWithToken(url, finalParams, null,
                                    TF02NetUtil.createDefaultLoginRunnable(getActivity()));
                        } catch (TF02NetUtil.TokenErrorException e) {
                            e.printStackTrace();
                        }
                        // Runs on the pool thread, so JsonTool and showTost hand all UI work to
                        // mHandler.
                        JsonTool(result);
                    }
                }
        );
    }
    private void JsonTool(String result){
        if (DEBUG) Log.d("resultParser", ""+result);
        String info = null;
        try {
            // Expects an object with code and info strings; an unparsable result or a missing key
            // is caught and leaves info null, so no toast is shown and nothing is committed.
            JSONObject jsonObject = (JSONObject)new JSONTokener(result).nextValue();
            if (DEBUG) Log.d("code", jsonObject.getString("code"));
            info = jsonObject.getString("info");
            if (DEBUG) Log.d("info", info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showTost(info);
    }


    /**
     * Toasts any non-empty info on the main thread; only the exact text 设置成功 commits the PIN
     * locally.
     */
    private void showTost(String finalInfo) {
        if(finalInfo != null && !finalInfo.isEmpty()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(getActivity(), finalInfo);
                }
            });
        }
//        修改Member成功status为1
        if("设置成功".equals(finalInfo)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-reads isOppenApp to choose which member object to update, mirroring the
                    // branch in isChangeCurrenMenber.
                    if(preferences.getBoolean("isOppenApp",false)){
                        GlobalObject.getInstance().currentMember.ppwd = StringTwo;
                        GlobalObject.getInstance().currentMember.status = 1;
                        // The new PIN is kept even when the user has already left the screen.
                        if (getActivity() == null) return;
                        // Opens MainActivity before closing this screen.
                        Intent intent = new Intent(getActivity(),MainActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }else {
                        // Updates the selected entry, makes it the current member and writes the
                        // list back to the global object.
                        members.get(clickPosition).ppwd = StringTwo;
                        members.get(clickPosition).status = 1;
                        GlobalObject.getInstance().currentMember = members.get(clickPosition);
                        GlobalObject.getInstance().allMember = members;
                        if (getActivity() != null) getActivity().finish();
                    }
                }
            });
        }
    }
    /*
    * 改变当前开关机APP启动的成员的ppwd
    *
    * {"memberId":,"ppwd":"","status":}
    * */
    private String createParams(){
        // Built by concatenation: member id 7 and PIN 1234 give
        // {"memberId":7,"ppwd":"1234","status":1}. The id is inserted unquoted and the PIN as a
        // quoted string.
        MemberParams = "{" +
                "\"memberId\":" +
                currentMember.id +
                "," +
                "\"ppwd\":\"" +
                StringTwo +
                "\"" +
                "," +
                "\"status\":1" +
                "}";
        return MemberParams;
    }
//    改变当前Fragment的Member
    private String createParamsForChangeCurrenMember(){
        // Same body as createParams, but for the members entry at clickPosition.
        MemberParams = "{" +
                "\"memberId\":" +
                members.get(clickPosition).id +
                "," +
                "\"ppwd\":\"" +
                StringTwo +
                "\"" +
                "," +
                "\"status\":1" +
                "}";
        // Returns the same shape as createParams, using the id of members at clickPosition.
        return MemberParams;
    }
//    获得屏幕的宽度
    private void getScreenWidth() {
        // Reads the raw pixel size, then converts only the width to dp rounded to nearest: 1080 px
        // at density 2.0 gives 540. The height stays in pixels.
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        ScreenWidth = dm.widthPixels;
        ScreenHeight = dm.heightPixels;

        float mDensity = getActivity().getResources().getDisplayMetrics().density;
        ScreenWidth = (int) (ScreenWidth/mDensity + 0.5f);
        if(DEBUG)Log.d(TAG, "屏幕宽 ="+ScreenWidth+"\n屏幕高="+ScreenHeight);
    }
}
