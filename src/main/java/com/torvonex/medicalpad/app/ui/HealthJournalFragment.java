/*
 * Lists stored measurements of one data type over a number of days in a RecyclerView with sticky
 * headers. onCreateView builds the list and starts a MeasureHistoryData load on a pool thread.
 * Results come back through onDataReceive, are passed as a Message to the handler and appended to
 * the adapter. A tapped row is looked up in the adapter and forwarded to the host's
 * OnFragmentInteractionListener, which onAttach requires the host to implement.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.data.DataFactory;
import com.torvonex.medicalpad.app.data.IDataCallback;
import com.torvonex.medicalpad.app.data.MeasureHistoryData;
import com.torvonex.medicalpad.app.model.BaseModel;
import com.torvonex.medicalpad.app.model.DataType;
import com.torvonex.medicalpad.app.ui.base.BaseFragment;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.view.DividerDecoration;
import com.torvonex.medicalpad.app.view.adapter.DataAdapter;
import com.torvonex.medicalpad.app.view.adapter.RecyclerItemClickListener;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.List;

public class HealthJournalFragment extends BaseFragment implements IDataCallback {

    public static final String DATA_TYPE = "data_type";
    public static final String CURRENTDAY = "currentDay";
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DataAdapter adapter;
    private DataType datatype;
    private DataFactory dataFactory;
    private OnFragmentInteractionListener listener;
    /**
     * Created with no Looper argument, the handler runs on the thread that builds the fragment, so
     * adapter.addAll happens there even when data arrives from a pool thread. Only messages whose
     * what equals the value set in onDataReceive are handled, so the two must stay equal. Each
     * delivery appends, so a repeated delivery adds its rows again rather than replacing them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 10485760) {
                Log.d(TAG, "update");
                List data = (List) msg.obj;
                adapter.addAll(data);
            }
        }
    };
    private int currentDay;

    /**
     * Arguments go in a Bundle rather than a constructor so the system can rebuild the fragment
     * with the same type and day count.
     */
    public static HealthJournalFragment newInstance(DataType type, int currentDay) {
        HealthJournalFragment fragment = new HealthJournalFragment();
        Bundle args = new Bundle();
        args.putSerializable(DATA_TYPE, type);
        args.putInt(CURRENTDAY, currentDay);
        fragment.setArguments(args);
        return fragment;
    }

    public HealthJournalFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, datatype stays null and currentDay stays 0.
        if (getArguments() != null) {
            datatype = (DataType) getArguments().getSerializable(DATA_TYPE);
            currentDay = getArguments().getInt(CURRENTDAY);
            Log.d(TAG,"currentDay = " + currentDay);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_health_journal, container, false);
        recyclerView = (RecyclerView)root.findViewById(R.id.id_health_journal_list);
        refreshLayout = (SwipeRefreshLayout)root.findViewById(R.id.id_refresh_history_data);
        // Pulling to refresh starts no reload; the spinner is only cleared 1200 ms later.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 1200);

            }
        });
        Log.d(TAG,"onCreateView");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The data source and adapter are made anew with each view. The callback is registered
        // before the load is started, so a result cannot arrive before anything listens for it.
        dataFactory = new MeasureHistoryData(getActivity());
        dataFactory.setDataCallback(this);
        adapter= new DataAdapter(datatype);
        recyclerView.setAdapter(adapter);
        final StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecoration);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        // getData runs on a pool thread; the rows reach the list through onDataReceive and the
        // handler, not through a return value.
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                dataFactory.getData(datatype, currentDay);
            }
        });

        StickyRecyclerHeadersTouchListener touchListener =
                new StickyRecyclerHeadersTouchListener(recyclerView, headersDecoration);
        // Header taps are caught but do nothing.
        touchListener.setOnHeaderClickListener(
                new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(View header, int position, long headerId) {
                    }
                });
        recyclerView.addOnItemTouchListener(touchListener);
        // Row taps go through onListViewItemClick, which resolves the row to its model.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                onListViewItemClick(position);
            }
        }));

        // Add a sticky header overlay and a custom adapter data observer to trigger header updates
        // on data changes.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecoration.invalidateHeaders();
            }
        });
        return root;
    }

    /**
     * The model is read from the adapter at tap time. After detach the listener is null and the
     * tap is dropped.
     */
    public void onListViewItemClick(int position) {
        BaseModel model = adapter.getItem(position);
        Log.d(TAG,"position = " + position);
        if(listener != null) listener.onFragmentInteraction(position, model);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initListener(context);
    }

    /**
     * Throws a RuntimeException when the host does not implement the listener, so a wrong host
     * shows up at attach time rather than on the first tap.
     */
    private void initListener(Context context) {
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Older platform versions call only this overload. Where both overloads run, the listener is
     * simply assigned twice.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initListener(activity);
    }

    @Override
    public void onDetach() {
        // Clearing the listener stops taps from reaching an activity that no longer hosts the
        // fragment.
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(int position, BaseModel model);
    }

    @Override
    public void onDataReceive(int what, Object[] objs) {
        Message msg = Message.obtain();
        Log.d(TAG,"onDataReceive");
        msg.what = 10485760;
        msg.obj = objs[0];
        if(handler != null) handler.sendMessage(msg);
    }

    private Object Bytes2Object(byte[] bytes) {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = null;
        Object obj = null;
        Log.d(TAG,"size = " + bytes.length);
        try {
            Log.d(TAG,"read blob");
            ois = new ObjectInputStream(bais);
            obj = ois.readObject();
            Log.d(TAG,"get obj");
            bais.close();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(obj == null) {
            Log.d(TAG,"obj == null");
        }
        else
        {
            Log.d(TAG,"obj != null");
        }
        return obj;
    }
}
