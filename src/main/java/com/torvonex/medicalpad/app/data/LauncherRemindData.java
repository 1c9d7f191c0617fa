/*
 * Loads the launcher's reminders from the TF02 service: today's, all of today's, or the history,
 * chosen by the data id set with setDateId. getData calls createData and then passes the list and
 * the loadSuccess flag to the callback. loadReminds builds the JSON body by hand from the family
 * tel, member id and last id, then posts it with token handling. parseReminds turns the reply into
 * a header object followed by the reminder items. The setters only store values, which are read on
 * the next load, so call them before getData.
 */
package com.torvonex.medicalpad.app.data;

import android.content.Context;

import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Family;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;
import com.torvonex.medicalpad.app.util.NetUtil;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动主页最新提醒/今日提醒/历史提醒数据
 */

public class LauncherRemindData extends DataFactory<ArrayList<JSONObject>> {

    private static final boolean DEBUG = true;

    private String TAG = "LauncherRemindData";

    private String HOST = NetUtil.server("https://service.example:8070");

    private String TodayPath = "/TF02/V2/remind/todayremind/list";

    private String ALLTodayPath = "/TF02/V2/remind/alltodayremind/list";

    private String HistoryPath = "/TF02/V2/remind/historyremind";

    private boolean loadSuccess = true;

    /**
     * Both values are sent only in history requests; lastId starts as "0" and memberId as "".
     */
    private String lastId = "0";
    private String memberId = "";

    private Family mFamily;

    private Context mContext;

    public LauncherRemindData(Context context){
        mContext = context;
        // Captured once here, and loadReminds replaces it only while it is null, so a later change
        // of GlobalObject.currentFamily is not picked up by this instance.
        mFamily = GlobalObject.getInstance().currentFamily;
    }
    public void setDateId(int id){
        setDataId(id);
    }
    public void setId(String id){
        lastId = id;
    }
    public void setMemberId(String id){
        memberId = id;
    }
    @Override
    public ArrayList<JSONObject> getData(Object... args) {
        ArrayList<JSONObject> listData = createData(args);

        if(getDataCallback() != null)
            getDataCallback().onDataReceive(getDataId(),new Object[] {listData, loadSuccess});

        return listData;
    }

    @Override
    protected ArrayList<JSONObject> createData(Object... args) {
        loadSuccess = true;
        return loadReminds();
    }

    /**
     * 按当前数据id请求今日提醒、全部今日提醒或历史提醒
     *
     * @return 解析后的数据，无法请求时为null
     */
    private ArrayList<JSONObject> loadReminds(){
        ArrayList<JSONObject> listRemind = new ArrayList<>();

        URL url = null;

        if (mFamily == null)
            mFamily = new Family(mContext);

        // These fragments are built once and then combined per id. For example, a history request
        // with tel T, memberId "3" and lastId "0" sends {"tel":"T","memberId":"3","id":"0"}.
        StringBuilder sbTel = new StringBuilder();
        sbTel.append("\"tel\":\"");
        sbTel.append(mFamily.tel);
        sbTel.append("\"");

        StringBuilder memb = new StringBuilder();
        memb.append("\"memberId\":\"");
        memb.append(memberId);
        memb.append("\"");

        StringBuilder sbId = new StringBuilder();
        sbId.append("\"id\":\"");
        sbId.append(lastId);
        sbId.append("\"");

        String params = "";
        if (getDataId() == 2097157){
            url = TF02NetUtil.createURL(HOST + TodayPath, null);
            StringBuilder sbPre = new StringBuilder();
            sbPre.append("{");
            sbPre.append(sbTel);
            sbPre.append("}");
            params = sbPre.toString();
        }
        else if(getDataId() == 2097158){
            url = TF02NetUtil.createURL(HOST + ALLTodayPath, null);
            StringBuilder sbPre = new StringBuilder();
            sbPre.append("{");
            sbPre.append(sbTel);
            sbPre.append("}");
            params = sbPre.toString();
        }
        else if(2097159 == getDataId()){
            url = TF02NetUtil.createURL(HOST + HistoryPath, null);
            StringBuilder sbPre = new StringBuilder();
            sbPre.append("{");
            sbPre.append(sbTel);
            sbPre.append(",");
            sbPre.append(memb);
            sbPre.append(",");
            sbPre.append(sbId);
            sbPre.append("}");
            params = sbPre.toString();
        }

        // An unrecognised id leaves url null, so nothing is sent and null is returned with
        // loadSuccess still true.
        if (params == null||url == null)
            return null;

        // When offline, the result is a single synthetic header with code "5" while loadSuccess
        // stays true.
        if(TF02NetUtil.isNetAvailable(mContext)){
            String result = TF02NetUtil.postRequestWithToken(url,params,null, TF02NetUtil.createDefaultLoginRunnable(mContext));

            // A null reply, including one after a token failure handled inside TF02NetUtil, marks
            // the load as failed.
            if(result == null){
                loadSuccess  = false;
                return null;
            }
            listRemind = parseReminds(result);
        }else {
            //没有网络的情况下的返回
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code","5");
                jsonObject.put("info","没有网络");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listRemind.add(jsonObject);
        }

        return listRemind;
    }

    /**
     *
     * @param result 数据
     * @return 解析后的数据
     */
    private ArrayList<JSONObject> parseReminds(String result){
        // "data" is read as a string and re-parsed, which accepts either a JSON array or a string
        // holding one. Any failure is printed and whatever was already added is returned, so the
        // list may be empty or hold only the header; loadSuccess is not touched here.
        JSONObject infoResult = null;
        ArrayList<JSONObject> appRemindList = new ArrayList<>();
        try {
            infoResult = new JSONObject(result);
            String code,info;
            code = infoResult.getString("code");
            info = infoResult.getString("info");
            JSONObject objInfo = new JSONObject();
            objInfo.put("code",code);
            objInfo.put("info",info);
            appRemindList.add(objInfo);

            //数据有效
            if(code.equals("0")){
                JSONArray array = new JSONArray(infoResult.getString("data"));
                for(int i = 0; i < array.length(); i++){
                    appRemindList.add(array.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appRemindList;
    }
}
