/*
 * Runs the login screen. It restores the saved account, password and auto-login choice from
 * AppConfig preferences, then starts an argument-free login at once; the login button sends the
 * typed account and password instead. Each attempt runs on ThreadPoolUtil's pool through a
 * LauncherFamilyData factory that reports to onDataReceive. There, a set login flag makes the
 * activity report RESULTCODE and fetch member data; when that data arrives it opens
 * PWASelectMemberAfterLoginActivity and finishes. A modal progress dialog covers the wait, while
 * storage and then coarse-location permission are requested one at a time.
 */
package com.torvonex.medicalpad.app.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v13.app.ActivityCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.DataFactory;
import com.torvonex.medicalpad.app.data.IDataCallback;
import com.torvonex.medicalpad.app.data.LauncherFamilyData;
import com.torvonex.medicalpad.app.data.LauncherMemberData;
import com.torvonex.medicalpad.app.data.prefs.AppConfig;
import com.torvonex.medicalpad.app.model.Family;
import com.torvonex.medicalpad.app.ui.base.MedicalBaseActivity;
import com.torvonex.medicalpad.app.util.ActivityUtil;
import com.torvonex.medicalpad.app.util.PermissionUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;
import com.torvonex.medicalpad.app.view.PermisionTipsWindow;
import com.torvonex.medicalpad.app.view.RoundRectImageView;

/**
 * Acts as its own click listener, permission listener and data callback, so view clicks,
 * permission answers and data results all come back through the methods below.
 */
