/*
 * Drives the news, collection, help and feedback screens of a logged-in app under Robolectric and
 * checks each screen against what the server returns. setUp logs in before every test and keeps
 * the Application, which collected uses to ask the server whether an article id is in the
 * collection. Tests move between screens by clicking a view and taking the activity that click
 * started, so each step depends on the one before it. RemindPagesTest also calls poolIdle, which
 * waits on the app's own thread pool, where pages load before the UI thread applies them.
 */
package com.torvonex.medicalpad.app.ui;

import static com.torvonex.medicalpad.app.AppTestSupport.settle;
import static com.torvonex.medicalpad.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.data.LauncherCollectionActionData;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;

import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Recommendations, reading and collecting news, collected news, help and feedback. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndHelpTest {

    /**
     * Set by setUp before each test; collected builds its server query from it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = ServiceTestSupport.login();
    }

    private boolean collected(int id) {
        // Asks the server to judge whether the article with this id is collected, and reads a code
        // of "0" as yes. Any other code, or a reply with no code (optString then gives ""), counts
        // as not collected.
        JSONObject reply = new LauncherCollectionActionData(app).getData("judge", "" + id);
        return "0".equals(reply.optString("code"));
    }

    /** Waits for the app's pool, not the main looper. */
    static void poolIdle() throws InterruptedException {
        ThreadPoolUtil pool = ThreadPoolUtil.getInstance();
        // Sleeps before the first check so a task that was just submitted has time to become
        // active. It then loops until no worker is busy and no task is queued, so callers see the
        // state before the UI thread has taken the result.
        do Thread.sleep(50); while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
    }

    @Test
    public void recommendationsPageByLastIdAndOpenTheArticle() throws InterruptedException {
        MainActivity main = ServiceTestSupport.mainAt(0);
        main.findViewById(R.id.home_news_more).performClick();
        RecommandActivity list = ServiceTestSupport.next(main, RecommandActivity.class);
        XRecyclerView recycler = (XRecyclerView) list.findViewById(R.id.activity_recommend_recycletview);
        // The first page holds ten rows, and onLoadMore then asks for the page that follows the
        // last id.
        waitFor(() -> recycler.getAdapter().getItemCount() == 10);
        list.onLoadMore();
        poolIdle(); // the page is in: the list changes only when the UI thread takes it
        assertEquals(10, recycler.getAdapter().getItemCount());
        // The next page adds one row, so the count goes from 10 to 11 only after the main looper
        // delivers it.
        waitFor(() -> recycler.getAdapter().getItemCount() == 11);
        settle();

        recycler.getChildAt(0).performClick();
        NewsWebViewActivity article = ServiceTestSupport.next(list, NewsWebViewActivity.class);
        assertEquals("http://news.medpad.example/article/13.html",
                shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void articleIsCollectedUncollectedAndShared() {
        Intent intent = NewsWebViewActivity.createIntent(app, "news.medpad.example/article/5.html", "资讯", "5");
        NewsWebViewActivity article = Robolectric.buildActivity(NewsWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lets the action bar build its menu
        settle();
        assertEquals("http://news.medpad.example/article/5.html",
                shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl());

        // The same menu item toggles. The first click collects article 5 and shows the success
        // toast, the second click uncollects it, and collected asks the server each time.
        shadowOf(article).clickMenuItem(R.id.action_search_one);
        settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(collected(5));
        shadowOf(article).clickMenuItem(R.id.action_search_one);
        settle();
        assertFalse(collected(5));

        // Sharing is checked through the chooser intent: the text of the wrapped intent must end
        // with the article URL.
        shadowOf(article).clickMenuItem(R.id.action_settings_one);
        Intent share = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("http://news.medpad.example/article/5.html"));
    }

    @Test
    public void uncollectingAnArticleRemovesItsRowFromTheCollection() {
        // Seeds the collection on the server with articles 7 and 9 before the screen loads it, so
        // the list shows two rows.
        new LauncherCollectionActionData(app).getData("create", "7");
        new LauncherCollectionActionData(app).getData("create", "9");
        MainActivity main = ServiceTestSupport.mainAt(3);
        main.findViewById(R.id.family_collection).performClick();
        InformationCollectionActivity collection = ServiceTestSupport.next(main, InformationCollectionActivity.class);
        ListView rows = (ListView) collection.findViewById(R.id.news_list);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        settle();
        assertEquals("资讯收藏", collection.getSupportActionBar().getTitle());

        // Row 0 opens article 9, which was created second.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // The row was opened for a result, so the show screen's result can be fed back to the
        // collection below.
        Intent open = shadowOf(collection).getNextStartedActivityForResult().intent;
        InformationShowActivity show = Robolectric.buildActivity(InformationShowActivity.class, open).setup().get();
        assertEquals("http://news.medpad.example/article/9.html",
                shadowOf((WebView) show.findViewById(R.id.webview_show)).getLastLoadedUrl());
        // Uncollecting from the show screen removes article 9 on the server and sets result code
        // 2.
        shadowOf(show).clickMenuItem(R.id.action_search);
        settle();
        assertFalse(collected(9));
        assertEquals(2, shadowOf(show).getResultCode());

        // Delivers the show screen's result code and intent to the collection, as the platform
        // would when it finishes. After the main looper idles, only article 7 is left.
        shadowOf(collection).receiveResult(open, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("7", "" + ((com.torvonex.medicalpad.app.model.HealthInformation) rows.getAdapter().getItem(0)).id);
    }

    @Test
    public void helpShowsTheDecryptedFaqAndFeedbackIsSent() throws Exception {
        MainActivity main = ServiceTestSupport.mainAt(3);
        // The help entry opens the same activity class as the collection, but with the FAQ list
        // and the help title.
        main.findViewById(R.id.family_help).performClick();
        InformationCollectionActivity help = ServiceTestSupport.next(main, InformationCollectionActivity.class);
        ExpandableListView faq = (ExpandableListView) help.findViewById(R.id.expanlist_help);
        // The FAQ adapter is set only once the help data has loaded.
        waitFor(() -> faq.getExpandableListAdapter() != null);
        assertEquals("帮助与反馈", help.getSupportActionBar().getTitle());
        assertEquals("如何添加家庭成员？", faq.getExpandableListAdapter().getGroup(0));

        // A stored FAQ whose item has no title shows that row empty.
        Method encrypt = StubServer.class.getDeclaredMethod("encrypt", String.class);
        // StubServer.encrypt is private, so it is reached by reflection to build the same
        // encrypted data field that the server sends.
        encrypt.setAccessible(true);
        // Writes a cached reply whose one item has content but no title. commit writes
        // synchronously, so the value is stored before the screen is opened again.
        help.getSharedPreferences("jiangnan", Context.MODE_PRIVATE).edit().putString("helpDataResultGet", "{\"code\":\"0\",\"data\":\""
                + encrypt.invoke(null, "[{\"help_content\":\"请下拉刷新。\"}]") + "\"}").commit();
        main.findViewById(R.id.family_help).performClick();
        InformationCollectionActivity stored = ServiceTestSupport.next(main, InformationCollectionActivity.class);
        ExpandableListView rows = (ExpandableListView) stored.findViewById(R.id.expanlist_help);
        waitFor(() -> rows.getExpandableListAdapter() != null);
        // The first child of group row 0 holds the title, which is empty for the untitled item.
        assertEquals("", ((TextView) ((ViewGroup) rows.getExpandableListAdapter().getGroupView(0, false, null, rows)).getChildAt(0)).getText().toString());

        help.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = ServiceTestSupport.next(help, FeedbackActivity.class);
        // Submitting with no content only shows a prompt toast.
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望增加体温记录");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // Once content is entered, submitting finishes the activity, and the thanks toast shown
        // last confirms the send.
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
