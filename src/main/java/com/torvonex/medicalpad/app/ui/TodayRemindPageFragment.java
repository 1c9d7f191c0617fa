/*
 * Shows today's reminders in a pull-to-refresh list. Creating the view starts a refresh, and the
 * refresh listener hands a runnable to a thread pool. That runnable builds a LauncherRemindData
 * request and registers this fragment as its callback. onDataReceive strips the status object from
 * the reply and then, on the UI thread, replaces the shared list, shows a toast or swaps the list
 * for a message view.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.data.IDataCallback;
import com.torvonex.medicalpad.app.data.LauncherRemindData;
import com.torvonex.medicalpad.app.ui.base.BaseFragment;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.view.adapter.RemindRecyclerAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @note 今天的提醒
 */

public class TodayRemindPageFragment extends BaseFragment implements IDataCallback, XRecyclerView.LoadingListener{
    private String TAG = "TodayRemindPageFragment";
    private int mPage;

    private XRecyclerView recyclerView;
    private RemindRecyclerAdapter adapter;
    private TextView noremindTV;

    /**
     * Backing list given to the adapter; it is cleared and refilled only inside the post in
     * onDataReceive.
     */
    private ArrayList<JSONObject> todayReminds = new ArrayList<>();

    private LauncherRemindData todayRemindData;

    /**
     * A new LauncherRemindData is built on every refresh. The id set here must equal the one
     * onDataReceive checks, or the reply is ignored.
     */
    private Runnable todayRunnable = new Runnable() {
        @Override
        public void run() {
            todayRemindData = new LauncherRemindData(getActivity());
            //今天提醒的数据请求 id
            todayRemindData.setDataId(2097157);
            todayRemindData.setDataCallback(TodayRemindPageFragment.this);
            todayRemindData.getData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_remind_layout, container, false);

        recyclerView = (XRecyclerView)rootView.findViewById(R.id.remind_recycler);
        adapter = new RemindRecyclerAdapter(this.getActivity(), todayReminds, false);
        noremindTV = (TextView)rootView.findViewById(R.id.remind_recycler_tv);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
        // The loading listener is set first so that this refresh reaches onRefresh and loads the
        // first data; otherwise the list stays empty until the user pulls.
        recyclerView.refresh();

        return rootView;
    }

    private void updateDates(){
        ThreadPoolUtil.getInstance().execute(todayRunnable);
    }

    @Override
    public void onDataReceive(int dataId, Object[] data) {
        // data[0] is a list whose first element holds code and info. For example, from
        // [{code:"0",info:"ok"}, r1, r2], removing index 0 leaves [r1, r2] for the adapter.
        if (data != null && dataId == 2097157){
            final ArrayList<JSONObject> resultObjs = (ArrayList<JSONObject>) data[0];
            try {
                final String code = resultObjs.get(0).getString("code");
                final String info = resultObjs.get(0).getString("info");
                resultObjs.remove(0);
                // The list the adapter reads and the views are changed in a post, so they change
                // on the UI thread. Only code "0" replaces the list; any other code keeps the
                // previous reminds.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.refreshComplete();//告诉控件刷新完毕了
                        recyclerView.loadMoreComplete();
                        if (code.equals("0")){
                            todayReminds.clear();
                            todayReminds.addAll(resultObjs);
                            noremindTV.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else if (code.equals("5")){
                            Toast.makeText(getActivity(),info,Toast.LENGTH_SHORT).show();
                        } else {
                            noremindTV.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            noremindTV.setText(info);
                            //其他情况
                        }
                        recyclerView.refreshComplete();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh() {
        updateDates();
    }

    /**
     * Pull-up does nothing; only a refresh replaces the list.
     */
    @Override
    public void onLoadMore() {

    }
}
