package com.torvonex.medicalpad.app.util.TF02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.prefs.AppConfig;
import com.torvonex.medicalpad.app.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TF02NetUtilTest {
    private HttpServer http;
    private String base;

    @Before
    public void startServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The path names the reply: /7099 (number), /7099s (string), anything else code 0.
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String json = path.equals("/7099") ? "{\"code\":7099}"
                    : path.equals("/7099s") ? "{\"code\":\"7099\",\"info\":\"token\"}" : "{\"code\":\"0\"}";
            byte[] reply = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @After
    public void stopServer() {
        http.stop(0);
    }

    @Test
    public void tokenErrorSendsTheUserBackToLogin() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalObject.getInstance().isLogin = true;
        new AppConfig(activity).getPrefs().edit().putBoolean("auto_login", true).commit();

        assertEquals("{\"code\":\"0\"}", TF02NetUtil.postRequestWithToken(new URL(base + "/list"), "{}", null,
                TF02NetUtil.createDefaultLoginRunnable(activity)));
        try {
            TF02NetUtil.postRequestWithToken(new URL(base + "/7099"), "{}", null,
                    TF02NetUtil.createDefaultLoginRunnable(activity));
            fail("no token error");
        } catch (TF02NetUtil.TokenErrorException expected) {
        }
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(new AppConfig(activity).getPrefs().getBoolean("auto_login", true));
        assertFalse(GlobalObject.getInstance().isLogin);
        assertEquals("身份验证出错，请重新登陆", ShadowToast.getTextOfLatestToast());

        // A string code counts too; without a login runnable only the exception follows.
        try {
            TF02NetUtil.getRequestWithToken(new URL(base + "/7099s"), null);
            fail("no token error");
        } catch (TF02NetUtil.TokenErrorException expected) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
