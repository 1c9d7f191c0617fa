/*
 * Fetches the member list of the logged-in family and mirrors it into GlobalObject.allMember.
 * createData runs the request only while GlobalObject reports a login and a current family.
 * loadRemoteData posts the family's tel through the token-aware request. parseMember turns each
 * element of the reply's "data" array into a Member, filling dates from the server's US-locale
 * text and the icon from the local bitmap cache. A null result from a failed request or a non-zero
 * code leaves allMember untouched, while a successful empty reply clears it.
 */
package com.torvonex.medicalpad.app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.CacheStandard;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.common.NetParamsStandard;
import com.torvonex.medicalpad.app.model.Family;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.ACache;
import com.torvonex.medicalpad.app.util.BitmapUtil;
import com.torvonex.medicalpad.app.util.LogUtil;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;
import com.torvonex.medicalpad.app.util.NetUtil;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动主页家庭成员数据
 */

public class LauncherMemberData extends DataFactory<ArrayList<Member>> {

    private static final String HOST = NetUtil.server("https://service.example:8070");

    private static final String PATH = "/TF02/V2/info/allfamilymembers/list";

    private static final boolean DEBUG = false;

    private static final String TAG = "LauncherMemberData";

    public static final int MAX_MEMBER_COUNT = 10;
    private int dataid = 2097152;
    private int[] testMemberIconId = {
            R.drawable.launcher_member_icon01,
            R.drawable.launcher_member_icon03,
            R.drawable.launcher_member_icon02,
            R.drawable.launcher_member_icon05,
            R.drawable.launcher_member_icon04,
    };
    private Context mContext;

    public LauncherMemberData(Context context){
        mContext = context;
        init(context);

    }

    private void init(Context context) {
        setDataId(dataid);
    }

    /**
     * Returns an empty list when logged out or without a family, null when the request or parsing
     * failed, and otherwise the parsed members, so callers must handle both the empty and the null
     * case.
     */
    @Override
    protected ArrayList<Member> createData(Object... args) {

        ArrayList<Member> listData = new ArrayList<>();

        if(GlobalObject.getInstance().isLogin && GlobalObject.getInstance().currentFamily != null) {

            Family family = GlobalObject.getInstance().currentFamily;

            listData = loadRemoteData(family.tel);

            if(listData != null) {

                // Clearing and refilling keeps the same list object, so anything holding a
                // reference to allMember sees the new members.
                GlobalObject.getInstance().allMember.clear();
                GlobalObject.getInstance().allMember.addAll(listData);

            }
        }

        return listData;
    }

    private ArrayList<Member> loadRemoteData(String account){
        // Stays null when the request or its parsing fails, so createData keeps the members held.
        ArrayList<Member> listData = null;


        URL url = TF02NetUtil.createURL(HOST+PATH,null);

        String params = "{\"tel\":\"" + account + "\"}";
        if(DEBUG) {
            Log.d(TAG,"url: "+ url.toString());
            Log.d(TAG,"params: "+ params);
        }

        String result = null;
        try{
            // A TokenErrorException is logged only in debug builds and leaves result null. The
            // login runnable from createDefaultLoginRunnable is handed to TF02NetUtil along with
            // the request.
            result = TF02NetUtil.postRequestWithToken(url,params,null, TF02NetUtil.createDefaultLoginRunnable(mContext));


        }catch (TF02NetUtil.TokenErrorException e){
            if(DEBUG)
                Log.e(TAG, LogUtil.parseException(e));
        }

        if(DEBUG)
            Log.d(TAG,"result: "+ result);

        if(result == null)
            return listData;

        // Any exception from parseMember, including malformed top-level JSON, makes this method
        // return null.
        try{
            listData = parseMember(result);

        }catch (Exception e) {
            if(DEBUG)
                Log.e(TAG, LogUtil.parseException(e));
        }

        return listData;
    }

