/*
 * Fetches nursing news items and advertisement entries from two server list endpoints and turns
 * the JSON replies into model lists. createData takes a request type and a prepared request body
 * and posts the body to that type's URL with NetUtil.postRequestWithResult. It then parses the
 * reply with getADList or parseNewsList. Both parsers expect a top-level object with code, info
 * and a data array. They return an empty or partial list instead of throwing when the reply is
 * null or malformed. fillGroup maps a one-letter category to a NursingInformation.Group, and
 * fillCacheIcon copies a cached bitmap onto an item.
 */
package com.torvonex.medicalpad.app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.torvonex.medicalpad.app.common.CacheStandard;
import com.torvonex.medicalpad.app.model.AD;
import com.torvonex.medicalpad.app.model.NursingInformation;
import com.torvonex.medicalpad.app.util.ACache;
import com.torvonex.medicalpad.app.util.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NursingConsultationData extends DataFactory {
    private static final String TAG = "NursingConsultationData";

    private String newsListUrl = NetUtil.server("https://api.example:8070/TF02/V2/news/carenewsbysecond/list");
    private String adListUrl = NetUtil.server("https://api.example:8070/TF02/V2/news/carenewsad/list");
    /**
     * Request body from the latest createData call, overwritten by each call.
     */
    private String params;

    /**
     * Request types accepted as preParams[0], each also passed to setDataId by its branch. Both
     * news types post to the same URL and use the same parser, so they differ only in that id.
     */
    public final static int ADVERTISEMENTREQUEST = 2;
    public final static int NEWESLISTREQUEST_DOWN = 3;
    public final static int NEWESLISTREQUEST_UP = 4;

    private Context context;

    public NursingConsultationData(Context context) {
        super();
        this.context = context;
        setDataId(4202496);
    }

    /**
     * preParams[0] must be an Integer request type and preParams[1] the String body. An unlisted
     * type leaves the switch, so no request is sent and null is returned. A null result still
     * reaches the parser, which then returns an empty list.
     */
    @Override
    protected Object createData(Object... preParams) {
        int requestType = (int) preParams[0];
        params = (String) preParams[1];
        Log.e(TAG, "params = " + params);
        switch (requestType){
            case ADVERTISEMENTREQUEST:{
                setDataId(ADVERTISEMENTREQUEST);
                String result = NetUtil.postRequestWithResult(adListUrl, params, null);
                if (result != null){
                    Log.e(TAG, "result : " + result);
                }
                return getADList(result);
            }
            case NEWESLISTREQUEST_DOWN:{
                setDataId(NEWESLISTREQUEST_DOWN);
                String result = NetUtil.postRequestWithResult(newsListUrl, params, null);
                if (result != null){
                    Log.e(TAG, "result : " + result);
                }
                return parseNewsList(result);
            }
            case NEWESLISTREQUEST_UP:{
                setDataId(NEWESLISTREQUEST_UP);
                String result = NetUtil.postRequestWithResult(newsListUrl, params, null);
                if (result != null){
                    Log.e(TAG, "result : " + result);
                }
                return parseNewsList(result);
            }
        }
        return null;
    }

    /**
     * Builds one AD from the id, netUrl and newsFront keys of each element of data. Any exception,
     * such as a null reply or a missing key, stops parsing but keeps the ads already added. A bad
     * third element therefore yields a list of two.
     */
    private List<AD> getADList(String result) {
        List<AD> ads = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            String info = jsonObject.getString("info");
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            int adCount = jsonArray.length();
            for (int i = 0; i < adCount; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                AD ad = new AD();
                ad.id = object.getInt("id");
                ad.adUrl = object.getString("netUrl");
                ad.imgUrl = object.getString("newsFront");

                ads.add(ad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ads;
    }

    /**
     * Works like getADList. code and info are read before the array so the catch can log them.
     * They hold the server's values when only data is bad, and stay null when the reply itself
     * cannot be parsed.
     */
    private ArrayList<NursingInformation> parseNewsList(String data) {
        NursingInformation nursingInformation = null;
        ArrayList<NursingInformation> nursingInformations = new ArrayList<>();
        String code = null, info = null;
        try {
            JSONObject json = new JSONObject(data);
            code = json.getString("code");
            info = json.getString("info");
            JSONArray jArray = json.getJSONArray("data");
            int newsCount = jArray.length();
            Log.d(TAG, "newsCount = " + newsCount);
            for (int i = 0; i < newsCount; i++) {
                nursingInformation = new NursingInformation(context);
                JSONObject listObj = (JSONObject) jArray.get(i);

                nursingInformation.id = listObj.getInt("id");
                nursingInformation.title = listObj.getString("newsHead");
                nursingInformation.simpleDescription = listObj.getString("newsDescription");
                nursingInformation.iconUrl = listObj.getString("newsFront");
                nursingInformation.url = listObj.getString("netUrl");
                nursingInformation.sourceUrl = listObj.getString("newsUrl");
                // getString never returns null. A JSON null arrives as the text null, which
                // fillGroup maps to no group.
                nursingInformation.group = fillGroup(listObj.getString("newsSecond"));
                nursingInformations.add(nursingInformation);
            }
        } catch (Exception e) {
            Log.e(TAG, "catch");
            Log.e(TAG, "code = " + code);
            Log.e(TAG, "info = " + info);
            e.printStackTrace();
        }
        return nursingInformations;
    }

    /**
     * Reads from the ACache folder that CacheStandard names, under a tag for each item. When
     * nothing is cached, icon is left unchanged. Errors are printed, not thrown.
     */
    private void fillCacheIcon(NursingInformation nursingInformation) {
        try {
            File cachePath = new File(CacheStandard.getNursingInformationIconPath());
            ACache aCache = ACache.get(cachePath);
            String tag = CacheStandard.getNursingInformationIconTag(nursingInformation);
            Bitmap bitmap = aCache.getAsBitmap(tag);
            if (bitmap != null) {
                nursingInformation.icon = bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Matching ignores case: d gives OLD, e gives CHILD and f gives FAMILY. Null, empty or any
     * other text gives null, so callers must handle a missing group.
     */
    private NursingInformation.Group fillGroup(String group) {
        if (TextUtils.isEmpty(group)) {
            return null;
        }
        if (group.equalsIgnoreCase("d")) {
            return NursingInformation.Group.OLD;
        } else if (group.equalsIgnoreCase("e")) {
            return NursingInformation.Group.CHILD;
        } else if (group.equalsIgnoreCase("f")) {
            return NursingInformation.Group.FAMILY;
        }
        return null;
    }
}
