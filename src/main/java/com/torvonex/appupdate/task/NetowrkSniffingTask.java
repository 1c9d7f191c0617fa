/*
 * Fetches update information over HTTP with OkHttp and turns the response text into an UpdateInfo
 * through a pluggable IUpdateInfoParse. Subclasses supply the URL, an optional body and the
 * parser; urls and updateInfoParse cache the first value they produce. genUpdateInfo builds the
 * request and keeps the OkHttp Call so tryCancel can cancel it from another thread. It then
 * executes the request synchronously and passes a successful body to the parser, throwing
 * IOException for any unsuccessful status.
 */
package com.torvonex.appupdate.task;

import android.util.Log;

import com.torvonex.appupdate.Utils;
import com.torvonex.appupdate.entity.UpdateInfo;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class NetowrkSniffingTask extends SniffingTask {

    private RequestBody                                mRequestBody;
    private Call                                       okCall;

    private IUpdateInfoParse                           updateInfoParse;

    private String                                     urls;

    private final boolean                              DEBUG         = true;
    private String                                     TAG           = getClass().getSimpleName();

    public IUpdateInfoParse updateInfoParse() {
        if (updateInfoParse == null) {
            updateInfoParse = genUpdateInfoParse();
        }
        return updateInfoParse;
    }

    public String urls() {
        if (urls == null) {
            urls = genUrls();
        }
        return urls;
    }

    @Override
    public void tryCancel() {
        if (okCall != null && !okCall.isCanceled()) {
            okCall.cancel();
        }
    }

    @Override
    protected UpdateInfo genUpdateInfo() throws Exception {

        OkHttpClient okHttpClient = Utils.getOkHttpClient();
        mRequestBody = genRequestBody();
        // The URL is generated again here, replacing any value that urls() cached.
        urls = genUrls();
        if (urls == null) {
            throw new NullPointerException("urls is null");
        }
        Request.Builder requestBuilder = new Request.Builder().url(urls);
        // A body makes the request a POST; without one, OkHttp sends a GET.
        if (mRequestBody != null) {
            requestBuilder.post(mRequestBody);
        }
        Request request = requestBuilder.build();
        // Stored before execute so a concurrent tryCancel can cancel the request while it is in
        // flight.
        okCall = okHttpClient.newCall(request);
        try {
            Response response = okCall.execute();
            try {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    if (DEBUG) Log.d(TAG, result);
                    return updateInfoParse().parse(result);
                } else {
                    throw new IOException("network exception");
                }
            } finally {
                // The response is closed whether parsing succeeds or throws.
                if (response != null) response.close();
            }
        } catch (IOException e) {
            if (DEBUG) Log.d(TAG, "request exception", e);
            throw e;
        } catch (NullPointerException e) {
            if (DEBUG) Log.d(TAG, "parse exception", e);
            throw e;
        }
    }

    protected abstract IUpdateInfoParse genUpdateInfoParse();

    protected abstract RequestBody genRequestBody();

    protected abstract String genUrls();

    /**
     * Extends Serializable, so every implementation must be serializable too.
     */
    public interface IUpdateInfoParse extends Serializable {
        UpdateInfo parse(String json) throws Exception;
    }
}
