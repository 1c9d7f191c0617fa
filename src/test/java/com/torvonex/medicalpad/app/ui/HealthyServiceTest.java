/*
 * Robolectric tests of the main screen's health-service page, pager item 2. The page has an ad
 * pager fed from the server and from a disk cache, plus entries that open a nursing web page, a
 * doctor web page and the drug guard. The ad web page is tested too: it asks before sharing
 * location and shows an error page only when the main frame fails. Each test logs in first;
 * ServiceTestSupport.mainAt opens the main screen on a given page, and next builds whichever
 * screen a click started. The ad tests read the cache through ACache, using the path and tag from
 * CacheStandard, and the offline case points the server property at a local socket and restarts
 * the stub server afterwards.
 */
package com.torvonex.medicalpad.app.ui;

import static com.torvonex.medicalpad.app.AppTestSupport.settle;
import static com.torvonex.medicalpad.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.CacheStandard;
import com.torvonex.medicalpad.app.util.ACache;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

/** The health-service tab, its ads and its three entries. */
@RunWith(RobolectricTestRunner.class)
public class HealthyServiceTest {

    @Before
    public void setUp() {
        ServiceTestSupport.login();
    }

    private static String url(android.app.Activity activity, int webViewId) {
        // Reads the URL the shadow recorded as loaded last; no page is actually fetched.
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void adsComeFromTheServerAndAreCachedThenOpenInTheAdWebView() {
        MainActivity main = ServiceTestSupport.mainAt(2);
        final ViewPager ads = (ViewPager) main.findViewById(R.id.viewpager_healthyService_advertise);
        // The ad list arrives in the background, so the test waits for two pages in the adapter
        // and then settles so the pager lays them out.
        waitFor(() -> ads.getAdapter().getCount() == 2);
        settle();
        assertEquals(2, ads.getAdapter().getCount());
        // The server's reply is also stored in the cache as a string, and that string holds the
        // second ad's link.
        String cached = ACache.get(new File(CacheStandard.getHealthServiceAdInfoPath()))
                .getAsString(CacheStandard.getHealthServiceAdInfoTag());
        assertTrue(cached.contains("http://news.medpad.example/ad/2.html"));

        // Tapping the shown ad opens its page.
        ads.setCurrentItem(1);
        // Page 1 is the second ad; tapping it starts the ad web view on that same link.
        ads.getChildAt(1).performClick();
        AdvertisementWebViewActivity ad = ServiceTestSupport.next(main, AdvertisementWebViewActivity.class);
        assertEquals("http://news.medpad.example/ad/2.html", url(ad, R.id.webview));

        // A later start shows the cached ads first; the server's reply replaces an older one.
        ACache.get(new File(CacheStandard.getHealthServiceAdInfoPath()))
                .put(CacheStandard.getHealthServiceAdInfoTag(), cached.replace("ad/1.html", "ad/spring.html"));
        // If the altered cache were still shown, ad/spring.html would appear; the sorted list
        // instead shows ad/1.html, from the server's reply.
        assertEquals("[http://news.medpad.example/ad/1.html, http://news.medpad.example/ad/2.html]",
                shownAds(ServiceTestSupport.mainAt(2)).toString());

        // When the server's reply fails after the cached pages show, they stay, in the pager and in
        // its adapter. The server here holds each request until it closes, which resets them.
        try (ServerSocket server = new ServerSocket(0)) {
            // Every request this screen makes from here on goes to the local socket.
            System.setProperty("medicalpad.server", "http://127.0.0.1:" + server.getLocalPort());
            MainActivity offline = ServiceTestSupport.mainAt(2);
            final ViewPager pager = (ViewPager) offline.findViewById(R.id.viewpager_healthyService_advertise);
            // These two pages come from the cache, because the socket has not replied.
            waitFor(() -> pager.getChildCount() == 2);
            // Closing the socket makes the pending ad request fail after the cached pages are
            // already up.
            server.close();
            assertEquals(2, shownAds(offline).size());
            assertEquals(2, pager.getAdapter().getCount());
        } catch (IOException e) {
            throw new AssertionError(e);
        } finally {
            // Restarts the stub server for later tests, whether the block above passed or failed.
            StubServer.start();
        }
    }

    @Test
    public void adsAreStillFetchedAndCachedWhenTheTabIsLeftBeforeTheRequestStarts() throws Exception {
        CountDownLatch busy = new CountDownLatch(1);
        // Four tasks wait on the latch in the shared pool; opening the latch only after the screen
        // is destroyed checks that the ad request's work still runs once the tab is gone.
        for (int i = 0; i < 4; i++) {
            ThreadPoolUtil.getInstance().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.main_viewpager)).setCurrentItem(2);
        // Runs the main looper's queued work, so the tab switch posts its ad request before the
        // screen is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        main.pause().stop().destroy();
        busy.countDown();
        // Once the latch is open, settle lets the pool run the ad request, after which the cache
        // must hold the server's list.
        settle();
        assertTrue(ACache.get(new File(CacheStandard.getHealthServiceAdInfoPath()))
                .getAsString(CacheStandard.getHealthServiceAdInfoTag()).contains("ad/2.html"));
    }

