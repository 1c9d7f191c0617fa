/*
 * Shows a vertical, pull-to-refresh and load-more list of recommendation JSON objects, paged by
 * the id of the last item received. onCreate wires the XRecyclerView and starts a refresh.
 * onRefresh resets the cursor to "0"; onLoadMore keeps it. Both run updateRunnable on a thread
 * pool, which asks LauncherNewsData for data set 2097168 from that cursor. onDataReceive strips
 * the status element, moves lastId forward, then on the UI thread either replaces or extends the
 * shared recommends list.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.data.IDataCallback;
import com.torvonex.medicalpad.app.data.LauncherNewsData;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.view.adapter.RecommendRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommandActivity extends BaseActivity implements XRecyclerView.LoadingListener, IDataCallback {
    private XRecyclerView recyclerView;
    /**
     * The adapter is built on this same list instance, so it must be cleared and filled in place,
     * never reassigned.
     */
    private List<JSONObject> recommends = new ArrayList<>();
    private RecommendRecyclerAdapter adapter;
    private ActionBar actionBar;
    /**
     * Paging cursor sent with each request; "0" means the first page, and onDataReceive also reads
     * "0" as the signal to clear the old items.
     */
    private String lastId = "0";

    private LauncherNewsData launcherNewsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommentd_list);
        recyclerView = (XRecyclerView) findViewById(R.id.activity_recommend_recycletview);

        adapter = new RecommendRecyclerAdapter(this, recommends);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("今日推荐");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
        // Placed after setLoadingListener so the refresh reaches onRefresh and loads the first
        // page.
        recyclerView.refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor requests the first page again and makes the next response replace
        // the list instead of appending.
        lastId = "0";
        updateRecommends();
    }

    @Override
    public void onLoadMore() {
        updateRecommends();
    }

    private void updateRecommends() {
        ThreadPoolUtil.getInstance().execute(updateRunnable);
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // A new LauncherNewsData is built on every run, and lastId is read when the task runs,
            // not when it was posted.
            launcherNewsData = new LauncherNewsData(RecommandActivity.this);
            launcherNewsData.setDataId(2097168);
            launcherNewsData.setDataCallback(RecommandActivity.this);
            launcherNewsData.setNewsId(lastId);
            launcherNewsData.getData();
        }
    };

    @Override
    public void onDataReceive(int datasId, Object[] objs) {
        // Only answers tagged with the id set in updateRunnable are handled.
        if (datasId == 2097168) {
            if (objs == null) {
                return;
            }
            final List<JSONObject> temps = (List<JSONObject>) objs[0];

            if (temps != null) {
                try {
                    // the first element carries the status code and message
                    final String code = temps.get(0).getString("code");
                    final String info = temps.get(0).getString("info");
                    Log.i(TAG, "code:" + code);
                    temps.remove(0);
                    // Computed before lastId is advanced below. For example, a refresh sends "0"
                    // and gets items ending with id "57": clear is true and lastId becomes "57".
                    // The next load-more then sends "57" and gets clear false, so the items are
                    // appended.
                    final boolean clear = lastId.equals("0");
                    if (code.equals("0")) {
                        if (temps.size() > 0) {
                            // When a successful page is empty, lastId stays as it was, so the next
                            // load-more sends the same cursor again.
                            lastId = temps.get(temps.size() - 1).getString("id");
                        }
                    }

                    // The adapter's list and the views are touched only on the UI thread. Both
                    // complete calls are made so whichever spinner is showing stops.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.refreshComplete();
                            recyclerView.loadMoreComplete();
                            if (code.equals("0")) {
                                if (clear) {
                                    recommends.clear();
                                }
                                recommends.addAll(temps);
                                adapter.notifyDataSetChanged();
                            } else if (code.equals("5")) {
                                Toast.makeText(RecommandActivity.this, info, Toast.LENGTH_SHORT).show();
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
