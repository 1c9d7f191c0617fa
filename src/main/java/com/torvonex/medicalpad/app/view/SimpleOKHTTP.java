/*
 * Runs a single HTTP GET on a background thread and passes the response status code to a
 * GetErrorCode callback on the UI thread. The URL is the first execute() argument. If the request
 * throws IOException, the callback receives 0.
 */
package com.torvonex.medicalpad.app.view;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SimpleOKHTTP extends AsyncTask<String, String, Integer> {
    private static final String TAG = "SimpleOKHTTP";
    private GetErrorCode getErrorCode;

    public void setGetErrorCode(GetErrorCode getErrorCode) {
        this.getErrorCode = getErrorCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The callback is used without a null check, so setGetErrorCode must be called before
        // execute.
        getErrorCode.obtainMessage(result);
    }

    @Override
    protected Integer doInBackground(String... params) {
        String urlPath = params[0];
        // 0 is the result when the call fails, because the catch block falls through to the final
        // return.
        Integer code = 0;
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(urlPath).build();
            Response response = client.newCall(request).execute();
            code = response.code();
            Log.d(TAG, "OkHttpClientResponse:" + code);
            return code;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return code;
    }

    public interface GetErrorCode {
        public void obtainMessage(int errorCode);
    }
}