    /** The links of the pages that the ad pager holds, sorted, each read by tapping it. */
    private static List<String> shownAds(MainActivity main) {
        ViewPager ads = (ViewPager) main.findViewById(R.id.viewpager_healthyService_advertise);
        // Settles so pages that were just replaced are laid out before their children are read.
        settle();
        List<String> links = new ArrayList<>();
        for (int i = 0; i < ads.getChildCount(); i++) {
            ads.getChildAt(i).performClick();
            // Each tap writes that ad's link into the shared preferences entry read back here.
            links.add(main.getSharedPreferences("jiangnan", 0).getString("webViewnetUrl", null));
        }
        // Sorting makes the result independent of the order of the pager's children.
        Collections.sort(links);
        return links;
    }

    @Test
    public void nursingPageGoesBackInItsHistoryBeforeClosing() {
        MainActivity main = ServiceTestSupport.mainAt(2);
        main.findViewById(R.id.healthyService_nurseConsult).performClick();
        // The nursing entry starts its own screen, which is built from that intent.
        NursingConsultationActivity nursing = ServiceTestSupport.next(main, NursingConsultationActivity.class);
        WebView web = (WebView) nursing.findViewById(R.id.doctor_consultation_web_view);
        assertEquals("https://www.chunyuyisheng.com/health_news/?vendor=foxconn", shadowOf(web).getLastLoadedUrl());
        assertEquals("健康资讯", nursing.getSupportActionBar().getTitle());
        // The user follows a link on the page.
        shadowOf(web).pushEntryToHistory("https://www.chunyuyisheng.com/health_news/?vendor=foxconn");
        // The shadow does not follow links, so the page's history is pushed by hand, two entries
        // deep.
        shadowOf(web).pushEntryToHistory("https://www.chunyuyisheng.com/health_news/1");
        nursing.onBackPressed();
        // With a page to go back to, the first back calls goBack once and keeps the screen open.
        assertFalse(nursing.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        nursing.onBackPressed();
        // After going back, no earlier page is left, so the second back closes the screen.
        assertTrue(nursing.isFinishing());
    }

    @Test
    public void doctorConsultationOpensItsWebPageAndTheMedicalEntryOpensTheDrugGuard() {
        MainActivity main = ServiceTestSupport.mainAt(2);
        main.findViewById(R.id.healthyService_hDoctorConsult).performClick();
        DoctorConsultationActivity doctor = ServiceTestSupport.next(main, DoctorConsultationActivity.class);
        // Only the start of the doctor page's URL is checked.
        assertTrue(url(doctor, R.id.doctor_consultation_web_view).startsWith("https://www.chunyuyisheng.com/"));

        main.findViewById(R.id.healthyService_h_Medical).performClick();
        HealthyServiceHomeMedicalActivity medical = ServiceTestSupport.next(main, HealthyServiceHomeMedicalActivity.class);
        // The medical entry opens on the drug guard, whose next-step button is visible.
        assertEquals("药卫士", medical.getTitle().toString());
        View next = medical.findViewById(R.id.guard_btn_nextStep);
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void adPageAsksBeforeGivingItsLocationAndOnlyItsOwnLoadErrorShowsTheErrorPage() {
        // The ad screen reads its link from shared preferences, so the link is written before the
        // screen is built; commit writes it synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("jiangnan", 0).edit()
                .putString("webViewnetUrl", "http://news.medpad.example/ad/1.html").commit();
        WebView web = (WebView) Robolectric.buildActivity(AdvertisementWebViewActivity.class).setup().get()
                .findViewById(R.id.webview);
        List<Boolean> allowed = new ArrayList<>();
        // The chrome client's prompt is called directly, with a callback that records each answer.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://news.medpad.example",
                (origin, allow, retain) -> allowed.add(allow));
        // Nothing is answered yet, because the screen asks the user first.
        assertTrue(allowed.isEmpty());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Denying in the dialog calls back once, with allow set to false.
        settle();
        assertEquals(Arrays.asList(false), allowed);

        // An image whose host is not found leaves the page; the page's own host does not.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), hostNotFound());
        // A failed request that is not for the main frame leaves the ad page as the last loaded
        // URL.
        assertEquals("http://news.medpad.example/ad/1.html", shadowOf(web).getLastLoadedUrl());
        // The same error for the main frame loads the error page instead.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(true), hostNotFound());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/otherWrong.html"));
    }

    private static WebResourceError hostNotFound() {
        // Reports a failed host lookup through WebViewClient.ERROR_HOST_LOOKUP.
        return new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // A GET for an image on an unknown host; mainFrame decides whether the error belongs to
        // the page itself.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("http://img.unknown.example/1.png"); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
