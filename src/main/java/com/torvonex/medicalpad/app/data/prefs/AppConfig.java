/*
 * Names the shared-preferences file "app_config" and defines the key strings for app-wide settings
 * kept in it: auto login, device id, pump test count, home speech report, Bluetooth bindings for
 * BF and BS devices, the guide-screen flag and the last family account. Creating an instance opens
 * that file through BasePrefConfig, so getPrefs and edit work straight away.
 */
package com.torvonex.medicalpad.app.data.prefs;

import android.content.Context;

public class AppConfig extends BasePrefConfig {
    public final static String NAME = "app_config";
    //------------------------------------------------------------------------------------
    public final static boolean DEFAULT_VALUE_AUTO_LOGIN = true;
    public final static String KEY_AUTO_LOGIN = "auto_login";
    public final static String QUIT_LOGIN_TO_ENABLE_AUTO_LOGIN
            = "quit_login_to_enable_auto_login";    // 退出登录以启用自动登录
    //-------------------------------------------------------------------------------------
    public static final String KEY_DEVICE_ID = "device_id";    // 设备id
    //-------------------------------------------------------------------------------------
    public static final String KEY_LAST_PUMP_TEST_COUNT = "last_pump_test_count";    // 泵测试次数
    //--------------------------------------------------------------------------------------
    public static final String KEY_SPEECH_REPORT = "speech_report";    // 主页语音播报
    /**
     * Each bound device is stored as a name key plus an address key, with a separate pair for BF
     * and for BS.
     */
    public static final String KEY_BIND_BF_BLE_NAME = "bind_bf_ble_name"; // 标记设备绑定信息
    public static final String KEY_BIND_BF_BLE_ADDRESS = "bind_bf_ble_address"; // 标记设备绑定信息
    public static final String KEY_BIND_BS_BLE_NAME = "bind_bs_ble_name"; // 标记设备绑定信息
    public static final String KEY_BIND_BS_BLE_ADDRESS = "bind_bs_ble_address"; // 标记设备绑定信息
    //--------------------------------------------------------------------------------------
    public final static String KEY_SHOW_MEDICAL_GUIDE = "show_medical_guide";    // 是否显示向导界面
    //--------------------------------------------------------------------------------------
    public final static String KEY_LAST_FAMILY_ACCOUNT = "last_family_account";    // 保存最后登录急救卡账号
    public final static String KEY_LAST_FAMILY_PASSWORD = "last_family_password";    // 保存最后登录急救卡密码
    //--------------------------------------------------------------------------------------

    public AppConfig(Context context) {
        // super(context) leaves prefs null, so setName must run here before the object can be
        // used.
        super(context);
        setName(NAME);
    }
}
