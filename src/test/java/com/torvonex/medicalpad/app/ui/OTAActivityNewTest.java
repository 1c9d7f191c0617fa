package com.torvonex.medicalpad.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.zalbedex.DownLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

/** Job 14: the update check, the download through com.zalbedex, the MD5 check and the installer. */
@RunWith(RobolectricTestRunner.class)
public class OTAActivityNewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.reset();
    }

    @Test
    public void updateDownloadsTheApkChecksItsMd5AndHandsItToTheInstaller() {
        OTAService service = Robolectric.buildService(OTAService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OTAService.class), service.onBind(null));
        OTAActivityNew ota = Robolectric.buildActivity(OTAActivityNew.class).setup().get();
        Button ok = (Button) ota.findViewById(com.torvonex.appupdate.R.id.action_ok);
        AppTestSupport.waitFor(() -> ok.getVisibility() == View.VISIBLE);
        assertEquals("发现新版本1.1", text(ota, com.torvonex.appupdate.R.id.title));
        assertTrue(text(ota, com.torvonex.appupdate.R.id.content).startsWith("本次更新: \n1. 修复若干问题"));

        ok.performClick();
        Intent[] download = new Intent[1];
        AppTestSupport.waitFor(() -> (download[0] = startedService(DownLoadService.class)) != null);
        // the system's part: run the download service that DownLoadTask asked for
        Robolectric.buildService(DownLoadService.class, download[0]).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        AppTestSupport.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(Utils.OTA_FILE_PROVIDER_AUTHORITY, install[0].getData().getAuthority());
        File apk = ota.getDstFile();
        assertTrue(apk.length() > 0);
        AppTestSupport.waitFor(ota::isFinishing);
    }

    @Test
    public void theSilentCheckStaysSilentWhenThereIsNoNewerVersion() {
        StubServer.setServedVersionCode(1);
        // the query MainActivity sends: this build's version code, so the stand-in has nothing newer
        String url = NetUtil.createURL(OTAActivityNew.SERVER_PATH, "sn=test&innerVersion=" + DeviceInfo.getAppVersionCode(app)
                + "&branch=stock").toString();
        new OTAClient(app).autoCheck(url, null, OTAActivityNew.class, new OTAParser(), true);
        new OTAClient(app).autoCheck(url, null, OTAActivityNew.class, new OTAParser(), false);
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void closingTheScreenBeforeTheServiceConnectsDoesNotCrash() {
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, OTAService.class));
        OTAActivityNew ota = Robolectric.buildActivity(OTAActivityNew.class).setup().destroy().get();
        assertTrue(ota.isDestroyed());
    }

    @Test
    public void theServiceDownloadsWithTheCallersWorkerAndReportsTheInstallation() {
        OTAService service = Robolectric.buildService(OTAService.class).create().get();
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
        service.installUpdate(downloaded[0], null);
        assertEquals(OTAService.MODE_INSTALLATION, service.getCurrentMode());
    }

    private Intent startedService(Class<?> cls) {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    private static String text(OTAActivityNew ota, int id) {
        return ((TextView) ota.findViewById(id)).getText().toString();
    }
}
