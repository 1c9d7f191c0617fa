/*
 * Loads a news article into a SimpleWebView and lets the user collect, uncollect or share it.
 * createIntent packs the URL, title and article id as extras, and initRes reads them back. When
 * the options menu is built, a background query of the collected state is scheduled. Tapping the
 * collect item runs toggleCollectRunnable on the thread pool, which asks
 * LauncherCollectionActionData to add or delete based on iscollect. Both kinds of answer come back
 * through onDataReceive, which hops to the UI thread to update iscollect and the icon of
 * collectItem.
 */
package com.torvonex.medicalpad.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.data.IDataCallback;
import com.torvonex.medicalpad.app.data.LauncherCollectionActionData;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;
import com.torvonex.medicalpad.app.util.ShareFuntionUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.view.SimpleWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a news article in a web view and lets the user collect or share it.
 */
public class NewsWebViewActivity extends BaseActivity implements IDataCallback {
    /**
     * Extra keys that createIntent writes and initRes reads back.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL_STRING = "url_string";
    public static String EXTRA_FLAG = "flag";
    public static String EXTRA_ID = "id";

    private String flag = "0";
    private SimpleWebView webView;
    private String mTitle;
    private String mUrl;
    /**
     * Id handed to judge, addNews and deleteNews; stays null when the launching intent had no id
     * extra, because createIntent skips empty ids.
     */
    private String lastId ;//最后数据
    private ActionBar actionBar;
    private LauncherCollectionActionData launcherCollectOrCancelData;//资讯收藏数据类
    /**
     * Chooses between addNews and deleteNews in toggleCollectRunnable; it is read there on a pool
     * thread and written only inside runOnUiThread blocks in onDataReceive.
     */
    private boolean iscollect = false;//收藏状态 未收藏  /已收藏
    /**
     * Passed as the theme argument to ShareFuntionUtil.initShareIntent together with the current
     * URL.
     */
    private String shareTheme = "资讯分享";//分享类型
    /**
     * Assigned in onCreateOptionsMenu before the state query is scheduled, so the UI-thread
     * callbacks in onDataReceive have an item whose icon they can change.
     */
    private MenuItem collectItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initRes();
        setUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the web view after the base class has handled it.
        webView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The URL is added whenever it is non-null, even if empty, while title and id are added only
     * when non-empty; e.g. createIntent(ctx, "a", "", null) carries only the URL extra.
     */
    public static Intent createIntent(Context ctx, String urlString, String title, String lastid) {
        Intent intent = new Intent(ctx, NewsWebViewActivity.class);
        if (urlString != null) {
            intent.putExtra(EXTRA_URL_STRING, urlString);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(EXTRA_TITLE, title);
        }
        if(!TextUtils.isEmpty(lastid)){
        intent.putExtra(EXTRA_ID, lastid);}

        return intent;
    }

    /**
     * 刷新收藏按钮——是否没收藏？
     */
    private Runnable queryCollectedRunnable = new Runnable() {
        @Override
        public void run() {
            launcherCollectOrCancelData.judge(lastId);
        }
    };

    /**
     * Must run after setContentView, since it looks up the web view in the inflated layout.
     */
    private void initRes() {
        webView = (SimpleWebView) findViewById(R.id.webview);
        Intent intent = getIntent();
        mTitle = intent.getStringExtra(EXTRA_TITLE);
        mUrl = intent.getStringExtra(EXTRA_URL_STRING);
        lastId = intent.getStringExtra(EXTRA_ID);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // The callback is registered here, before any runnable can ask the data object for work,
        // so every answer reaches onDataReceive.
        launcherCollectOrCancelData = new LauncherCollectionActionData(this);
        launcherCollectOrCancelData.setDataCallback(this);

    }

    private void setUp() {
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }
        Log.d(TAG,"mTitle输出 =  "+mTitle);
        Log.d(TAG,"今日推荐id输出 =  "+lastId);

        if (!TextUtils.isEmpty(mUrl)) {
            if (!mUrl.startsWith("http")) {
                mUrl = "http://" + mUrl;
            }
            webView.loadUrl(mUrl);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // This is the item stored in collectItem; the request runs off the UI thread, and the
            // switch then falls through to the superclass call.
            case R.id.action_search_one:
                ThreadPoolUtil.getInstance().execute(toggleCollectRunnable);
                break;
            case R.id.action_settings_one:
                ShareFuntionUtil.initShareIntent(NewsWebViewActivity.this,shareTheme,mUrl);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from being added twice when the menu is rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.today_recommend_actions, menu);
        collectItem = menu.findItem(R.id.action_search_one);
        //刷新收藏按钮——是否没收藏？ (once the item exists to show the answer)
        ThreadPoolUtil.getInstance().execute(queryCollectedRunnable);
        return true;
    }
    @Override
    public void onDataReceive(int id, final Object[] objects) {
        // 2097161: add/delete collection result
        if (id == 2097161){
            if (objects != null){
                JSONObject object = (JSONObject) objects[0];
                if (object != null){
                    try {
                        final String info = object.getString("info");
                        final String code = object.getString("code");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only code "0" flips the state and the icon; e.g. iscollect false
                                // plus "0" shows the ready icon and sets iscollect true. Any other
                                // code just shows the info text.
                                if (code.equals("0")){
                                    if (!iscollect){
                                        collectItem.setIcon(getResources().getDrawable(R.drawable.mine_collection_ready));
                                        iscollect = !iscollect;
                                    }else {
                                        collectItem.setIcon(getResources().getDrawable(R.drawable.mine_collection_none));
                                        iscollect = !iscollect;
                                    }
                                }
                                Toast.makeText(NewsWebViewActivity.this,info,Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        // 2097169: collection state query result
        }else if (id == 2097169){

            if (objects != null){
                JSONObject object = (JSONObject) objects[0];
                if (object != null){
                    try {
                        final String info = object.getString("info");
                        final String code = object.getString("code");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // "0" marks the article as collected, "2" as not collected, "5"
                                // shows only the info text, and any other code changes nothing.
                                if (code.equals("0")){
                                    iscollect = true;
                                    collectItem.setIcon(getResources().getDrawable(R.drawable.mine_collection_ready));
                                }else if (code.equals("2")){
                                    iscollect = false;
                                    collectItem.setIcon(getResources().getDrawable(R.drawable.mine_collection_none));
                                }else if (code.equals("5")){
                                    Toast.makeText(NewsWebViewActivity.this,info,Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * 收藏按钮点击事件
     */
    private Runnable toggleCollectRunnable = new Runnable() {
        @Override
        public void run() {
            if (!iscollect){
                launcherCollectOrCancelData.addNews(lastId);
            }else {
                launcherCollectOrCancelData.deleteNews(lastId);
            }
        }
    };
}