    /**
     * Returns null unless "code" parses to 0. With code 0 it returns the members that parsed,
     * possibly none. An element throws and is skipped whole if any required field is missing or
     * malformed: nickname, idCard, height, sex, id, tel, membersname, job, socialCard, address or
     * home.
     */
    private ArrayList<Member> parseMember(String result) throws Exception{

        if(DEBUG)
            Log.d(TAG,"result: "+result);

        JSONObject objResult = null;
        JSONObject objItem = null;
        JSONArray array = null;
        int code = -1;
        boolean status = false;

        ArrayList<Member> listData = new ArrayList<>();

        objResult = new JSONObject(result);

        try {
            code = Integer.parseInt(objResult.getString("code"));
            if(code == 0)
                status = true;
            else
                status = false;

        } catch (Exception e){
        }

        if(status) {
            // getJSONArray throws when "data" is missing or not an array; the exception
            // propagates, so loadRemoteData returns null.
            array = objResult.getJSONArray("data");

            for(int i = 0; i < array.length(); i++){

                try {

                    objItem = array.getJSONObject(i);

                    Member member = new Member(mContext);

                    //加入必要的数据
                    member.nickName = objItem.getString("nickname");
                    member.cardid = objItem.getString("idCard");
                    member.iconUrl = objItem.isNull("picture") ? "" : objItem.optString("picture");
                    // Height arrives as text and must be integer text: "170" gives 170, while
                    // "170.5" throws and drops the whole member.
                    member.height = Integer.parseInt(objItem.getString("height"));

                    member.sex = objItem.getInt("sex");

                    member.id = objItem.getInt("id");
                    member.tel = objItem.getString("tel");

                    member.membersname = objItem.getString("membersname"); //TF02服务器成员名字
                    member.ppwd = objItem.optString("ppwd");  //TF02服务器成员密码

                    member.status = objItem.optInt("status");

                    // Strips a trailing "型", upper-cases the rest and maps it through
                    // NetParamsStandard.bloodTypeMap to an enum name. A JSON null gives a null
                    // bloodType. An unmapped value leaves bloodType unset without dropping the
                    // member.
                    try{
                        String blood = objItem.getString("bloodType");
                        if(blood.endsWith("型"))
                            blood = blood.substring(0,blood.length() -1);

                        member.bloodType = objItem.isNull("bloodType") ? null :Member.BloodType.valueOf(NetParamsStandard.bloodTypeMap.getKey(blood.toUpperCase()));
                    }catch (Exception e){

                    }
                    // A bad marryStatus only prints a stack trace; the member is still added.
                    try {
                        member.marryStatus = Integer.parseInt(objItem.getString("marryStatus"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    member.job = objItem.getString("job");
                    member.socialCard  = objItem.getString("socialCard");
                    member.address = objItem.getString("address");
                    member.home = objItem.getString("home");
                    member.allergic = objItem.isNull("allergic") ? "" : objItem.optString("allergic");
                    member.history = objItem.isNull("history") ? "" : objItem.getString("history");
                    member.zfamily = objItem.isNull("family") ? "" : objItem.getString("family");

                    // Each date helper catches its own errors, so bad date text never drops a
                    // member.
                    fillMemberAge(member,objItem);
                    fillMemberBirthday(member,objItem);
                    fillMemberLastDate(member,objItem);

                    // Runs after the other fields are set because the cache tag is built from the
                    // member itself.
                    fillMemberDefaultIcon(member);

                    listData.add(member);
                }catch (Exception e) {
                    if(DEBUG)
                        Log.e(TAG, LogUtil.parseException(e));

                }
            }
        }

        return status ? listData : null;
    }

    /**
     * Age is the year difference, minus one when today's "MMdd" sorts before the birthday's. For
     * example, a birthday at month-day 0315 is checked 34 calendar years later on month-day 0110:
     * "0110" < "0315", so the age is 33. A result of zero or less leaves member.age unchanged.
     */
    private void fillMemberAge(Member member,JSONObject jMember) {

        try {
            String date = jMember.getString("birthday");

            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy h:mm:ss aaa", Locale.US);
            Date md = dateFormat.parse(date);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            String birthYear = sdf.format(md);
            String thisYear = sdf.format(new Date());
            int age = Integer.valueOf(thisYear)-Integer.valueOf(birthYear);
            SimpleDateFormat monthDay = new SimpleDateFormat("MMdd");
            if(monthDay.format(new Date()).compareTo(monthDay.format(md)) < 0)
                age--;  // no birthday yet this year
            if(age > 0)
                member.age = age;

        }catch (Exception e) {

        }

    }


    /**
     * Unlike the other date helpers, a failure here sets birthday to "" instead of keeping its
     * previous value.
     */
    private void fillMemberBirthday(Member member, JSONObject jMember) {

        try {
            String date = jMember.getString("birthday");

            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy h:mm:ss aaa", Locale.US);
            Date md = dateFormat.parse(date);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//如2016-08-10
            member.birthday = sdf.format(md);
        }catch (Exception e) {

            member.birthday = "";
        }

    }

    /**
     * Converts "lasttime" to epoch milliseconds. A failure or a non-positive value keeps the
     * existing lastTestTimestamp.
     */
    private void fillMemberLastDate(Member member,JSONObject jMember) {

        try {
            String date = jMember.getString("lasttime");

            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy h:mm:ss aaa", Locale.US);
            Date md = dateFormat.parse(date);
            long dateValue = md.getTime();

            if(dateValue > 0)
                member.lastTestTimestamp = dateValue;
        }catch (Exception e) {
        }

    }

    /**
     *
     * 填充成员默认头像，从缓存中获取
     *
     *
     */

    private void fillMemberDefaultIcon(Member member) {
        // Looks up a bitmap stored under the member's tag in the launcher icon cache directory. A
        // miss leaves member.icon as it was, and errors are printed and ignored.
        try {

            File dir = new File(CacheStandard.getLauncherMemberIconPath());
            ACache cache = ACache.get(dir);

            Bitmap bitmap = cache.getAsBitmap(CacheStandard.getLauncherMemberIconTag(member));

            if(bitmap!=null)
                member.icon = BitmapUtil.bitmapToDrawable(bitmap);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initData() {
    }


}
