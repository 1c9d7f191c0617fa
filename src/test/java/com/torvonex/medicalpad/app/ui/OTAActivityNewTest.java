/*
 * Checks the app update flow under Robolectric: the update screen binds to OTAService and shows
 * the offered version. On confirm it starts a DownLoadTask, whose DownLoadService the test runs
 * itself before the installer intent appears. Other tests exercise the pieces alone: the version
 * check with its silent flag, a destroy before binding, the service with an injected download
 * worker, download failures against a local HttpServer, task reuse, per-download notifications and
 * a restart with no intent. setUp resets the server and FileProvider's static cache, so one test's
 * paths do not carry into the next. startedService consumes the shadow's queue of started services
 * as it searches, and ended scans every recorded broadcast.
 */
package com.torvonex.medicalpad.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torvonex.appupdate.Utils;
import com.torvonex.appupdate.call.Call;
import com.torvonex.appupdate.entity.DataSource;
import com.torvonex.appupdate.entity.UpdateInfo;
import com.torvonex.appupdate.task.DownloadDataSourceTask;
import com.torvonex.appupdate.task.TaskCallback;
import com.torvonex.appupdate.wrap.OTAClient;
import com.torvonex.appupdate.wrap.OTAService;
import com.torvonex.medicalpad.app.AppTestSupport;
import com.torvonex.medicalpad.app.ota.OTAParser;
import com.torvonex.medicalpad.app.util.DeviceInfo;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.zalbedex.DownLoadManager;
import com.zalbedex.DownLoadService;
import com.zalbedex.DownLoadTask;
import com.zalbedex.DownloadTaskStatusObserver;
import com.zalbedex.NotificationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import stubserver.StubServer;

