/*
 * Logs a family account in against the TF02 service and publishes the result as the launcher's
 * current family. createData takes credentials from its two arguments, or, when auto-login is on,
 * from the account and password last saved in AppConfig preferences. loadFamily posts them and
 * fills a GuestFamily from the reply; on success it stores the server token and saves the
 * credentials. Both paths update GlobalObject's isLogin flag and currentFamily, which the member,
 * news and remind loaders read later. Failures fall back to a GuestFamily and show a toast posted
 * to the main thread.
 */
package com.torvonex.medicalpad.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.prefs.AppConfig;
import com.torvonex.medicalpad.app.model.Family;
import com.torvonex.medicalpad.app.model.GuestFamily;
import com.torvonex.medicalpad.app.util.LogUtil;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;
import com.torvonex.medicalpad.app.util.NetUtil;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 启动主页家庭账户数据
 */

public class LauncherFamilyData extends DataFactory<Family> {

    private static final String HOST = NetUtil.server("https://service.example:8070");

    private static final String PATH = "/TF02/V2/account/familyaccount/login";

    private static final boolean DEBUG = true;

    private static final String TAG = "LauncherFamilyData";


    public String name ="Guest";//没有从网络上获取数据钱，使用默认值
    public String account = "demo_user";
    public String password = "PASSWORD_PLACEHOLDER";
    public int iconid = R.drawable.family_account_icon_default;
    public Drawable icon = null;

    private Family mFamily;

    private Context mContext;

    /**
     * Read from the "auto_login" preference at construction, defaulting to true. createData forces
     * it to true when it runs without explicit credentials, and a successful login writes it back
     * to preferences.
     */
    private boolean isAutoLogin ;

    public LauncherFamilyData(Context context) {
        mContext = context;
        setDataId(2097154);

        SharedPreferences pref = new AppConfig(context).getPrefs();

        isAutoLogin = pref.getBoolean("auto_login",true);

    }

    /**
     * Returns a GuestFamily on every path. A successful reply overwrites its fields; otherwise it
     * keeps its defaults, and a rejected login also carries the server's message in remark.
     */
    private Family loadFamily(String loginAccount, String loginPassword) {

        Family family = new GuestFamily(mContext);
        URL url  = TF02NetUtil.createURL(HOST + PATH,null);

        // 账户含有@时按邮箱登录，否则按手机号登录
        String params;
        if (loginAccount.contains("@"))
            params = "{\"mail\":" + JSONObject.quote(loginAccount) + ",\"pwd\":" + JSONObject.quote(loginPassword) + "}";
        else
            params = "{\"tel\":" + JSONObject.quote(loginAccount) + ",\"pwd\":" + JSONObject.quote(loginPassword) + "}";

        if(DEBUG)
            Log.d(TAG,"account : " + loginAccount);

        String result = TF02NetUtil.postRequest(url,params,null);

        if(DEBUG)
            Log.d(TAG,"result received : " + (result != null));

        // A null reply is treated as a transport failure, and the connectivity check picks which
        // message the user sees.
        if(result == null) {

            if(TF02NetUtil.isNetAvailable(mContext))
                toast("服务器异常");
            else
                toast("请检查网络");

            GlobalObject.getInstance().isLogin = false;

            return  family ;
        }

        try {

            JSONObject data = new JSONObject(result);

            // status stays false when "code" is missing or is not integer text, because the parse
            // exception is swallowed; the else branch then reads "info".
            boolean status = false;
            try {
                int code = Integer.parseInt(data.getString("code"));
                if(code == 0)
                    status = true;
                else
                    status = false;

            } catch (Exception e){
            }

            String info =  "";
            if(status) {

                // From here getString throws on any missing field, and the outer catch then leaves
                // isLogin false with the family partly filled.
                data = data.getJSONObject("data");

                family.name =data.getString("family");
                family.account = data.getString("account");
                family.tel = data.getString("tel");
                family.mailAccount = data.getString("mail");
                // A JSON null photo keeps the GuestFamily's own iconUrl.
                family.iconUrl = data.isNull("photo") ? family.iconUrl : data.getString("photo");
                family.id = data.getInt("id");

                fillFamilyCreateDate(family,data);

                GlobalObject.getInstance().isLogin = true;

                // isLogin is already true at this point, so a missing "token" throws into the
                // catch below, which resets isLogin to false. Credentials are saved only after the
                // token is stored.
                GlobalObject.getInstance().tf02serverToken = data.getString("token");

                //保存账户
                new AppConfig(mContext).getPrefs().edit().putString("last_family_account",loginAccount).putString("last_family_password",loginPassword).putBoolean("auto_login",isAutoLogin).commit();
                if(DEBUG)
                    Log.d(TAG,"Token received");

            } else {

                info = data.getString("info");
                if(DEBUG)
                    Log.e(TAG,"info : " + info);
                family.remark = info;

                GlobalObject.getInstance().isLogin = false;

                // Only a user who turned auto-login off gets that choice persisted on failure;
                // otherwise the preference is left as it is.
                if(!isAutoLogin)
                    new AppConfig(mContext).getPrefs().edit().putBoolean("auto_login",false).commit();

                toast(info);

            }

        }catch (Exception e) {
            if(DEBUG)
                Log.e(TAG,LogUtil.parseException(e));

            GlobalObject.getInstance().isLogin = false;

        }

        return family;
    }

    @Override
    protected Family createData(Object... args) {
        SharedPreferences prefs = new AppConfig(mContext).getPrefs();

        String accout = null;
        String password = null;

        if (args.length == 2) {
            try {
                accout = (String) args[0];
                password = (String) args[1];
            } catch (Exception e) {
                if (DEBUG)
                    Log.e(TAG, LogUtil.parseException(e));
            }
        } else {

            boolean autologin = prefs.getBoolean("auto_login",true);
            if(autologin){
                accout = prefs.getString("last_family_account", null);
                password = prefs.getString("last_family_password", null);
            }

            // Implicit loads always count as auto-login, so a successful one writes "auto_login"
            // as true again.
            isAutoLogin = true;

        }

        if(accout != null && password != null)
            mFamily = loadFamily(accout, password);
        else {
            mFamily = new GuestFamily(mContext);

            GlobalObject.getInstance().isLogin = false;
        }


        // Published on every path, so readers of currentFamily see a guest rather than a stale
        // family after a failed login.
        GlobalObject.getInstance().currentFamily = mFamily;

        return mFamily;
    }

    /**
     * Loading may run off the main thread; posting to the main looper lets the toast be shown from
     * any calling thread.
     */
    private void toast(final String msg) {

        (new Handler(Looper.getMainLooper())).post(new Runnable() {

            @Override
            public void run() {
                ToastUtil.showToast(mContext,msg);
            }
        });

    }

    /**
     * Parses "createtime" with the US-locale pattern "MMM dd, yyyy h:mm:ss aaa". A missing value,
     * an unparseable value, or a non-positive time leaves createTime unchanged.
     */
    private void fillFamilyCreateDate(Family family, JSONObject jFamily) {

        try {
            String date = jFamily.getString("createtime");

            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy h:mm:ss aaa", Locale.US);
            Date md = dateFormat.parse(date);
            long dateValue = md.getTime();

            if(dateValue > 0)
                family.createTime = dateValue;
        }catch (Exception e) {
        }

    }


}
