/*
 * Receives a request's outcome: the response string, or the exception.
 */
package com.torvonex.medicalpad.app.util;

public interface HttpCallbackListener {

    /**
     * 请求完成时回调，参数为响应数据
     * @param response
     */
    void onFinish(String response);
    void onError(Exception e);
}
