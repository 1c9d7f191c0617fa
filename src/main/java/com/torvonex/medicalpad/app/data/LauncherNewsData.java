/*
 * Loads the launcher's news list from one of two TF02 endpoints, chosen by the data id, and
 * reports it through the data callback. getData runs createData synchronously and then hands the
 * callback the list together with the loadSuccess flag. createData resets the flag and calls
 * loadNews, which builds the request, returns early when offline, and delegates parsing to
 * parseNews. A parsed list normally starts with a header object holding "code" and "info",
 * followed by the news items.
 */
package com.torvonex.medicalpad.app.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Family;
import com.torvonex.medicalpad.app.util.LogUtil;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动主页新闻数据
 */

public class LauncherNewsData extends DataFactory<ArrayList<JSONObject>> {

    private static final String HOST = NetUtil.server("https://service.example:8070");

    private static final String PATH = "/TF02/V2/news/todayrecommend/list";

    private static final String MORERECPATH = "/TF02/V2/news/moretodayrecommend/list";

    private static final boolean DEBUG = true;

    private static final String TAG = "LauncherNewsData";

    private static final int DEFAULT_NEWS_COUNT = 10;

    private Family    mFamily;

    /**
     * Sent as the request id only for the "more" endpoint; set it with setNewsId before calling
     * getData.
     */
    private String newsId = "0";   //resource id 新闻的最新的id

    public Drawable icon = null;

    private boolean loadSuccess = true;

    private Context mContext;

    public LauncherNewsData(Context context){
        mContext = context;
        setDataId(2097153);
        mFamily = GlobalObject.getInstance().currentFamily;
    }

    public void setNewsId(String newsId){
        this.newsId = newsId;
    }

    private ArrayList<JSONObject> loadNews(String tel,int numbers){

        ArrayList<JSONObject> loadData = new ArrayList<>();

        URL url = null ;

        String params = null ;

        // Only two ids are handled. The first sends the fixed id "0" with count "10"; the second
        // sends the stored newsId, so setNewsId("57") gives {"id":"57"}. Any other id returns null
        // without a request and leaves loadSuccess true.
        if(getDataId() == 2097153){
            url = TF02NetUtil.createURL(HOST + PATH,null);
            params = "{\"id\":\"0\",\"numbers\" : \"10\"}";
        }else if(getDataId() == 2097168){
            url = TF02NetUtil.createURL(HOST + MORERECPATH,null);
            params = "{\"id\":\"" + newsId + "\"}";
        }
        if(params == null||url == null)
            return null;
        if(DEBUG){
            Log.d(TAG,"url: "+ url.toString());
            Log.d(TAG,"params: "+ params);
        }

        // When offline, the result is a single synthetic header with code "5" and loadSuccess
        // stays true, so callers must check the code rather than the flag.
        if(!NetUtil.isNetAvailable(mContext)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code","5");
                jsonObject.put("info","没有网络连接");
                Log.d(TAG,"code: 5");
                loadData.add(jsonObject);

                return loadData;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String result = TF02NetUtil.postRequestWithResult(url,params,null);
        if(DEBUG)
            Log.d(TAG,"result: "+ result);

        // A null reply sets loadSuccess to false and returns null.
        if(result == null) {
            loadSuccess = false;
            return null;
        }

        //解析返回的JSON数据
        try {
            loadData = parseNews(result);

        } catch(Exception e){
            if(DEBUG) {
                Log.e(TAG, LogUtil.parseException(e));
            }
            loadData = null;
            loadSuccess = false;
        }

        return loadData;
    }

    @Override
    protected ArrayList<JSONObject> createData(Object... args) {

        loadSuccess = true;

        // Refreshed on each load; a new Family is used when nobody is logged in.
        mFamily = GlobalObject.getInstance().currentFamily;
        if(mFamily == null)
            mFamily = new Family(mContext);

        return loadNews(mFamily.tel, DEFAULT_NEWS_COUNT);
    }

    /**
     * Delivers Object[]{list, Boolean loadSuccess} to the callback on the calling thread, after
     * loading has finished.
     */
    @Override
    public ArrayList<JSONObject> getData(Object... args) {

        ArrayList<JSONObject> listData = createData(args);

        if(getDataCallback() != null)
            getDataCallback().onDataReceive(getDataId(),new Object[] {listData,loadSuccess});

        return listData;

    }


    /**
     * 解析新闻结果
     *
     * @param result 服务器返回的数据
     *
     */

    private ArrayList<JSONObject> parseNews(String result) throws Exception{
        // Malformed top-level JSON throws here and is caught in loadNews. The header is added
        // before the code check, so a non-"0" code yields a list holding only the header, with
        // loadSuccess false. A missing "code", "info" or "data" is swallowed, leaving the list
        // empty or partial and loadSuccess at its earlier value.
        JSONObject infoResult = new JSONObject(result);
        JSONObject newsItem;
        JSONArray array;
        String code;
        String info;
        ArrayList<JSONObject> loadData = new ArrayList<>();

        try {
            code = infoResult.getString("code");
            info = infoResult.getString("info");

            JSONObject objInfo = new JSONObject();
            objInfo.put("code",code);
            objInfo.put("info",info);
            loadData.add(objInfo);

            if(code.equals("0")){
                //数据有效
                array = infoResult.getJSONArray("data");
                for(int i = 0; i < array.length(); i ++){
                    newsItem = array.getJSONObject(i);
                    loadData.add(newsItem);
                }
                loadSuccess = true;
            }else {
                loadSuccess = false;
            }

        }catch (Exception e) {

        }


        return loadData;
    }

}
