/*
 * Shows the user's history reminders in a pull-to-refresh list. Each refresh runs historyRunnable
 * on a pool thread, which creates a LauncherRemindData for data id 2097158 with this fragment as
 * the callback. onDataReceive reads the status code and message from the first element of the
 * returned list and hands the remaining notes to the view's thread. There it swaps them into
 * historyNotes, which the adapter displays. Load-more does nothing.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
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

public class HistoryRemindPageFragment extends BaseFragment implements
		IDataCallback ,XRecyclerView.LoadingListener{
	private String TAG = "HistoryRemindPage";

	private XRecyclerView recyclerView;

	private LauncherRemindData launcherHistoryRemindData;

	/**
	 * The adapter is given this same list instance, so it is changed only inside the posted
	 * runnable and followed by notifyDataSetChanged.
	 */
	private ArrayList<JSONObject> historyNotes = new ArrayList<JSONObject>();

	private RemindRecyclerAdapter adapter;
	private int mPage;
	private TextView noremindTV;

	private Runnable historyRunnable = new Runnable() {

		@Override
		public void run() {
			// A new data object is created on every refresh, and this fragment is registered as
			// its callback before getData is called.
			launcherHistoryRemindData = new LauncherRemindData(getActivity());
			launcherHistoryRemindData.setDataId(2097158);
			launcherHistoryRemindData.setDataCallback(HistoryRemindPageFragment.this);
			launcherHistoryRemindData.getData();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.list_remind_layout, container, false);
		recyclerView = (XRecyclerView) v.findViewById(R.id.remind_recycler);
		adapter = new RemindRecyclerAdapter(getActivity(), historyNotes, true);
		noremindTV = (TextView)v.findViewById(R.id.remind_recycler_tv);
		LinearLayoutManager manager = new LinearLayoutManager(
				getActivity());
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(adapter);
		recyclerView.setLoadingListener(this);
		recyclerView.refresh();
		return v;
	}


	private void updateDates() {
		ThreadPoolUtil.getInstance().execute(historyRunnable);
	}

	@Override
	public void onDataReceive(int dataId, Object[] data) {
		// Callbacks carrying any other data id are ignored.
		if (dataId == 2097158) {
			@SuppressWarnings("unchecked")
			final
			ArrayList<JSONObject> histroynotes = (ArrayList<JSONObject>) data[0];
			try {
				
				// The first element carries the status code and message
				final String code = histroynotes.get(0).getString("code");
				final String info = histroynotes.get(0).getString("info");
				// Removing the status element leaves only the notes. For example, a list of
				// [status, n1, n2] displays n1 and n2.
				histroynotes.remove(0);
				// The callback thread is not guaranteed to be the UI thread, so the list the
				// adapter reads and the views are changed in a post to the view. Only a "0" code
				// replaces the shown notes; any other code leaves the previous list in place.
				recyclerView.post(new Runnable() {

					@Override
					public void run() {
						if(code.equals("0")){
							historyNotes.clear();
							historyNotes.addAll(histroynotes);
							noremindTV.setVisibility(View.GONE);
							recyclerView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
						}else{
							// Code "5" only shows the info text as a toast and keeps the current
							// list visible. Any other non-"0" code hides the list and shows the
							// info text in its place.
							if(code.equals("5")){
								Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
							}else{
								noremindTV.setVisibility(View.VISIBLE);
								recyclerView.setVisibility(View.GONE);
								noremindTV.setText(info);
							}
						}
						// This runs after every code branch, so the pull-to-refresh indicator
						// stops whether or not the notes were replaced.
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
		Log.i(TAG, "refresh");
		updateDates();

	}

	@Override
	public void onLoadMore() {

	}
}
