/*
 * Shows every member in a three-column grid and starts the chosen member's session. The list comes
 * from GlobalObject.allMember when present; otherwise a background fetch through
 * LauncherMemberData reports to onDataReceive, which reads the global list again. Tapping a member
 * needs network access: a member whose status is 1 gets the PIN page on the host's back stack, any
 * other is switched in at once and MainActivity opens.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.smssdk.EventHandler;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.IDataCallback;
import com.torvonex.medicalpad.app.data.LauncherMemberData;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;
import com.torvonex.medicalpad.app.view.adapter.RecyclerAdapter;

import java.util.ArrayList;

public class PWASelectMemberAfterLoginSelectMemberFragment extends Fragment implements
        View.OnClickListener, IDataCallback {

  private static final boolean DEBUG = true;
  private static final String TAG = "MemberPasswordSettingSelectMemberFragment";

  private RecyclerView MemberRecyclerView;

  private RecyclerAdapter MyRecyclerAdapter;
  private CountDownTimer countDownTimer;

  private EventHandler eh;

  private LayoutInflater mInflater;
  private PWASelectMemberAfterLoginActivity mActivity;

  private LauncherMemberData memberData = null;

  /**
   * Local copy of GlobalObject.allMember that backs the adapter; positions from item clicks index
   * into it.
   */
  private ArrayList<Member> memberArray = new ArrayList<Member>();
  private Handler mHandler = new Handler(Looper.getMainLooper());

  public static PWASelectMemberAfterLoginSelectMemberFragment getInstance() {
    PWASelectMemberAfterLoginSelectMemberFragment fragment = new PWASelectMemberAfterLoginSelectMemberFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Same host rule as the PIN page: any other activity makes this cast throw.
    mActivity = (PWASelectMemberAfterLoginActivity) context;
    mHandler = new Handler(Looper.getMainLooper());
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mActivity = (PWASelectMemberAfterLoginActivity) activity;
    mHandler = new Handler(Looper.getMainLooper());
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onResume() {
    super.onResume();
    mActivity.setTitle("选择成员");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initEnv();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_pw_select_member, container, false);
    initRes(view);
    return view;
  }

  private void initEnv() {
    mInflater = LayoutInflater.from(getActivity());
  }

  @SuppressWarnings("deprecation")
  private void initRes(View view) {
    MemberRecyclerView = (RecyclerView) view.findViewById(R.id.teach_recycler);
    MemberRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
    getMemberData();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      default:
        break;
    }
  }

  private void getMemberData() {
    if (GlobalObject.getInstance().allMember != null) {
      // Cleared first so a repeated load replaces the list instead of appending a second copy.
      memberArray.clear();
      memberArray.addAll(GlobalObject.getInstance().allMember);
      reFreshingList();
    } else {
      updateDates();
    }
  }

  private void reFreshingList() {
    // An empty list installs no adapter, so the grid stays blank and takes no clicks.
    if (memberArray.size() != 0) {
      MyRecyclerAdapter = new RecyclerAdapter(mActivity, memberArray);
      MemberRecyclerView.setAdapter(MyRecyclerAdapter);
      MyRecyclerAdapter
              .setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                  if (NetUtil.isNetAvailable(getActivity())) {
                    isItGetPassWord(position);
                  } else {
                    ToastUtil.showToast(getActivity(), "请检查网络连接");
                  }
                }
              });
    }
  }

  private void isItGetPassWord(int position) {
    // The global current member is set before either branch, and the PIN page reads it when its
    // view is built.
    GlobalObject.getInstance().currentMember = memberArray.get(position);
    if (memberArray.get(position).status == 1) {
      // Pushed with addToStack true, so back or cancel on the PIN page returns to this grid.
      mActivity.setFragment(PWASelectMemberAfterLoginEnterPassWordToOppenAppFragment
              .getInstance(), "get_passWord_to_oppen", true);
    } else {
      GlobalObject.getInstance().replaceMember();
      startActivity(new Intent(mActivity, MainActivity.class));
      mActivity.finish();
    }
  }

  private void updateDates() {
    if (NetUtil.isNetAvailable(mActivity)) {
      // The fetch runs on the pool thread; with no network only a toast is shown and the grid
      // stays empty.
      ThreadPoolUtil.getInstance().execute(memberRunnable);
    } else {
      ToastUtil.showToast(mActivity, "请检查网络连接");
    }
  }

  private Runnable memberRunnable = new Runnable() {
    public void run() {
      // The data object is built inside the task, so each fetch gets a fresh instance with this
      // fragment as its callback.
      memberData = new LauncherMemberData(getActivity());
      memberData.setDataCallback(PWASelectMemberAfterLoginSelectMemberFragment.this);
      memberData.getData();
    }
  };

  @Override
  public void onDataReceive(int dataId, Object[] data) {
    // A null payload is dropped; only data id 2097152 triggers a reload, and every other id is
    // ignored.
    if (data == null)
      return;

    switch (dataId) {
      case 2097152:
        // Reloads from GlobalObject.allMember; if that is still null, getMemberData starts another
        // fetch.
        getMemberData();
        break;

      default:
        break;
    }
  }
}
