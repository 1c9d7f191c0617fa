/*
 * Sends HTTP requests to a server that needs a login token and turns the response body into a
 * string. Each request goes through the Retrofit-style `NetUtil.api` with `GlobalObject`'s
 * `tf02serverToken`, and any exception along the way gives a null result. The "WithToken" variants
 * read the response as JSON. If its "code" equals `CODE_TOKEN_ERROR`, they post an optional login
 * runnable to the main thread and throw the unchecked `TokenErrorException`.
 * `createDefaultLoginRunnable` builds that runnable: it clears the saved login state and opens
 * `LoginActivity`.
 */
package com.torvonex.medicalpad.app.util.TF02;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.prefs.AppConfig;
import com.torvonex.medicalpad.app.model.Family;
import com.torvonex.medicalpad.app.ui.LoginActivity;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class TF02NetUtil extends NetUtil {
    /**
     * Only gates the bitmap-size debug log in `uploadBitmapWithToken`.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = TF02NetUtil.class.getSimpleName();

    /**
     * Bound to the main looper, so a posted login runnable starts its activity and shows its toast
     * on the UI thread even when the request ran on a worker thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Value of the JSON "code" field that `isTokenError` treats as a rejected token.
     */
    public static final int CODE_TOKEN_ERROR = 7099;

    //复用父类NetUtil，不能使用@Override注解
    public static String postRequest(URL url, String content, Proxy proxy) {
        // Qualified with `NetUtil`, so this reaches the parent's static method rather than the
        // `postRequestWithResult` declared further down in this class.
        return NetUtil.postRequestWithResult(url, content, proxy);
    }

    public static String getRequest(URL url, Proxy proxy) {
        return NetUtil.getRequestWithResult(url, proxy);
    }

    /**
     * The unqualified call below resolves to this class's `postRequestWithResult`, which attaches
     * the token. A null response means the request failed; it is returned as null rather than
     * counted as a token error.
     */
    public static String postRequestWithToken(URL url, String content, Proxy proxy, Runnable loginRunnable) throws TokenErrorException {
        String response = postRequestWithResult(url, content, proxy);
        if (response != null && isTokenError(response)) {
            if (loginRunnable != null) {
                // Posted rather than run here, because the exception below is thrown at once on
                // the calling thread and the runnable must touch the UI.
                mHandler.post(loginRunnable);
            }
            throw new TokenErrorException();
        }
        return response;
    }

    public static String getRequestWithToken(URL url, Proxy proxy, Runnable loginRunnable) throws TokenErrorException {
        final String response = getRequestWithResult(url, proxy);
        if (response != null && isTokenError(response)) {
            if (loginRunnable != null) {
                mHandler.post(loginRunnable);
            }
            throw new TokenErrorException();
        }
        return response;
    }

    /**
     * With no runnable, nothing is posted, and the caller alone must react to
     * `TokenErrorException`.
     */
    public static String postRequestWithToken(URL url, String content, Proxy proxy) throws TokenErrorException {
        return postRequestWithToken(url, content, proxy, null);
    }

    public static String getRequestWithToken(URL url, Proxy proxy) throws TokenErrorException {
        return getRequestWithToken(url, proxy, null);
    }

    /**
     * Sends the bytes as one multipart part named by `filePathField`, with file name "filenames",
     * through `uploadECGraph`. Unlike the other "WithToken" methods, it does not check the
     * response for the token error code.
     */
    public static String uploadFileWithToken(URL url, Map<String, String> contentTypeHeaderMap, String filePathField, byte[] file) throws TokenErrorException {
        String response = null;
        MediaType MEDIA_TYPE_FILE = MediaType.parse("application/octet-stream");
        RequestBody fileRequestBody = RequestBody.create(MEDIA_TYPE_FILE, file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData(filePathField, "filenames", fileRequestBody);
        try {
            Call<ResponseBody> retrofitCall = TF02NetUtil.api.uploadECGraph(GlobalObject.getInstance().tf02serverToken, url.toString(), filePart);
            // Retrofit's `body()` is null for an unsuccessful response, so `string()` then throws
            // and the catch leaves the result null.
            ResponseBody resultBody = retrofitCall.execute().body();
            response = resultBody.string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static String uploadBitmapWithToken(URL url, Map<String, String> contentTypeHeaderMap, String filePathField, Bitmap bitmap) throws TokenErrorException {
        String response = null;
        // A null bitmap sends no request and returns null.
        if (bitmap != null) {
            if (DEBUG)
                Log.d(TAG, String.format("Upload bitmap size: %d * %d", bitmap.getWidth(), bitmap.getHeight()));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
            bitmap.compress(CompressFormat.PNG, 100, baos);
            Set<Entry<String, String>> headerEntrySet = null;
            if (contentTypeHeaderMap != null) {
                headerEntrySet = contentTypeHeaderMap.entrySet();
            }
            Map<String, RequestBody> requestBodyMap = new HashMap<String, RequestBody>();
            if (headerEntrySet != null) {
                // Each map entry becomes a text/plain form field keyed by the map key, sent
                // alongside the image part.
                for (Entry<String, String> entry : headerEntrySet) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    requestBodyMap.put(key, RequestBody.create(MediaType.parse("text/plain"), value));
                }
            }
            MediaType MEDIA_TYPE_FILE = MediaType.parse("application/octet-stream");
            RequestBody fileRequestBody = RequestBody.create(MEDIA_TYPE_FILE, baos.toByteArray());
            // The part is named `picture.png` while its media type stays application/octet-stream.
            MultipartBody.Part filePart = MultipartBody.Part.createFormData(filePathField, "picture.png", fileRequestBody);
            try {
                Call<ResponseBody> resultBody = NetUtil.api.uploadMemberIcon(GlobalObject.getInstance().tf02serverToken, url.toString(), requestBodyMap, filePart);
                ResponseBody responseData = resultBody.execute().body();
                response = responseData.string();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    public static String uploadBitmapWithToken(URL url, Map<String, String> contentTypeHeaderMap, String filePathField, Bitmap bitmap, Runnable loginRunnable) throws TokenErrorException {
        String response = uploadBitmapWithToken(url, contentTypeHeaderMap, filePathField, bitmap);
        // Same check as the request variants: a null result from a failed upload is returned
        // unchanged.
        if (response != null && isTokenError(response)) {
            if (loginRunnable != null) {
                mHandler.post(loginRunnable);
            }
            throw new TokenErrorException();
        }
        return response;
    }

    public static Runnable createDefaultLoginRunnable(final Context context) {
        // A null context gives a null runnable, which the "WithToken" methods then simply do not
        // post.
        if (context == null)
            return null;
        Runnable r = new Runnable() {
            // The `throws` clause is allowed only because `TokenErrorException` is unchecked.
            public void run() throws TokenErrorException {
                Intent it = new Intent(context, LoginActivity.class);
                // Callers also pass the application or a service context, which need a new task.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // `commit()` writes synchronously, so auto-login is off on disk before the login
                // screen starts.
                new AppConfig(context).getPrefs().edit().putBoolean("auto_login", false).commit();
                GlobalObject.getInstance().isLogin = false;
                // Replaces the cached family with a fresh instance, so no data from the rejected
                // session stays reachable.
                GlobalObject.getInstance().currentFamily = new Family(context);
                context.startActivity(it);
                ToastUtil.showToast(context, "身份验证出错，请重新登陆");
            }
        };
        return r;
    }

    /**
     * @param result json字符串
     */
    private static boolean isTokenError(String result) {
        // Any failure, such as non-JSON text, a missing "code" or a non-numeric code, counts as no
        // token error. For example, `{"code":"7099"}` and `{"code":7099}` both give true, since
        // `getString` also returns numbers as text.
        try {
            JSONObject jsonObject = new JSONObject(result);
            int responseCode = Integer.parseInt(jsonObject.getString("code"));
            return responseCode == CODE_TOKEN_ERROR;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Unchecked, so callers of methods that declare it are not forced to catch it.
     */
    public static class TokenErrorException extends RuntimeException {
        public TokenErrorException() {
            super("Token error, try to login again");
        }
    }

    /**
     * Hides `NetUtil`'s static method of the same signature. Only unqualified calls inside this
     * class reach this version, which passes the token to `api.getRequestWithToken`.
     */
    public static String getRequestWithResult(URL url, Proxy proxy) {
        String response = null;
        try {
            ResponseBody resultBody = NetUtil.api.getRequestWithToken(GlobalObject.getInstance().tf02serverToken, url.toString()).execute().body();
            response = resultBody.string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static String postRequestWithResult(URL url, String content, Proxy proxy) {
        String response = null;
        try {
            ResponseBody resultBody = NetUtil.api.postRequestWithToken(GlobalObject.getInstance().tf02serverToken, url.toString(), content).execute().body();
            response = resultBody.string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Lets the parent set up the connection first, then adds the "token" header for paths that use
     * `HttpURLConnection` directly.
     */
    protected static void setConnectionProperty(HttpURLConnection conn, String httpMethod) throws ProtocolException {
        NetUtil.setConnectionProperty(conn, httpMethod);
        conn.setRequestProperty("token", GlobalObject.getInstance().tf02serverToken);
    }

}
