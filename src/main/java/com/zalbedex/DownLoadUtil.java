/*
 * Downloads files over HTTP with one shared OkHttp client. startDownload first fetches the remote
 * length with a blocking GET, then enqueues a GET with a Range header starting at the info's
 * resume offset. DownloadCallBack streams the body into the target file, saving the offset and
 * reporting a percent per chunk, and ends with finish, error, or cancel when the call was
 * cancelled. Active calls are stored by url so cancelDownload can reach them, and read timeouts
 * are retried from the saved offset while a process-wide retry budget lasts.
 */
package com.zalbedex;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载文件的工具类
 *
 */
class DownLoadUtil {
    /**
     * retryOnConnectionFailure lets OkHttp retry some connection failures itself, separately from
     * the timeout retries below.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时10s
            .readTimeout(20, TimeUnit.SECONDS)//设置读取超时
            .retryOnConnectionFailure(true).build();
    // 保存所有下载的Call，当用户取消下载时，取出对应的Call取消下载
    // Concurrent, since downloads end, fail and retry on OkHttp's threads while another is cancelled.
    private static Map<String, Call> allCalls = new ConcurrentHashMap<>();
    private static final String TAG = "DownLoadUtil";
    /**
     * Shared by every download and only ever decremented, so at most eight timeout retries happen
     * in the whole process; MAX_RETRY_COUNT is a compile-time constant, which is why it can be
     * read before its declaration.
     */
    private static int retryCount = DownLoadUtil.MAX_RETRY_COUNT;// 出现SocketTimeoutException尝试下载的次数
    private static final int MAX_RETRY_COUNT = 8;

    /**
     * 下载状态的监听
     */
    public interface DownLoadStatusListener {
        void onDownload(int progress);

        void onStart();

        void onFinish();

        void onError(String error);

        void onCancel();
    }

    private DownLoadUtil() {
        throw new AssertionError();
    }

