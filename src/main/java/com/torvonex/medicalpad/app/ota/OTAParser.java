/*
 * Turns a server reply into an UpdateInfo. A reply whose "code" is not "0" yields an UpdateInfo
 * built with false. Otherwise the "data" field is decrypted with AESDecoder, and the decrypted
 * JSON fills the change log, MD5, version name and URL.
 */
package com.torvonex.medicalpad.app.ota;

import android.util.Log;

import com.torvonex.appupdate.entity.UpdateInfo;
import com.torvonex.appupdate.task.NetowrkSniffingTask;
import com.torvonex.medicalpad.app.util.AESDecoder;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class  OTAParser implements NetowrkSniffingTask.IUpdateInfoParse {
    @Override
    public UpdateInfo parse(String result) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        Log.d("OTAParser",""+jsonObject.toString(4));
        String code = jsonObject.optString("code");
        // A missing "code" also fails this check, because optString then returns a value other
        // than "0".
        if (!code.equals("0")){
            return new UpdateInfo(false);
        }

        UpdateInfo updateInfo = new UpdateInfo();
        String data = jsonObject.optString("data");
        Log.d("OTAParser","raw content = "+data);
        // Decryption happens before JSON parsing, and a failure in either step propagates out as
        // the declared Exception.
        String desResult = AESDecoder.desEncrypt(data);
        JSONObject decodecontent = new JSONObject(desResult);
        Log.d("OTAParser","decrypt data = "+decodecontent.toString(4));
        // hasUpdate is set to true whenever decryption and parsing succeed; no version comparison
        // happens here.
        updateInfo.setHasUpdate(true);
        updateInfo.setChangeLog(decodecontent.optString("change_log"));
        updateInfo.setMd5(decodecontent.optString("MD5"));
        updateInfo.setVersionName(decodecontent.optString("outer_vision"));
        updateInfo.setUrl(decodecontent.optString("app_url"));
        return updateInfo;
    }
}
