/*
 * Checks TF02NetUtil.getRequestWithToken against a local HttpServer. A body that is not JSON is
 * returned as it is, while a reply whose code is the number 7099 throws TokenErrorException.
 */
package com.torvonex.medicalpad.app.util.TF02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The token-error rule; the return to login itself is LoginActivityTest's code-7099 test. */
@RunWith(RobolectricTestRunner.class)
public class TF02NetUtilTest {
    private HttpServer http;
    private String base;

    @Before
    public void startServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /7099 answers a numeric token-error code; anything else a body that is not JSON.
        http.createContext("/", exchange -> {
            // The code is sent as a JSON number, not a string, so the token error here is raised
            // from a numeric code.
            String json = exchange.getRequestURI().getPath().equals("/7099") ? "{\"code\":7099}" : "busy";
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
    public void aNumericCodeIsATokenErrorAndABodyWithoutCodeIsReturned() throws Exception {
        // busy is not JSON, so no code can be read from it and the body comes back unchanged.
        assertEquals("busy", TF02NetUtil.getRequestWithToken(new URL(base + "/list"), null));
        // Without a login runnable only the exception follows.
        try {
            TF02NetUtil.getRequestWithToken(new URL(base + "/7099"), null);
            fail("no token error");
        } catch (TF02NetUtil.TokenErrorException expected) {
        }
        // Any activity start posted to the main thread runs here, so the check below would see one
        // if it had been posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
