/*
 * Shows an update download as one status-bar notification, driven by the download task's status
 * callbacks. Each instance takes its own id from a shared counter. On Android O and later it
 * builds through a channel-bound Notification.Builder, and on older releases through a
 * NotificationCompat.Builder. Only one of the two builders is ever created, and it is reused
 * across onStart, onDownload and onFinish, so the title, icon and ongoing state set at start carry
 * into later posts. onError and onCancel remove the notification, and the static installNormal
 * checks a file before handing it to the install routine.
 */
package com.zalbedex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torvonex.appupdate.Utils;

import java.io.File;

public class NotificationItem implements DownloadTaskStatusObserver {

    private static boolean DEBUG;

    private static final String TAG = "NotificationItem";

    /**
     * Last percentage posted. It starts at 0, so a first progress report of 0 is skipped as
     * unchanged.
     */
    private int lastPercent;

    private Context context;

    /**
     * Shared by all instances and bumped by each constructor, which keeps its value as this item's
     * own id for notify and cancel.
     */
    private static int lastNotificationId = 0;

    /**
     * Fixed at construction; every notify and cancel uses it, so each post replaces this item's
     * one notification.
     */
    private int notificationId;
    //创建notification  
    private NotificationManager notificationManager;
    private Notification.Builder nBuilder;
    private NotificationCompat.Builder compatBuilder;


    protected NotificationItem(Context context) {
        this.context = context;

        // Pre-increment, so the first instance gets 1, the second 2, and so on within the process.
        notificationId = ++lastNotificationId;
        if (DEBUG)
            Log.d(TAG, "第" + notificationId + "个通知");

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later need a channel before posting, and the builder names the same
        // channel id "1" that is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
            //Configure the notification channel.
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
            nBuilder = new Notification.Builder(context, "1");
        } else {
            compatBuilder = new NotificationCompat.Builder(context);
        }
    }

    @Override
    public void onDownload(DownLoadTask task) {
        //通知栏显示当前下载进度
        boolean indeterminate = false;
        // Read as a value out of 100, matching the maximum passed to setProgress below.
        int percent = task.getTaskProgress();
        if (DEBUG)
            Log.d(TAG, "percent = " + percent);

        // Posts nothing when the percentage has not moved; reports of 42 then 42 give one notify
        // call.
        if (lastPercent == percent) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nBuilder.setProgress(100, percent, indeterminate)
                    .setContentText("已下载" + percent + "%")
                    .setContentIntent(getPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT));
            notificationManager.notify(notificationId, nBuilder.build());
        } else {
            compatBuilder.setProgress(100, percent, indeterminate);
            compatBuilder.setContentText("已下载" + percent + "%");
            compatBuilder.setContentIntent(getPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT));
            notificationManager.notify(notificationId, compatBuilder.build());
        }

        lastPercent = percent;
    }

    @Override
    public void onStart(DownLoadTask task) {
        if (DEBUG)
            Log.d(TAG, "onStart");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nBuilder.setContentTitle("下载")
                    .setTicker("开始下载")
                    .setContentText("正在下载")
                    .setContentIntent(getPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(true);

            notificationManager.notify(notificationId, nBuilder.build());
            // The progress bar is set after the first post, so it appears only from the next post
            // that onDownload makes.
            nBuilder.setProgress(100, 0, false);
        } else {
            compatBuilder.setContentTitle("下载")
                    .setTicker("开始下载")
                    .setContentText("正在下载")
                    .setContentIntent(getPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(true);

            notificationManager.notify(notificationId, compatBuilder.build());
            compatBuilder.setProgress(100, 0, false);
        }
    }

    @Override
    public void onFinish(DownLoadTask task) {
        if (DEBUG)
            Log.d(TAG, "onFinish");

        //下载成功  

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // CANCEL_CURRENT replaces the earlier pending intent instead of updating it, and
            // clearing ongoing with auto-cancel lets a tap or swipe dismiss the finished
            // notification.
            nBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText("下载完成")
                    .setContentIntent(getPendingIntent(PendingIntent.FLAG_CANCEL_CURRENT))
                    .setOngoing(false)
                    .setAutoCancel(true);

            notificationManager.notify(notificationId, nBuilder.build());
        } else {
            compatBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText("下载完成")
                    .setContentIntent(getPendingIntent(PendingIntent.FLAG_CANCEL_CURRENT))
                    .setOngoing(false)
                    .setAutoCancel(true);

            notificationManager.notify(notificationId, compatBuilder.build());
        }

        if (DEBUG)
            Log.d(TAG, "下载完成");

    }

    @Override
    public void onError(DownLoadTask task) {
        if (DEBUG)
            Log.d(TAG, "onError");

        // Removes the notification outright rather than showing a failure state.
        notificationManager.cancel(notificationId);
    }

    @Override
    public void onCancel(DownLoadTask task) {
        if (DEBUG)
            Log.d(TAG, "onCancel");

        notificationManager.cancel(notificationId);
    }

    public static boolean installNormal(Context context, String filePath) {
        File file = new File(filePath);
        // Rejects a missing path, a directory or an empty file without starting an install. True
        // only means the install call was made.
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            return false;
        }

        // Through a content URI, since Android 7.0 and later refuse a file URI handed to another app.
        Utils.installFullApk(context, file);

        return true;
    }

    private PendingIntent getPendingIntent(int flag) {
        Intent notificationIntent = new Intent("com.torvonex.medicalpad.launcher.ACTION_OTA");
        // SINGLE_TOP reuses the activity if it is already on top, and the extra lets it tell that
        // the launch came from this notification.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("extra_install_from_notification", true);

        // Request code 1 is the same for every item, so all items share one pending intent
        // identity and the flag decides whether it is updated or replaced.
        return PendingIntent.getActivity(context, 1, notificationIntent, flag);
    }

}
