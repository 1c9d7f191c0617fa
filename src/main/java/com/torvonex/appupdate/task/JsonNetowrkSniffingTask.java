/*
 * Builds an update check from its parameters: index 0 is the URL, index 1 an optional JSON body,
 * and index 2 the IUpdateInfoParse. With a non-empty body, the request is a POST of that JSON.
 * Otherwise genRequestBody returns null and the base class sends a plain GET.
 */
package com.torvonex.appupdate.task;

import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonNetowrkSniffingTask extends NetowrkSniffingTask {

    private String                                     content;

    @Override
    public boolean isParamsValid() {
        if (params() == null || params().length == 0) {
            return false;
        }
        if (!(params()[0] instanceof String)) {
            return false;
        }
        // Calling urls and updateInfoParse here caches both values in the base class before the
        // task runs.
        urls(); // init urls
        Object obj = params()[1];
        if (obj != null && !(obj instanceof String)) {
            return false;
        }
        // A null body is allowed and later produces no request body.
        content = (String) obj; // nullable
        if (params()[2] == null || !(params()[2] instanceof IUpdateInfoParse)) {
            return false;
        }
        updateInfoParse(); // init updateInfoParse
        return true;
    }

    @Override
    protected IUpdateInfoParse genUpdateInfoParse() {
        return (IUpdateInfoParse) params()[2];
    }

    @Override
    protected RequestBody genRequestBody() {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
    }

    @Override
    protected String genUrls() {
        return (String) params()[0];
    }

}
