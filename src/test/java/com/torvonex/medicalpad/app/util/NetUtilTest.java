/*
 * Checks NetUtil against a local HttpServer: how a server override rewrites URLs, how createURL
 * appends a query, and how the plain and token request helpers report bodies, errors and what they
 * sent. The handler records each request into seen, so a test calls a helper and then compares the
 * line that request produced.
 */
package com.torvonex.medicalpad.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
    private HttpServer http;
    private String base;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String seen;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free loopback port, so base is only known after start.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /ok answers 200 and records "<method> <content-type> <token> <body>"; /fail answers 500.
        http.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
            // A header that was not sent prints as null here, which the assertions below rely on.
            seen = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + exchange.getRequestHeaders().getFirst("token") + " " + body.toString("UTF-8");
            boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            byte[] reply = (ok ? "{\"code\":\"0\",\"info\":\"好\"}" : "{\"code\":\"9\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 500, reply.length);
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
    public void serverSettingReplacesOnlyTheHost() {
        // System properties are shared by the whole JVM, so the old value is put back in finally.
        String before = System.getProperty(NetUtil.SERVER_PROPERTY);
        try {
            System.clearProperty(NetUtil.SERVER_PROPERTY);
            String url = "https://api.example:8070/TF02/V2/medicaldata/bloodsugar/list";
            assertEquals(url, NetUtil.server(url));

            System.setProperty(NetUtil.SERVER_PROPERTY, "http://127.0.0.1:18070/");
            // The setting replaces scheme, host and port, and the path is kept; the setting's
            // trailing slash is not doubled before /TF02.
            assertEquals("http://127.0.0.1:18070/TF02/V2/medicaldata/bloodsugar/list", NetUtil.server(url));
            // With no path to keep, the result is the setting without its trailing slash.
            assertEquals("http://127.0.0.1:18070", NetUtil.server("https://service.example:8070"));
        } finally {
            if (before == null) System.clearProperty(NetUtil.SERVER_PROPERTY);
            else System.setProperty(NetUtil.SERVER_PROPERTY, before);
        }
    }

    @Test
    public void createUrlJoinsTheQuery() {
        String path = "https://medical-api.example:8070/TF02/V2/collect/newscollect/";
        // A null query leaves the URL as it is.
        assertEquals(path + "list", NetUtil.createURL(path + "list", null).toString());
        assertEquals(path + "list?tel=13800138000", NetUtil.createURL(path + "list", "tel=13800138000").toString());
        // The collect paths already end in "?".
        assertEquals(path + "create?tel=1&id=2", NetUtil.createURL(path + "create?", "tel=1&id=2").toString());
        // An existing ? means the new query is joined on with &.
        assertEquals("http://x.example/a?b=1&c=2", NetUtil.createURL("http://x.example/a?b=1", "c=2").toString());
        // A string that is not a URL gives null rather than an exception.
        assertNull(NetUtil.createURL("no url", null));
    }

    @Test
    public void repliesGiveTheBodyOrNull() throws Exception {
        assertEquals("{\"code\":\"0\",\"info\":\"好\"}", NetUtil.getRequestWithResult(new URL(base + "/ok"), null));
        assertEquals("{\"code\":\"0\",\"info\":\"好\"}",
                NetUtil.postRequestWithResult(base + "/ok", "{\"tel\":\"13800138000\"}", null));
        // With a null token no token header is sent, and the JSON content type carries a UTF-8
        // charset.
        assertEquals("POST application/json;charset=UTF-8 null {\"tel\":\"13800138000\"}", seen);

        // A 500 status gives null, not the error body.
        assertNull(NetUtil.getRequestWithResult(new URL(base + "/fail"), null));
        // Nothing listens on port 1, so the refused connection also gives null; this overload
        // takes a URL where the one above took a String.
        assertNull(NetUtil.postRequestWithResult(new URL("http://127.0.0.1:1/ok"), "{}", null));
    }

    @Test
    public void apiSendsTheBodyRawWithTheToken() throws Exception {
        String reply = NetUtil.api.postRequestWithToken("tok", base + "/ok", "{\"memberId\":1}").execute().body().string();
        assertEquals("{\"code\":\"0\",\"info\":\"好\"}", reply);
        // The api form sends the token as a header and the body unchanged, with application/json
        // and no charset.
        assertEquals("POST application/json tok {\"memberId\":1}", seen);
        // The 500 reply leaves body() null.
        assertNull(NetUtil.api.getRequestWithToken(null, base + "/fail").execute().body());
    }
}