    /**
     * 获取文件长度
     */
    private static long getContentLength(String url) {
        // A plain GET whose body is closed unread; only the declared body length is used.
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                // OkHttp reports -1 for an unknown length; both -1 and 0 become -1, which
                // startDownload treats as failure.
                return contentLength == 0 ? -1 : contentLength;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 取消下载
     */
    public static void cancelDownload(DownLoadInfo downLoadInfo) {
        Call call = allCalls.get(downLoadInfo.getUrl());
        // Nothing happens when no call is stored, for example after the download has already
        // ended.
        if (call != null) {
            call.cancel();//取消下载请求
            allCalls.remove(downLoadInfo.getUrl());
        }
    }

    /**
     * 开始下载
     */
    public static void startDownload(DownLoadInfo downLoadInfo,
            final DownLoadStatusListener listener) {
        String url = downLoadInfo.getUrl();
        long startDownLoadLength = downLoadInfo.getStartDownloadIndex();
        //远程文件大小
        long contentLength = getContentLength(url);
        if (contentLength == -1) {
            listener.onError("获取文件长度失败！");
            return;
        }
        // For example, 1,048,576 bytes on disk and a remote length of 1,048,576 finish at once
        // without a download request.
        if (startDownLoadLength == contentLength) {
            // 已经下载完成
            listener.onFinish();
            return;
        }

        downLoadInfo.setContentLength(contentLength);

        Log.d(TAG, "start startDownLoadLength = " + startDownLoadLength);
        Log.d(TAG, "start contentLength = " + contentLength);
        // For 40,960 of 81,920 bytes this logs 50.
        Log.d(TAG, "start percent = " + (int)(startDownLoadLength * 100.0f / contentLength));

        // For 40,960 bytes already on disk the header is bytes=40960-, and a 206 reply is appended
        // so new bytes follow them.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("RANGE", "bytes=" + startDownLoadLength + "-")// 断点续传要用到的，指示下载的区间
                .build();
        Call call = client.newCall(request);
        // Stored before enqueueing so cancelDownload can reach the call as soon as it is in
        // flight.
        allCalls.put(url, call);
        call.enqueue(new DownloadCallBack(listener, downLoadInfo));
    }

    private static boolean canTry() {
        if (retryCount > 0) {
            retryCount--;
            return true;
        } else {
            return false;
        }
    }

    private static class DownloadCallBack implements Callback {
        private DownLoadStatusListener listener;
        private long progress;
        private DownLoadInfo downLoadInfo;

        public DownloadCallBack(DownLoadStatusListener listener, DownLoadInfo downLoadInfo) {
            this.listener = listener;
            this.downLoadInfo = downLoadInfo;
            // Starting from the offset makes the reported percents count the bytes already on
            // disk.
            progress = downLoadInfo.getStartDownloadIndex();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // SocketTimeoutException is an IOException; timeouts are retried, and any other
            // failure ends the download.
            if (e instanceof SocketTimeoutException) {
                Log.d(TAG, "retry download onFailure");
                Log.d(TAG, "onFailure startDownLoadLength = " + downLoadInfo.getStartDownloadIndex());
                Log.d(TAG, "onFailure contentLength = " + downLoadInfo.getContentLength());
                handleReadTimeOut(call);
            } else {
                Log.d(TAG, "error in onFailure");
                // Cancelling a call makes OkHttp fail it with an IOException, so isCanceled tells
                // a user cancel apart from a real error.
                if (!call.isCanceled()) {
                    listener.onError(e.getMessage());
                    allCalls.remove(downLoadInfo.getUrl());
                } else {
                    listener.onCancel();
                }
            }
        }

        // response不会为null
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (!response.isSuccessful()) {
                // An error page is not the file, so nothing is written and the download fails.
                response.close();
                listener.onError("下载失败：" + response.code());
                allCalls.remove(downLoadInfo.getUrl());
                return;
            }
            // A retried request gets a new response, so onStart is broadcast again after each
            // retry.
            listener.onStart();
            InputStream is = null;
            byte[] buf = new byte[10 * 1024];
            int len;
            FileOutputStream fso = null;
            try {
                // A 206 reply holds the requested range, appended after the bytes already written.
                // A 200 reply ignored the range and holds the whole file, which replaces them.
                boolean partial = response.code() == 206;
                if (!partial) {
                    progress = 0;
                }
                // The append flag follows the status code: a 206 appends and a 200 truncates.
                fso = new FileOutputStream(downLoadInfo.getFilePath(), partial);
                is = response.body().byteStream();
                while ((len = is.read(buf)) != -1) {
                    // 写入到文件中
                    fso.write(buf, 0, len);
                    progress += len;
                    // The offset is saved after each chunk so a timeout retry resumes exactly
                    // after the bytes written.
                    downLoadInfo.setStartDownloadIndex(progress);// 保存目前下载量
                    // With 10 KiB chunks, 51,200 of 102,400 bytes gives 50, and a progress
                    // broadcast goes out per chunk.
                    int percent = (int)(progress * 100.0f / downLoadInfo.getContentLength());
                    Log.d(TAG, "percent = " + percent);
                    listener.onDownload(percent);
                }
                fso.flush();
                response.close();
                listener.onFinish();
                allCalls.remove(downLoadInfo.getUrl());
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                Log.d(TAG, "retry download onResponse");
                Log.d(TAG, "onResponse startDownLoadLength = " + downLoadInfo.getStartDownloadIndex());
                Log.d(TAG, "onResponse contentLength = " + downLoadInfo.getContentLength());
                // The finally block still closes both streams before the retried call writes
                // again.
                handleReadTimeOut(call);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                // The target file cannot be opened, so the download ends as an error.
                listener.onError(e1.getMessage());
                allCalls.remove(downLoadInfo.getUrl());
            } catch (IOException ioe) {
                Log.d(TAG, "error in response");
                // A cancel during reading makes the read throw, and isCanceled then routes it to
                // onCancel.
                if (!call.isCanceled()) {
                    listener.onError(ioe.getMessage());
                    allCalls.remove(downLoadInfo.getUrl());
                    throw new IOException(ioe.getMessage());
                } else {
                    listener.onCancel();
                }
            } finally {
                try {
                    // Runs on every path, including the retry and cancel branches.
                    if (fso != null) {
                        fso.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }

        // 出现SocketTimeoutException时重新发出下载的请求
        private void handleReadTimeOut(Call call) {
            // The same callback is enqueued again, so its progress field carries on from the bytes
            // already counted.
            if (DownLoadUtil.canTry()) {
                allCalls.remove(downLoadInfo.getUrl());
                // Header names are case-insensitive in HTTP; the old header is removed so only one
                // range is sent, for example "bytes=61440-" after 61,440 bytes.
                Request newRequest = call.request()
                        .newBuilder()
                        .removeHeader("RANGE")
                        // 断点续传要用到的，指示下载的区间
                        .addHeader("RANGE", "bytes=" + downLoadInfo.getStartDownloadIndex() + "-")
                        .build();
                Call newCall = client.newCall(newRequest);
                newCall.enqueue(this);
                allCalls.put(downLoadInfo.getUrl(), newCall);
            } else {
                // When the budget is spent, the timeout ends the download as an error.
                listener.onError("超时，下载失败");
                allCalls.remove(downLoadInfo.getUrl());
            }
        }
    }
}
