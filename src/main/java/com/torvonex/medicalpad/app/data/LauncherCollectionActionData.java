package com.torvonex.medicalpad.app.data;

import android.content.Context;

import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;

import org.json.JSONObject;

/**
 * Asks whether a news item is in the family's collection (reply as 2097169), and adds it to or
 * deletes it from the collection (reply as 2097161). Each reply is the server's {code, info};
 * code "5" is made here when there is no network, and null is passed when the request fails.
 */
public class LauncherCollectionActionData extends DataFactory<JSONObject> {

    private static final String HOST = "https://medical-api.example:8070/TF02/V2/collect/newscollect/";

    private Context mContext;

    public LauncherCollectionActionData(Context context) {
        mContext = context;
    }

    public void judge(String id) {
        setDataId(2097169);
        getData("judge", id);
    }

    public void addNews(String id) {
        setDataId(2097161);
        getData("create", id);
    }

    public void deleteNews(String id) {
        setDataId(2097161);
        getData("delete", id);
    }

    @Override
    protected JSONObject createData(Object... args) {
        try {
            if (!NetUtil.isNetAvailable(mContext)) {
                return new JSONObject().put("code", "5").put("info", "没有网络连接");
            }
            String query = "tel=" + GlobalObject.getInstance().currentFamily.tel + "&id=" + args[1];
            String result = TF02NetUtil.getRequestWithToken(TF02NetUtil.createURL(NetUtil.server(HOST + args[0]), query), null);
            return new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