public class LoginActivity extends MedicalBaseActivity implements PermissionUtil.RuntimePermissionListener, IDataCallback {
    /**
     * Passed to setResult once the login flag is seen set, so the activity that started this one
     * can tell the login succeeded.
     */
    public final static int RESULTCODE = 1285;
    private final static boolean DEBUG = true;
    private final static String TAG = "LoginActivity";
    /**
     * Keeps the storage and location prompts apart in onRequestPermissionsResult and the
     * PermissionUtil callbacks.
     */
    private final static int REQUESTCODE_PERMISSION_STORAGE = 0x150;
    private final static int REQUESTCODE_PERMISSION_LOCATION_FIND = 0x160;
    private LinearLayout loginLayout;
    private Button mButton_Login;
    private EditText mText_Account,mText_Password;
    private String mAccount,mPassword;
    /**
     * Tracks what the eye icon last switched the password field to; it starts false to match the
     * eye_close icon set in setPassWordVisible.
     */
    private boolean isPassWordVisible = false;
    private AppConfig config;
    private CheckBox mCheckBox;
    private ImageView mPasswordVisibleIcon;
    private RoundRectImageView mRoundRectImageView;
    private TextView ForgetPasswordText;
    private RelativeLayout mForget_Password;
    private ProgressDialog progressDialog;
    /**
     * Reassigned by memberRunnable on the pool thread each time member data is requested.
     */
    private LauncherMemberData memberData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarMode(false);
        setOriginalContentView(R.layout.activity_login);
        // init must run first, because login() reads config, which getData creates.
        init();
        // Called with no arguments, so login takes the branch that checks the quit flag rather
        // than sending typed credentials.
        login();
    }


    @Override
    public void finish() {
        super.finish();
        // Applied right after finish so the system slide animations replace the default exit
        // transition.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);  //退出动画
    }

    @Override
    protected void preCreate() {

    }

    private void init() {
        // initRes must come before getData, which fills the views it looks up.
        initRes();
        //设置数据，包括上次登录账号密码，自动登录情况（是否记住密码，同时记住密码情况）
        getData();
        ActivityUtil.hideStatusbarPersistance(LoginActivity.this);
    }

    private void getData() {
        // config is assigned before setChecked below because the checkbox listener, registered
        // earlier in initRes, writes through config whenever the checked state changes.
        config = new AppConfig(LoginActivity.this);
        String account = config.getPrefs().getString("last_family_account", null);
        // With no stored value the box starts ticked, so a fresh install restores the password
        // field.
        boolean if_auto_login = config.getPrefs().getBoolean("auto_login", true);
        mCheckBox.setChecked(if_auto_login);
        if (account != null) {
            mText_Account.setText(account);
        }
        Log.d(TAG, "auto:" + if_auto_login);
        // The saved password is put back only while auto-login is on; the account is restored
        // either way.
        if (if_auto_login) {
            String password = config.getPrefs().getString("last_family_password", null);
            if (password != null) {
                mText_Password.setText(password);
            }
        }
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "设备屏幕宽= " + width + "设备屏幕高= " + height);
        // Screen size goes into GlobalObject only for a positive width, so a zero reading leaves
        // earlier values untouched.
        if (width > 0) {
            GlobalObject.getInstance().screenHeith = height;
            GlobalObject.getInstance().screenWidth = width;
        }
    }

    private void initRes() {
        loginLayout=(LinearLayout)findViewById(R.id.login_layout);
        mButton_Login = (Button)findViewById(R.id.button_login);
        mText_Account = (EditText)findViewById(R.id.editText_account);
        mText_Password = (EditText)findViewById(R.id.editText_password);
        mForget_Password = (RelativeLayout)findViewById(R.id.id_forget_password);
        ForgetPasswordText = (TextView)findViewById(R.id.button_forget_password);
        mCheckBox = (CheckBox)findViewById(R.id.login_checkbox);
        mRoundRectImageView = (RoundRectImageView)findViewById(R.id.xiaoyu_login_icon);
        mPasswordVisibleIcon = (ImageView)findViewById(R.id.password_is_visible);
        mRoundRectImageView.setImageResource(R.mipmap.ic_xiaoyu_app);
        ForgetPasswordText.setOnClickListener(this);
        mButton_Login.setOnClickListener(this);
        mForget_Password.setOnClickListener(this);
        // Starts the permission chain during setup; the answers arrive later through
        // onRequestPermissionsResult.
        initPermission();
        // setPassWordVisible also calls setIfLoginAuto, so the checkbox listener is in place
        // before getData sets the box.
        setPassWordVisible();
    }

    /**
     * 找回密码
     */
    private void passwordFindBack(){
        Intent FindBack = new Intent(LoginActivity.this, RetrievePasswordFirstActivity.class);
        startActivity(FindBack);
    }

    /**
     * 设置密码可见
     */
    public void setPassWordVisible(){
        mPasswordVisibleIcon.setImageResource(R.drawable.eye_close_new);
        mPasswordVisibleIcon.setOnClickListener((v) -> {
            if (isPassWordVisible == false) {
                mText_Password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isPassWordVisible = true;
                mPasswordVisibleIcon.setImageResource(R.drawable.eye_open_new);
            } else {
                mText_Password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isPassWordVisible = false;
                mPasswordVisibleIcon.setImageResource(R.drawable.eye_close_new);
            }
            // Swapping the transformation method moves the cursor, so it is put back at the end of
            // the text.
            mText_Password.setSelection(mText_Password.getText().length());
        });

        setIfLoginAuto();

    }

    /**
     * 设置是否自动登录
     */
    private void setIfLoginAuto(){
        mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each toggle, including the setChecked in getData, is committed at once, so the
            // choice is kept even without a login press.
            config.getPrefs().edit().putBoolean("auto_login", mCheckBox.isChecked()).commit();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The checkbox state is saved before the fields are checked, so it is kept even when
            // they are empty.
            case R.id.button_login:
                //登录时，存入setting
                config.getPrefs().edit().putBoolean("auto_login", mCheckBox.isChecked()).commit();
                Log.d(TAG, "begin login");
                mAccount = mText_Account.getText().toString();
                mPassword = mText_Password.getText().toString();
                // TextUtils.isEmpty counts null and zero length as empty, so a field holding only
                // spaces still goes on to login.
                if (!TextUtils.isEmpty(mAccount) && !TextUtils.isEmpty(mPassword)) {
                    login(mAccount, mPassword);
                } else {
                    ToastUtil.showToast(this,"用户名或者密码不能为空");
                }
                break;
            // Both the row and its text open the password-recovery screen.
            case R.id.id_forget_password:
            case R.id.button_forget_password:
                passwordFindBack();
                break;
        }
    }
    /**
     * Runs on a pool thread. Each run builds a new LauncherMemberData with this activity as
     * callback, so the member result also lands in onDataReceive.
     */
    private Runnable memberRunnable = new Runnable() {
        @Override
        public void run() {
            memberData = new LauncherMemberData(LoginActivity.this);
            memberData.setDataCallback(LoginActivity.this);
            memberData.getData();
        }
    };

    private void updateDates() {
        ThreadPoolUtil.getInstance().execute(memberRunnable);
    }

    @Override
    public void onDataReceive(int dataTag, Object[] datas) {
        // With this tag, the shared GlobalObject login flag decides the outcome. If it is set, the
        // activity reports RESULTCODE and fetches members while the dialog stays up. If it is
        // clear, only the dialog is dismissed, on the UI thread, so the user can try again.
        if (dataTag == 2097154) {
            if (GlobalObject.getInstance().isLogin) {
                setResult(RESULTCODE);
                updateDates();
                Log.d(TAG,"login success");
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        }
        // This is a separate if from the one above, so every call is tested against both. Only a
        // non-null array with this tag ends the flow: the dialog is closed, the next screen is
        // started and this activity finishes with its slide-out animation.
        if (datas != null && dataTag == 2097152) {
            closeLoginingProgressDialog();
            nextStep();
            finish();
            Log.d("MainActivity","成员数据下载成功");
        }
    }

    private void toast(final String str) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates the dialog on first use and reuses it afterwards, and skips show when it is already
     * up, so repeated presses don't stack dialogs. It is non-cancelable and ignores outside
     * touches, so only code closes it.
     */
    private void showLoginingProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("正在登录...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing before the first login call, when no dialog exists yet.
     */
    private void closeLoginingProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog still on screen from outliving the activity's window.
        closeLoginingProgressDialog();
    }

    /**
     * Takes either two values, account then password, from onClick, or none from onCreate. Any
     * other count is treated like none.
     */
    private void login(final Object... obj) {
        showLoginingProgressDialog();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A new factory is made for each attempt, with this activity as callback, so
                // results come back through onDataReceive.
                DataFactory<Family> factory = new LauncherFamilyData(LoginActivity.this);
                factory.setDataCallback(LoginActivity.this);
                if (obj.length == 2) {
                    factory.getData(obj[0], obj[1]);
                } else {
                    // With no credentials, a set quit flag skips this one attempt and clears
                    // itself. Example: the flag is true, so the dialog is closed and the flag is
                    // written false; the next argument-free login reaches factory.getData().
                    boolean quit = config.getPrefs().getBoolean("quit_login_to_enable_auto_login",false);
                    if (quit) {
                        closeLoginingProgressDialog();
                        new AppConfig(LoginActivity.this).getPrefs().edit().putBoolean("quit_login_to_enable_auto_login",false).commit();
                    } else {
                        factory.getData();
                    }
                }
            }
        });
    }

    private void nextStep() {
        // This is the screen after member data arrives; this activity finishes right after
        // starting it.
        Intent it = new Intent(this, PWASelectMemberAfterLoginActivity.class);
        startActivity(it);
    }
    /**
     * Asks for storage first and asks for coarse location only when storage is already held, so at
     * most one system prompt is open. A later storage grant leads on to location through
     * onRuntimePermissionGranted.
     */
    private void initPermission() {
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtil.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    REQUESTCODE_PERMISSION_STORAGE);
        } else if (!PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionUtil.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
                    REQUESTCODE_PERMISSION_LOCATION_FIND);

        }
    }
    private void initPermissionForLocationFind() {
        if (!PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionUtil.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
                    REQUESTCODE_PERMISSION_LOCATION_FIND);
        }
    }
    private void initPermissionForBaiduPush() {
        if (!PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionUtil.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
                    REQUESTCODE_PERMISSION_LOCATION_FIND);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the two request codes issued here are forwarded to PermissionUtil, with this
        // activity passed as the listener.
        if (requestCode == REQUESTCODE_PERMISSION_STORAGE) {
            PermissionUtil.onRequestPermissionsResult(REQUESTCODE_PERMISSION_STORAGE, permissions, grantResults, this);
        } else if (requestCode == REQUESTCODE_PERMISSION_LOCATION_FIND) {
            PermissionUtil.onRequestPermissionsResult(REQUESTCODE_PERMISSION_LOCATION_FIND, permissions, grantResults, this);
        }
    }
    @Override
    public void onRuntimePermissionGranted(int requestCode, String[] permission) {
        // After storage is granted, the location request follows; a location grant needs no
        // further step.
        if(requestCode==REQUESTCODE_PERMISSION_STORAGE){
            initPermissionForLocationFind();

        }
    }

    @Override
    public void onRuntimePermissionDenied(int requestCode, String[] permission) {
        // Ends up holding shouldShowRequestPermissionRationale for the last permission in the
        // array. Each request here carries a single permission, so that is the one asked about.
        boolean noAskAgain = true;
        for(int i=0;i<permission.length;i++){
            noAskAgain=ActivityCompat.shouldShowRequestPermissionRationale(this,permission[i]);
            Log.d("MainActivity","是否再次提示="+noAskAgain+"权限="+permission[i]+"权限个数="+permission.length);
        }
        // True (denied, but the system may still prompt) repeats the same request. False, as after
        // the user chose not to be asked again, shows the tip popup instead.
        switch (requestCode) {
            case REQUESTCODE_PERMISSION_STORAGE:
                if(noAskAgain){
                    initPermission();
                }
                else{
                    Log.d("MainActivity","拒绝存储权限");
                    tipForDenied();
                }
                break;
            case REQUESTCODE_PERMISSION_LOCATION_FIND:
                if (noAskAgain) {
                    initPermissionForLocationFind();
                } else {
                    Log.d("MainActivity","拒绝定位权限");
                    tipForDenied();
                }
                break;
        }
    }

    /***
     * 权限申请被拒的情况
     */
    private void tipForDenied(){
        // The popup is anchored on the login layout and its button callback does nothing here. Any
        // dismissal finishes the activity, so a permission that can no longer be requested ends
        // the login screen.
        final PermisionTipsWindow permisionTipsWindow=new PermisionTipsWindow(this);
        permisionTipsWindow.showPopup(loginLayout);
        Log.d("MainActivity","初始化对话框");
        permisionTipsWindow.setSetButtonOnClickPopupListener(new PermisionTipsWindow.SetButtonOnClickListener() {
            @Override
            public void obtainMessage(boolean isClick) {

            }
        });
        permisionTipsWindow.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
    }
}
