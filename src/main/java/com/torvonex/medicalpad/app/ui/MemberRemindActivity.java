/*
 * Shows a member's past reminders in a paged list that supports pull-to-refresh and load-more.
 * Both gestures run the same background fetch through LauncherRemindData, tagged with data id
 * 2097159 and carrying the member id and the cursor lastId; the reply comes back through
 * onDataReceive. That callback strips a leading status object, advances lastId to the last
 * returned item's id, and on the UI thread either replaces or extends historyNotes, the list the
 * adapter was built with. A refresh resets lastId to "0", which is what makes the next reply
 * replace rather than append.
 */
package com.torvonex.medicalpad.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.data.IDataCallback;
import com.torvonex.medicalpad.app.data.LauncherRemindData;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.view.adapter.RemindRecyclerAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRemindActivity extends BaseActivity implements IDataCallback, XRecyclerView.LoadingListener {
    private String TAG = "MemberRemindActivity";
    /**
     * Extra key shared by createIntent and onCreate; when createIntent gets a null id the extra is
     * absent and memberId becomes null.
     */
    private static String EXTRA_MEMBERID = "MemberId";
    private String memberId = "";
    private ActionBar actionBar;
    private RemindRecyclerAdapter adapter;
    private ArrayList<JSONObject> historyNotes = new ArrayList<>();
    private LauncherRemindData launcherHistoryRemindData;
    /**
     * Paging cursor: "0" asks for the first page; after a non-empty successful page it holds the
     * id of that page's last item.
     */
    private String lastId = "0";
    private boolean isRefresh = true;
    private XRecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_remind);
        memberId = getIntent().getStringExtra(EXTRA_MEMBERID);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        recyclerView = (XRecyclerView) findViewById(R.id.member_remind_recview);
        adapter = new RemindRecyclerAdapter(this, historyNotes, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
        recyclerView.refresh();
        actionBar.setTitle("历史提醒");
    }

    private void updateDates() {
        // Runs on a pool thread, so the data request and its callback happen off the UI thread.
        ThreadPoolUtil.getInstance().execute(historyRunnable);
    }

    private Runnable historyRunnable = new Runnable() {
        @Override
        public void run() {
            // Built fresh on each run, so it picks up the lastId current at that moment.
            launcherHistoryRemindData = new LauncherRemindData(MemberRemindActivity.this);
            // Must match the id tested in onDataReceive, or the reply is ignored.
            launcherHistoryRemindData.setDataId(2097159);
            launcherHistoryRemindData.setDataCallback(MemberRemindActivity.this);
            launcherHistoryRemindData.setMemberId(memberId);
            launcherHistoryRemindData.setId(lastId);
            launcherHistoryRemindData.getData();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 创建当前Activity的Intent
     */
    public static Intent createIntent(Context context, String memberId) {
        Intent intent = new Intent(context, MemberRemindActivity.class);
        if (null != memberId) {
            intent.putExtra(EXTRA_MEMBERID, memberId);
        }
        return intent;
    }

    @Override
    public void onRefresh() {
        lastId = "0";
        updateDates();
    }

    @Override
    public void onLoadMore() {
        // Leaves lastId as set by the previous reply, so the fetch continues after the last shown
        // item.
        isRefresh = false;
        updateDates();
    }

    @Override
    public void onDataReceive(int dataId, Object[] data) {
        if (dataId == 2097159) {
            // data[0] is expected to be a list whose first object carries code and info and whose
            // remaining objects are reminders with an id field.
            final ArrayList<JSONObject> tempData = (ArrayList<JSONObject>) data[0];
            try {
                final String code = tempData.get(0).getString("code");
                final String info = tempData.get(0).getString("info");
                //移除状态
                tempData.remove(0);
                //lastId为0时，先清空list，然后再添加数据，防止刷新操作时重复添加数据
                final boolean clear = lastId.equals("0");
                // clear is taken before lastId advances below; e.g. a refresh reply whose last
                // item has id "57" clears and refills the list, and the following load-more sends
                // "57" and appends. An empty page leaves lastId unchanged.
                if (code.equals("0")) {
                    //为0说明已经到了数据末尾，不做操作
                    if (tempData.size() > 0) {
                        lastId = tempData.get(tempData.size() - 1).getString("id");
                    }
                }
                // onDataReceive runs off the UI thread, so the adapter's list and the views are
                // changed in the runnable posted here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both indicators are completed on every reply, whichever gesture started
                        // it and whatever the code.
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                        if (code.equals("0")) {
                            if (clear) {
                                historyNotes.clear();
                            }
                            historyNotes.addAll(tempData);
                            adapter.notifyDataSetChanged();
                        } else if (code.equals("5")) {
                            Toast.makeText(MemberRemindActivity.this, info, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (JSONException e) {
                // If the status object lacks code or info, nothing is posted to the UI thread.
                e.printStackTrace();
            }
        }
    }
}
