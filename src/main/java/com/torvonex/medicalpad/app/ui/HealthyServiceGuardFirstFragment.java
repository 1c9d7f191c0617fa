/*
 * Runs a drug-safety search screen. The user types a drug name, picks matches from a popup into a
 * shared drug list, selects a family member or an appended guest entry, and then moves on to the
 * next fragment. The search runs on the thread pool through DrugSearchResultData, and its result
 * comes back through onDataReceive. That method posts to the main thread to size and show the
 * popup. A Chronometer counts ticks in TimeOut and reports a timeout after ten of them. Toasts and
 * list refreshes all go through reHandler as message codes.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.data.DataFactory;
import com.torvonex.medicalpad.app.data.DrugSearchResultData;
import com.torvonex.medicalpad.app.data.IDataCallback;
import com.torvonex.medicalpad.app.model.Drug;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;
import com.torvonex.medicalpad.app.view.ObservableScrollView;
import com.torvonex.medicalpad.app.view.adapter.HealthyServiceChooseMemberAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 　药卫士搜索界面.
 */

public class HealthyServiceGuardFirstFragment extends Fragment implements AdapterView.OnItemClickListener,
																	   View.OnClickListener,
																	   IDataCallback{
	private static final String TAG = "HealthyServiceGuardFirstFragment";
	// 自选药品
	private static ArrayList<Drug> drugArrayList = new ArrayList<Drug>();
	/**
	 * Rebuilt by membersListShow each time the views are created: every member from
	 * GlobalObject.allMember, followed by one guest entry at the end.
	 */
	private static ArrayList<Member> memberArrayList = new ArrayList<Member>();

	private HealthyServiceHomeMedicalActivity mActivity;

	protected boolean DEBUG = true;
	private DrugListAdapter mAdapter;
	private LayoutInflater mInflater;
	public ArrayList<View> itemViewList = new ArrayList<>();
	private ListView drugList;
	private ListView listView_ChooseMember;
	/**
	 * Index into memberArrayList of the selected member; nextStep reads it to choose whom to pass
	 * on.
	 */
	private int clickPosition;
	private int previousPosition;
	/**
	 * One flag per entry in memberArrayList, handed to the member adapter; onItemClick leaves
	 * exactly the clicked slot true and then notifies the adapter.
	 */
	private boolean[] showImage;
	private ProgressBar progressBarSearch;
	/**
	 * Used only as a tick source for the search timeout; its ticks are counted in TimeOut.
	 */
	private Chronometer delayTimer;
	private Button guard_btn_addDrugItem,guard_btn_nextStep;
	private EditText drugGuardSeach;
	private FamilyMedicalProfessorDrugSearchFragment.DrugNameProviderPop drugProviderList;
	/**
	 * Message codes handled by reHandler; each one maps to a toast or a list refresh.
	 */
	private static final int MESSAGE_REFRESH_LIST = 0x01;
	private static final int DRUG_EMTY = 0x02;
	private static final int TIME_OUT = 0x04;
	private static final int DRUG_EXIST = 0x06;
	private HealthyServiceChooseMemberAdapter memberAdapter;

	/**
	 * Set as the data id on every search request, and checked in onDataReceive so that only
	 * drug-search results are handled.
	 */
	private static final int DATA_ID_DRUG_POPUP_PROVIDER = 13;
	private DataFactory mDataFactory;
	private static final int SEARCH_DRUG_EMTY = 0x08;
	private static final int NULL_DRUG_EMTY = 0x10;
	private ObservableScrollView scrollView;
	private TextView DrugListItem;
	private TextView memberListItem;
	public static HealthyServiceGuardFirstFragment getInstance() {
		HealthyServiceGuardFirstFragment fragment = new HealthyServiceGuardFirstFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Screen y threshold computed in getWindowHeight; the scroll listener compares the two section
	 * titles against it.
	 */
	private int topHeight;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws if the host is any other activity. onCreate relies on mActivity already
		// being set, which this attach step guarantees.
		mActivity = (HealthyServiceHomeMedicalActivity) context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("Level-onAttach","onAttach");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("Level-onActivityCreated","onActivityCreated");
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.d("Level-onViewStateRestored","onViewStateRestored");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("Level-onStart","onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.setTitle("药卫士");
		// 清空已添加药品的列表
		clearDrugList();

		Log.d("Level-onResume","onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("Level-onPause","onPause");
		// Closes the drug popup so it does not stay on screen once the fragment is paused.
		drugProviderList.dismiss();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("Level-onStop","onStop");
		drugProviderList.dismiss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("Level-onDestroyView","onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Level-onDestroy","onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("Level-onDetach","onDetach");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("Level-onSaveInstanceState","onSaveInstanceState");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("Level-onCreate","onCreate");
		super.onCreate(savedInstanceState);
		mActivity.setTitle("药卫士");
		mInflater = LayoutInflater.from(getActivity());
		// Built once per instance, before any view exists, so onPause, onStop and onClick can
		// always dismiss it.
		drugProviderList = new FamilyMedicalProfessorDrugSearchFragment.DrugNameProviderPop(getActivity()).init();
		// This preference file holds the "clearDrugList" and "isFirstToSecond" flags.
		preferences = getActivity().getSharedPreferences("jiangnan", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("Level-onCreateView","onCreateView");
		View root = inflater.inflate(R.layout.fragment_family_medical_professor_guard_first, container, false);
		initRes(root);
		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d("Level-onViewCreated","onViewCreated");
	}

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private LinearLayout guard_view_LL_container;
	private TextView changeTextView;
	/**
	 * 初始化各个控件. 
	 */
	private void initRes(View root) {

		Log.d(TAG, "initRes");
		guard_view_LL_container = (LinearLayout) root.findViewById(R.id.guard_view_LLcontainer);
		// 往自己家里添加药品的按钮
		guard_btn_addDrugItem = (Button) root.findViewById(R.id.search_drug_item_self_btn);
		// 进行下一步的按钮
		guard_btn_nextStep = (Button) root.findViewById(R.id.guard_btn_nextStep);
		// 输入药品的编辑框
		drugGuardSeach = (EditText) root.findViewById(R.id.search_drug_item_self_editText);
		//自己添加的药品列表
		drugList = (ListView) root.findViewById(R.id.drug_guard_search_listview);
		// 进度条
		progressBarSearch = (ProgressBar) root.findViewById(R.id.drug_guard_progressBar);
		progressBarSearch.setVisibility(View.GONE);
		// 搜索药品超时的处理
        delayTimer = (Chronometer) root.findViewById(R.id.timer_for_delay);
		delayTimer.setVisibility(View.INVISIBLE);
		// 已添加药品的标题
		DrugListItem = (TextView) root.findViewById(R.id.drug_exit_yet);
		// 已添加成员的标题
		memberListItem = (TextView) root.findViewById(R.id.select_member_ready);
		// 改变的文本
        changeTextView = (TextView) root.findViewById(R.id.change_text);
		// srollView
		scrollView = (ObservableScrollView) root.findViewById(R.id.scrollview_all);
		scrollView.setOnClickListener(this);

		listView_ChooseMember = (ListView) root.findViewById(R.id.personal_list);

		// Needs listView_ChooseMember to have been found first, since it sets the member adapter
		// on it.
		membersListShow();

		guard_btn_addDrugItem.setOnClickListener(this);
		guard_btn_nextStep.setOnClickListener(this);

		//设置适配器
		mAdapter = new DrugListAdapter();
		drugList.setAdapter(mAdapter);
        // Reads the window geometry and installs the scroll listener; scrollView must already be
        // bound.
        getWindowHeight();
		}



	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.guard_btn_nextStep:
				nextStep();
				break;
			case R.id.home:
				drugProviderList.dismiss();
				break;
			case R.id.search_drug_item_self_btn:
				drugSearchShowPop();
				break;
		}
	}

	@Override
	public void onDataReceive(int dataId, Object[] data) {

		// Callbacks with any other data id are ignored.
		if (dataId == DATA_ID_DRUG_POPUP_PROVIDER) {
			Log.d("onDataReceive", "onDataReceive");
			// data[0] holds the matched drugs as a List, or null; a null result and an empty list
			// both end the search without a popup.
			Object result = data[0];
			if (result != null) {
				final List drugs = (List) result;
				if (drugs.size() != 0) {
					// The callback may arrive off the main thread, so all view work is posted to
					// mHandler, which runs on the main looper.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The user may have left the screen before the result came.
							if (getActivity() == null) return;
							drugProviderList.setWidth(drugGuardSeach.getWidth());
							int editTextViewMeasuredHeightBottom = getActivity().getWindow().findViewById(R.id.search_drug_item_self_editText).getBottom();
							int nextStepButtonMeasuredHeightTop = getActivity().getWindow().findViewById(R.id.guard_btn_nextStep).getTop();
							// Fits the popup between the edit box and the next button, less two
							// edit-box heights. Example: button top 900, edit bottom 300, edit
							// height 60 gives 900 - 300 - 120 = 480.
							int newHeight = nextStepButtonMeasuredHeightTop - editTextViewMeasuredHeightBottom - drugGuardSeach.getHeight()*2;
							drugProviderList.setHeight(newHeight);
							drugProviderList.setData(drugs);
							drugProviderList.showAsDropDown(drugGuardSeach);

							// popListener also hides the progress bar. Stopping the timer and
							// zeroing TimeOut keeps the tick listener from reporting a timeout
							// after a successful result.
							popListener();
							delayTimer.stop();
							delayTimer.setBase(0);
							TimeOut = 0;
						}
					});
				} else {
					//如果搜索数组为空,提醒无数据,延时器恢复,恢复progressBar的状态
					reHandler.obtainMessage(NULL_DRUG_EMTY).sendToTarget();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							TimeOut = 0;
							drugProviderList.dismiss();
							progressBarSearch.setVisibility(View.GONE);
							delayTimer.stop();
							delayTimer.setBase(0);
						}
					});
				}
			} else {
				// A null result closes the popup and ends the search as an empty one does.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						TimeOut = 0;
						drugProviderList.dismiss();
						progressBarSearch.setVisibility(View.GONE);
						delayTimer.stop();
						delayTimer.setBase(0);
					}
				});
			}
		}
	}


	/**
	 * 点击药品搜索按钮的处理
	 */
	private void drugSearchShowPop() {
		// Read on the main thread before the background task starts; final so the runnable can
		// capture it.
		final String drugString = drugGuardSeach.getText().toString();
		if(!drugString.isEmpty()){
			// The timeout count starts before the request is queued.
			searchTimeOut();
			progressBarSearch.setVisibility(View.VISIBLE);
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// A new data source is created for each search, with this fragment as its
					// callback under DATA_ID_DRUG_POPUP_PROVIDER, so the answer arrives in
					// onDataReceive.
					mDataFactory = new DrugSearchResultData();
					mDataFactory.setDataCallback(HealthyServiceGuardFirstFragment.this);
					mDataFactory.setDataId(DATA_ID_DRUG_POPUP_PROVIDER);
					mDataFactory.getData(drugString);
				}
			});
		}else {
			// Empty input only shows a toast; no timer starts and the progress bar stays hidden.
			reHandler.obtainMessage(SEARCH_DRUG_EMTY).sendToTarget();
		}
	}

	//药品弹框的监听处理
	private void popListener(){

		progressBarSearch.setVisibility(View.GONE);
		drugProviderList.setOnItemClickListener(new FamilyMedicalProfessorDrugSearchFragment.DrugNameProviderPop.OnItemClickListener() {
			@Override
			public void onDrugItemClick(int position, Drug drug) {
				Log.d("onDrugItemClick","onDrugItemClick");
				boolean drugRepeat = false;//定义布尔变量，表示药品是否重复
						// Drugs count as duplicates when their bwm fields are equal. Example: with
						// a list holding bwm "A" and "B", picking "B" shows the "already added"
						// toast and leaves the list unchanged.
						for (int i = 0;i < drugArrayList.size();i++){
							if( drug.bwm.equals(drugArrayList.get(i).bwm)){
								Log.d("onDrugItemClick","药品已添加");
								drugRepeat = true;
								reHandler.obtainMessage(DRUG_EXIST).sendToTarget();
								break;
							}
						}
				if (!drugRepeat) {
					drugArrayList.add(drug);
				}
				for(int j = 0;j < drugArrayList.size();j ++){
					if (DEBUG) Log.d("onDrugItemClick", "列表＝"+drugArrayList.get(j).name.toString());
				}
				// The popup closes and the list refreshes whether or not the drug was added.
				drugProviderList.dismiss();
				reHandler.obtainMessage(MESSAGE_REFRESH_LIST).sendToTarget();
			}
		});
	}

	//listView的监听处理
	private void ListListener(){
		// Registered on the whole ListView; getView calls this for every row drawn, and each call
		// replaces the previous listener. A tap removes the drug at that row, and row positions
		// match drugArrayList indices because the adapter maps them one to one.
		drugList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				drugArrayList.remove(position);
				reHandler.obtainMessage(MESSAGE_REFRESH_LIST).sendToTarget();
			}
		});
	}

	/**
	 * Caches the name TextView in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
        public TextView dgname;//名字
    }

	private class DrugListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return drugArrayList.size();
		}

		@Override
		public Drug getItem(int position) {
			return drugArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, since drugs carry no id here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (DEBUG) Log.d(TAG,"position = "+position);

			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view to reuse.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.drug_guard_drud_list_item
						, parent, false );
				holder.dgname = (TextView) convertView.findViewById(R.id.drug_list_text_item);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			Drug drug = drugArrayList.get(position);
			//药品名字
			holder.dgname.setText(drug.name);
			ListListener();

			return convertView;
		}

	}
	/**
	 * 显示成员列表
	 */
	private void membersListShow(){

		// Clearing first keeps repeated calls from duplicating members.
		memberArrayList.clear();
		memberArrayList.addAll(GlobalObject.getInstance().allMember);

		// The guest entry always sits last, at index allMember.size().
		Member member = new Member(getActivity());
		member.nickName = "游客";
		member.sex = 0;
		member.birthday = "0000-00-00";
		member.height = 0;
		member.weight = 0f;
		member.age = 0;
		member.iconUrl = "";

		memberArrayList.add(member);
		showImage = new boolean[memberArrayList.size()];

		// Re-applies the last chosen position in index, so the earlier selection comes back when
		// the views are recreated.
		for(int i = 0;i < memberArrayList.size();i++){
			if (index == i) {
				showImage[i] = true;
			}else {
				showImage[i] = false;
			}
		}
		clickPosition = index;

		memberAdapter = new HealthyServiceChooseMemberAdapter(getActivity(),memberArrayList,showImage);
		listView_ChooseMember.setAdapter(memberAdapter);

		listView_ChooseMember.setOnItemClickListener(this);
	}
	/**
	 * Last clicked member position; it starts at 0, so the first entry is preselected on first
	 * display.
	 */
	int index = 0;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		clickPosition = position;
		index = position;

		showImage[previousPosition] = false;
		showImage[clickPosition] = true;

		// Resets every flag so that only the clicked row is true. Example: with three members,
		// clicking 2 gives [false, false, true].
		for(int i = 0;i < showImage.length;i++){
			showImage[i] = (i == position)?true:false;
		}
		for(int i = 0;i < memberArrayList.size();i++) {
			if (DEBUG)Log.d(TAG,"showImage:"+i+","+showImage[i]);
		}
		memberAdapter.notifyDataSetChanged();

		previousPosition = clickPosition;

	}
	/**
	 * 药品搜索的页面跳转
	 */
	private void nextStep() {
		// With no drugs added, only a toast is shown and the screen stays.
		if(drugArrayList.size() == 0){
			reHandler.obtainMessage(DRUG_EMTY).sendToTarget();
		}
		else {
			// Records in preferences that the screen moved on, before switching fragments.
			editor.putBoolean("isFirstToSecond",true);
			editor.commit();
			// Passes the selected member and the shared drug list to the next fragment, under the
			// tag "choose_member".
			mActivity.setFragment(HealthyServiceGuardMemberInformationShowFragment.getInstance(memberArrayList.get(clickPosition),drugArrayList), "choose_member", true );
		}
		if (DEBUG) Log.d(TAG, "编辑框是否聚焦:"+drugGuardSeach.hasFocus());
		// Hides the soft keyboard only when the search box holds focus.
		if (drugGuardSeach.hasFocus()) {
			InputMethodManager imm  = (InputMethodManager)getActivity(). getSystemService(Context.INPUT_METHOD_SERVICE);  imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Handler.
	 */
	private Handler reHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_REFRESH_LIST:
					mAdapter.notifyDataSetChanged();
					if (DEBUG) Log.d(TAG, "列表刷新   ");
					break;
				case DRUG_EMTY:
					ToastUtil.showToast(getActivity(),"请添加药品！");
					break;
				case DRUG_EXIST:
					ToastUtil.showToast(getActivity(),"该药品已添加。");
					break;
				case SEARCH_DRUG_EMTY:
					ToastUtil.showToast(getActivity(),"请输入药品。");
					break;
				case NULL_DRUG_EMTY:
					ToastUtil.showToast(getActivity(),"没找到相关药品。");
					break;
				case TIME_OUT:
					ToastUtil.showToast(getActivity(),"连接超时！请检查网络状态。");
					break;
			}
		}
	};
	/**
	 * Chronometer ticks since the current search started. It is reset to 0 by a result, an empty
	 * result, or a timeout.
	 */
	private int TimeOut = 0;
	private void searchTimeOut() {
		if (drugGuardSeach.hasFocus()) {
			InputMethodManager imm  = (InputMethodManager) getActivity(). getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		//设置基准时间
		delayTimer.setBase(SystemClock.elapsedRealtime());
		delayTimer.start();

		// The pooled task only registers the tick listener. The Chronometer calls it on the UI
		// thread about once a second, so the timeout fires after roughly ten seconds.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					delayTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
						@Override
						public void onChronometerTick(Chronometer chronometer) {
							TimeOut++;
							// On the tenth tick the timer stops, the progress bar hides and the
							// timeout toast is queued.
							if (TimeOut == 10) {
								TimeOut = 0;
								if (DEBUG) Log.d(TAG, "超时！");
								delayTimer.stop();
								delayTimer.setBase(0);//恢复到基准时间
								progressBarSearch.setVisibility(View.GONE);
								reHandler.obtainMessage(TIME_OUT).sendToTarget();
							}
						}
					});
				} catch (TF02NetUtil.TokenErrorException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 获取窗口高度 = 状态栏+标题栏
	 */
	private void getWindowHeight() {
		Rect outRect = new Rect();
		getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		// The top of the visible frame gives the status bar height.
		int statusBarHeight = outRect.top; // 获取的是状态栏高度
		int end = getActivity().getWindow().findViewById(android.R.id.content)
				.getTop(); // 获取到上边框的坐标

		// Adds a ninth for margin. Example: status bar 50 plus content top 130 gives 180, and 180
		// + 180/9 = 200.
		topHeight = end + statusBarHeight;
		topHeight += topHeight/9;
		if (DEBUG) Log.d(TAG, "获取顶部坐标 = "+topHeight);
		// On each scroll, picks the heading text from which section title has moved past
		// topHeight.
		scrollView.getScrollChangedListener(new ObservableScrollView.ScrollViewListener(){
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
										int oldx, int oldy) {
				int[] drugLocationOnScreen = new int[2];
				int[] memberLocationOnScreen = new int[2];

				DrugListItem.getLocationOnScreen(drugLocationOnScreen);
				memberListItem.getLocationOnScreen(memberLocationOnScreen);

				int drugLocationY = drugLocationOnScreen[1];
				int memberLocationY = memberLocationOnScreen[1];

				if(DEBUG){
					Log.e("drugLocationY药列表＝" , drugLocationY+"memberLocationY药列表＝"+memberLocationY+"topHeight的值是："+topHeight);
				}
				// If the drug title is still below the threshold, the intro text shows. If only
				// the drug title has passed, it reads "added drugs". Once the member title passes,
				// it reads "choose member".
				if (drugLocationY > topHeight) {
					changeTextView.setText("输入一种或多种药品，检索用药安全性");
				} else if (drugLocationY <= topHeight && memberLocationY > topHeight) {
					changeTextView.setText("已经添加的药品");
				}else if(memberLocationY <= topHeight){
					changeTextView.setText("选择成员检测");
				}else {
					changeTextView.setText("输入一种或多种药品，检索用药安全性");
				}
			}
		});

	}
	/**
	 * Bound to the main looper, so runnables posted from callback threads can touch views.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * The preference defaults to true, so the first resume clears the list; setting it to false
	 * keeps the list on later resumes until something sets it true again.
	 */
	private void clearDrugList() {
		// 清空已添加药品的列表
		if (preferences.getBoolean("clearDrugList", true)) {
			drugArrayList.clear();
			editor.putBoolean("clearDrugList", false);
			editor.commit();
		}
	}

}
