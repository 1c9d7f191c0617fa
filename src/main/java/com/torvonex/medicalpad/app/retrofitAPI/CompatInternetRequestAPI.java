/*
 * Declares the Retrofit calls the app uses for raw HTTP requests. Each method takes the full
 * address through @Url, so any base URL is overridden, and every answer comes back as an unparsed
 * ResponseBody for the caller to read. Token variants send the token in a header named "token";
 * the multipart calls upload one file part, the icon upload adding form fields.
 */
package com.torvonex.medicalpad.app.retrofitAPI;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface CompatInternetRequestAPI {


    @Headers("content-type: application/json")
    @POST
    Call<ResponseBody> postRequest(@Url String url, @Body String param);


    @GET
    Call<ResponseBody> getRequest(@Url String url);


    //有token的网络请求
    @Headers("content-type: application/json")
    @POST
    Call<ResponseBody> postRequestWithToken(@Header("token") String token, @Url String url, @Body String param);

    @GET
    Call<ResponseBody> getRequestWithToken(@Header("token") String token, @Url String url);

    //心电图文件上传
    @Multipart
    @POST
    Call<ResponseBody> uploadECGraph(@Header("token") String token, @Url String url, @Part MultipartBody.Part file);

    //头像上传修改
    @Multipart
    @POST
    Call<ResponseBody> uploadMemberIcon(@Header("token") String token, @Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part img);
/**
 * Streaming stops Retrofit from buffering the whole body in memory, so the caller must read and
 * close the response stream itself.
 */
@Streaming
@GET
Call<ResponseBody> download(@Url String url);
}