/** The update check, the download through com.zalbedex, the MD5 check and the installer. */
@RunWith(RobolectricTestRunner.class)
public class OTAActivityNewTest {
    /**
     * The Robolectric application. Service binding, started activities, started services and
     * broadcasts are all read from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.reset();
        // FileProvider keeps an authority's folders from its first use, and each test has its own
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @Test
    public void updateDownloadsTheApkChecksItsMd5AndHandsItToTheInstaller() {
        OTAService service = Robolectric.buildService(OTAService.class).create().get();
        // Binding to the OTAService component returns this service's binder, so the activity talks
        // to the instance the test created.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OTAService.class), service.onBind(null));
        OTAActivityNew ota = Robolectric.buildActivity(OTAActivityNew.class).setup().get();
        Button ok = (Button) ota.findViewById(com.torvonex.appupdate.R.id.action_ok);
        // The confirm button becomes visible only after the check reply arrives, so the title and
        // content assertions wait on it.
        AppTestSupport.waitFor(() -> ok.getVisibility() == View.VISIBLE);
        assertEquals("发现新版本1.1", text(ota, com.torvonex.appupdate.R.id.title));
        assertTrue(text(ota, com.torvonex.appupdate.R.id.content).startsWith("本次更新: \n1. 修复若干问题"));

        ok.performClick();
        // One-element arrays let the waitFor lambdas store the intent they find, because locals
        // used inside a lambda must be effectively final.
        Intent[] download = new Intent[1];
        AppTestSupport.waitFor(() -> (download[0] = startedService(DownLoadService.class)) != null);
        // the system's part: run the download service that DownLoadTask asked for
        Robolectric.buildService(DownLoadService.class, download[0]).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // Waiting for the next started activity also covers the download and the MD5 check that
        // come before the install request.
        AppTestSupport.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The data URI goes through the update FileProvider authority rather than naming the file
        // directly.
        assertEquals(Utils.OTA_FILE_PROVIDER_AUTHORITY, install[0].getData().getAuthority());
        File apk = ota.getDstFile();
        assertTrue(apk.length() > 0);
        // The update screen closes itself after it hands over the APK.
        AppTestSupport.waitFor(ota::isFinishing);
    }

    @Test
    public void theSilentCheckStaysSilentWhenThereIsNoNewerVersion() {
        StubServer.setServedVersionCode(1);
        // the query MainActivity sends: this build's version code, so the stand-in has nothing newer
        String url = NetUtil.createURL(OTAActivityNew.SERVER_PATH, "sn=test&innerVersion=" + DeviceInfo.getAppVersionCode(app)
                + "&branch=stock").toString();
        // The two calls differ only in the last flag. Exactly one toast and no started activity
        // show that one call reports the result and the other shows nothing.
        new OTAClient(app).autoCheck(url, null, OTAActivityNew.class, new OTAParser(), true);
        new OTAClient(app).autoCheck(url, null, OTAActivityNew.class, new OTAParser(), false);
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void closingTheScreenBeforeTheServiceConnectsDoesNotCrash() {
        // The bind is refused, so the activity is destroyed without ever getting a service
        // connection.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, OTAService.class));
        OTAActivityNew ota = Robolectric.buildActivity(OTAActivityNew.class).setup().destroy().get();
        assertTrue(ota.isDestroyed());
    }

    @Test
    public void theServiceDownloadsWithTheCallersWorkerAndReportsTheInstallation() {
        OTAService service = Robolectric.buildService(OTAService.class).create().get();
        // Runs the service directly with a worker that skips the network, because
        // prepareDataSource downloads with the worker passed to it.
        File apk = new File(app.getFilesDir(), "update.apk");
        UpdateInfo info = new UpdateInfo(true);
        info.setUrl("http://127.0.0.1/update.apk");
        DataSource[] downloaded = new DataSource[1];
        service.prepareDataSource(apk, info, new TaskCallback<DataSource>() {
            @Override
            public void onTaskSuccess(Call<DataSource> call, DataSource result) {
                downloaded[0] = result;
            }

            @Override
            public void onTaskFail(Call<DataSource> call, Exception e) {
            }
        }, new DownloadDataSourceTask.IDownloadWorker(info.getUrl(), apk) {
            // Holds the callback that the service sets and that startDownload reports to.
            private TaskCallback<DataSource> callback;

            @Override
            public DownloadDataSourceTask.IDownloadWorker setTaskCallback(TaskCallback<DataSource> callback) {
                this.callback = callback;
                return this;
            }

            @Override
            public TaskCallback<DataSource> taskCallback() {
                return callback;
            }

            @Override
            public void startDownload() {
                // Reports success at once with a DataSource for the target file. Exceptions from
                // the callback are rethrown as IllegalStateException so the test fails instead of
                // passing silently.
                try {
                    callback.onTaskSuccess(null, new DataSource(apk, null, null));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void stopDownload() {
            }

            @Override
            public boolean isSync() {
                return true;
            }
        });
        AppTestSupport.waitFor(() -> downloaded[0] != null);
        // Installing the prepared data source switches the service into installation mode.
        service.installUpdate(downloaded[0], null);
        assertEquals(OTAService.MODE_INSTALLATION, service.getCurrentMode());
    }

    @Test
    public void aDownloadThatGetsAnErrorPageOrCannotWriteItsFileEndsAsAnError() throws IOException {
        // the file is served whole, but a ranged request for "/broken" gets an error page
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any path gets a 200 with the full body. The one exception is a request for /broken that
        // carries a Range header, which gets a 503 with the same body.
        http.createContext("/", ex -> {
            byte[] body = "stand-in apk".getBytes();
            boolean broken = ex.getRequestURI().getPath().equals("/broken") && ex.getRequestHeaders().containsKey("Range");
            ex.sendResponseHeaders(broken ? 503 : 200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            // A regular file named plain makes plain/ok.apk unwritable, because its parent is not
            // a directory, so /ok fails even though the server answers it.
            new File(app.getFilesDir(), "plain").createNewFile();
            download(base + "/broken", new File(app.getFilesDir(), "broken.apk"));
            download(base + "/ok", new File(new File(app.getFilesDir(), "plain"), "ok.apk"));
            // Each URL has its own broadcast action, so the test waits until both downloads have
            // ended.
            AppTestSupport.waitFor(() -> ended(base + "/broken") != null && ended(base + "/ok") != null);
            assertEquals(DownloadTaskStatusObserver.ON_ERROR, ended(base + "/broken"));
            assertEquals(DownloadTaskStatusObserver.ON_ERROR, ended(base + "/ok"));
            // The failed download does not leave its file behind.
            assertFalse(new File(app.getFilesDir(), "broken.apk").exists());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void aSecondTaskForARunningDownloadKeepsItsFile() throws IOException {
        File apk = new File(app.getFilesDir(), "running.apk");
        DownLoadTask running = DownLoadManager.getInstance(app).createTask("http://127.0.0.1/running.apk", apk, false);
        // Writes 100 bytes to the task's file, as a download in progress would leave them.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[100]);
        }
        // A second createTask for the same URL and file returns the same task and leaves the file
        // at 100 bytes instead of starting it over.
        assertSame(running, DownLoadManager.getInstance(app).createTask("http://127.0.0.1/running.apk", apk, false));
        assertEquals(100, apk.length());
    }

    @Test
    public void eachDownloadHasItsOwnNotificationAndTheInstallerGetsAContentUri() throws IOException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationItem first = new NotificationItem(app) { };
        NotificationItem second = new NotificationItem(app) { };
        // Two separate items must post two notifications, and cancelling one removes only its own.
        first.onStart(null);
        second.onStart(null);
        assertEquals(2, shadowOf(manager).size());
        first.onCancel(null);
        assertEquals(1, shadowOf(manager).size());

        // The APK sits under external storage, and installNormal must still hand the installer a
        // content URI from the update FileProvider.
        File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[100]);
        }
        assertTrue(NotificationItem.installNormal(app, apk.getPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertEquals(Utils.OTA_FILE_PROVIDER_AUTHORITY, install.getData().getAuthority());
    }

    @Test
    public void theDownloadServiceRestartedWithoutAnIntentStops() {
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        // Starting with a null intent, as on a restart, must make the service stop itself.
        service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Starts a download as DefaultDownloadWorker does, and runs the download service it asks for. */
    private void download(String url, File file) {
        // Starting the task requests DownLoadService. Robolectric records started services but
        // does not run them, so the test builds and starts that service itself.
        DownLoadManager.getInstance(app).createTask(url, file, false).start();
        Intent[] started = new Intent[1];
        AppTestSupport.waitFor(() -> (started[0] = startedService(DownLoadService.class)) != null);
        Robolectric.buildService(DownLoadService.class, started[0]).create().startCommand(0, 1);
    }

    /** The event that ended the download of url, as DownLoadService broadcast it, or null. */
    private String ended(String url) {
        // A broadcast action is the URL, the separator and the event name. Only finish and error
        // count as an end, and the first matching broadcast wins.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            for (String event : new String[] {DownloadTaskStatusObserver.ON_FINISH, DownloadTaskStatusObserver.ON_ERROR}) {
                if (i.getAction().equals(url + DownloadTaskStatusObserver.SEPARATOR + event)) return event;
            }
        }
        return null;
    }

    private Intent startedService(Class<?> cls) {
        // Each getNextStartedService call removes the intent from the queue. Services passed over
        // before the match are dropped, and a later search will not see this one again.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    private static String text(OTAActivityNew ota, int id) {
        return ((TextView) ota.findViewById(id)).getText().toString();
    }
}
