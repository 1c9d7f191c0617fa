/*
 * Shows the current family's collected news items in a pull-to-refresh list and keeps it in step
 * with the detail screen. A load starts in onStart or on a swipe and is routed through mHandler to
 * rxJavaLoadData. That method fetches on a new thread, caches the raw reply in preferences and
 * parses it; parsing clears mList and appends each item through main-thread posts, and the
 * returned status code drives UiUpdate. Tapping a row opens InformationShowActivity with request
 * code 1, and onActivityResult drops that row when the detail screen reports it is no longer
 * collected.
 */
package com.torvonex.medicalpad.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Family;
import com.torvonex.medicalpad.app.model.HealthInformation;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;
import com.torvonex.medicalpad.app.ui.base.BaseFragment;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯收藏主界面
 *
 */
public class InformationCollectionFragment extends BaseFragment<InformationCollectionActivity> {
	private static final String TAG = "InformationCollectionFragment";
	private static final boolean DEBUG = true;
	private static final int MESSAGE_REFRESH_LIST = 1;
	
	/**
	 * List endpoint; createFinalURL appends the current family's tel as the query.
	 */
	private static final String PATH = NetUtil.server("https://medical-api.example:8070/TF02/V2/collect/newscollect/list");

	private ListView mListView;
	private LayoutInflater mInflater;
	private MyAdapter mAdapter;
	/**
	 * Backs MyAdapter and is only changed on the main thread, in mHandler, in runnables posted to
	 * it, or in onActivityResult, even though parseData runs on a worker thread.
	 */
	private List<HealthInformation> mList = new ArrayList<HealthInformation>();
	private Family mFamily;
	private TextView newsNull;
	private SwipeRefreshLayout mySwipeRefreshLayout;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String action;
	private boolean upDateDataAfterResult=false;
	/**
	 * Position of the last tapped row, removed from mList if the detail screen returns isCollect
	 * false.
	 */
	private int moveItem;

	//判断list在哪次请求中处于什么状态
	private static final int HAND_MESSAGE_REFRESH_LIST = 2;
	private static final int REFRESH_NULL = 4;
    
	/**
	 * Extra keys that InformationShowFragment reads back under the same strings.
	 */
	private static final String CURL = "clickURL";
	private static final String CTITAL = "clickTITAL";
	private static final String CID = "clickID";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initEnv();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_information_collection, container, false);
		initRes(view);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		loadData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Runs in onCreate before any view exists; it reads the family whose tel selects the list and
	 * casts the host to BaseActivity to reach its support action bar.
	 */
	private void initEnv() {
		mFamily = GlobalObject.getInstance().currentFamily;
		mInflater = LayoutInflater.from(getActivity());
		setHasOptionsMenu(true);
		ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("资讯收藏");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initRes(View view) {
		mListView = (ListView) view.findViewById(R.id.news_list);
		newsNull = (TextView)view.findViewById(R.id.news_null);
		// Holds the raw list reply under newsCollectionDataResultGet, rewritten by each fetch.
		preferences = getActivity().getSharedPreferences("jiangnan", Context.MODE_PRIVATE);
		editor = preferences.edit();
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		
		mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById
				(R.id.pull_to_refresh);
		
		pullToRefreshOnCreate();
	}
	
	private void pullToRefreshOnCreate(){
		
		mySwipeRefreshLayout.setOnRefreshListener(
		        new SwipeRefreshLayout.OnRefreshListener() {
		            @Override
		            public void onRefresh() {
		            	loadData();
		            }
		        }
		);
		
	}

	/**
	 * With a network it posts HAND_MESSAGE_REFRESH_LIST so the fetch starts from mHandler; without
	 * one it toasts and stops the spinner, leaving the current list unchanged.
	 */
	private void loadData() {
		if(NetUtil.isNetAvailable(mActivity)){
			mHandler.obtainMessage(HAND_MESSAGE_REFRESH_LIST).sendToTarget();
		}else{
			try{
				ToastUtil.showToast(mActivity, "请检查网络");
			}catch(Exception e){

			}
			PullToRefreshView();
		}

	}
	
	/**
	 * 从缓存读取数据，没有缓存时重新加载
	 * 这里没有用*/
	
	private void getInformationDataForSave() {
		String strResult = null;
		try {
			strResult = preferences.getString("newsCollectionDataResultGet", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (!TextUtils.isEmpty(strResult)) {
			parseData(strResult);
		} else
			loadData();
	}

	private URL createFinalURL() {
		return TF02NetUtil.createURL(PATH, "tel=" + mFamily.tel);
	}

	/**
	 * rxjava解析
	 */
	private void rxJavaLoadData(){
		
		// Request and parsing run on a new thread and the status code reaches UiUpdate on the main
		// thread; an exception thrown inside subscribe goes to onError, which only logs, so
		// UiUpdate is not called for that load.
		Observable.create(new ObservableOnSubscribe<Integer>() {
			@Override
			public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
				//在这里执行网络连接 以及 返回结果的解析
				String strResult = TF02NetUtil.getRequestWithToken(
						createFinalURL(),
						null,
						TF02NetUtil.createDefaultLoginRunnable(getActivity())
				);

				// The raw reply, even null, is cached before parsing, so the cache keeps the last
				// reply even when it cannot be parsed.
				editor.putString("newsCollectionDataResultGet", strResult);
				editor.commit();
				//解析结果
				Integer parseData = parseData(strResult);
				//发射
				emitter.onNext(parseData);
				emitter.onComplete();
			}
		}).subscribeOn(Schedulers.newThread()) // 在新线程中执行链接
				.observeOn(AndroidSchedulers.mainThread())  // 在主线中  主要更新ui
				.subscribe(new Observer<Integer>() {
					@Override
					public void onSubscribe(Disposable d) {
						Log.d(TAG, "订阅");
					}

					@Override
					public void onNext(Integer integer) {
						Log.d(TAG, "rxJava返回码="+integer);
						UiUpdate(integer);
					}

					@Override
					public void onError(Throwable e) {
						Log.d(TAG, "错误");
					}

					@Override
					public void onComplete() {
						Log.d(TAG, "完成");
					}
				});

	}

	/**
	 * Maps parseData's status: 0 loaded, 1 server reported an error, 2 server reported no data, 3
	 * no reply or unparsable reply. Every case stops the spinner, and re-enabling the list undoes
	 * the disable done by REFRESH_NULL.
	 */
	private void UiUpdate(Integer code) {
		mListView.setEnabled(true);

		switch(code){
			case 0:
				mAdapter.notifyDataSetChanged();
				if(mList.size()==0){
					newsNull.setVisibility(View.VISIBLE);
				}
				PullToRefreshView();
				break;
			case 1:
				mAdapter.notifyDataSetChanged();
				ToastUtil.showToast(getActivity(), "获取资讯异常，后台程序猿开小差了～");
				PullToRefreshView();
				break;
			case 2:
				mAdapter.notifyDataSetChanged();
				newsNull.setVisibility(View.VISIBLE);
				PullToRefreshView();
				break;
			case 3:
				ToastUtil.showToast(getActivity(), "操作异常，请检查网络连接。");
				PullToRefreshView();
				break;

		}
	}

	/**
	 * 解析结果
	 */
	private Integer parseData(String strResult) {
    // A null or empty reply maps to 3, the same code as a parse failure.
    if(TextUtils.isEmpty(strResult)){
   return 3;
    }
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			String code = jsonObject.getString("code");
			if ("0".equals(code)) {
				JSONArray data = jsonObject.getJSONArray("data");

				// REFRESH_NULL is queued before any add runnable and the main looper handles them
				// in order, so old items are cleared before new ones are appended.
				mHandler.obtainMessage(REFRESH_NULL).sendToTarget();

				for (int j = 0; j < data.length(); j++) {
					// Empty entries and JSON nulls, which getString returns as "null", are
					// skipped; for example data [{...}, null] appends one item and still returns
					// 0.
					if (!TextUtils.isEmpty(data.getString(j))&&
							!(data.getString(j)).equals("null")) {
						JSONObject j_object = data.getJSONObject(j);
						Gson gson = new Gson();
						final HealthInformation hi =
								gson.fromJson(j_object.toString(), HealthInformation.class);

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mList.add(hi);
								mAdapter.notifyDataSetChanged();

							}
						});

					}
				}
				return 0;
			} else if ("2".equals(code)) {   //没有数据
				return 2;
			} else {		//异常
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return 3;
	}

	/**
	 * 加载完毕后关闭主动刷新视图
	 */
	private void PullToRefreshView() {
		if(mySwipeRefreshLayout.isRefreshing())
		{
			mySwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * A no-arg Handler bound to the looper of the thread that constructs the fragment.
	 * MESSAGE_REFRESH_LIST redraws after a row removal, HAND_MESSAGE_REFRESH_LIST starts a fetch,
	 * and REFRESH_NULL empties the list and blocks taps until UiUpdate re-enables them.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REFRESH_LIST:
				mAdapter.notifyDataSetChanged();
				PullToRefreshView();
				break;
			case HAND_MESSAGE_REFRESH_LIST:
				rxJavaLoadData();
				break;
			case REFRESH_NULL:
				mList.clear();
				mListView.setEnabled(false);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		boolean hasIntent = intent != null;
		boolean isSuccessCode = requestCode == 1;
		boolean result = hasIntent & isSuccessCode;
		if (result) {
			if (resultCode == 2) {   //从详情界面中回来
				upDateDataAfterResult =false;
				Bundle bundle = intent.getExtras();
				boolean isCollect = bundle.getBoolean("isCollect");
				if (!isCollect) {
					mList.remove(moveItem);
					mHandler.obtainMessage(MESSAGE_REFRESH_LIST).sendToTarget();
				}
			}else if(resultCode == 0){
				upDateDataAfterResult=true;
			}
		}
	}

	/**
	 * Installs the list's single item-click listener, replacing any earlier one; each tap records
	 * its position in moveItem for onActivityResult.
	 */
	private void ListListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				createIntent(position);
				moveItem = position;
			}
		});
	}

	/**
	 * Passes the row's url, title and id under the keys the detail screen reads, using request
	 * code 1, which onActivityResult checks.
	 */
	private void createIntent(int position) {
		Intent intent = new Intent(getActivity(), InformationShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(CURL, mList.get(position).netUrl);
		bundle.putString(CTITAL, mList.get(position).newsHead);
		bundle.putInt(CID, mList.get(position).id);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public TextView title;
		public TextView describe;
		public ImageView icon;
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public HealthInformation getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			
			Log.d(TAG, "position = " + position);

			ViewHolder holder = null;

			if (convertView == null) { // 看是否可以复用
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.information_collection_list_item,
						parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.name);
				holder.describe = (TextView) convertView.findViewById(R.id.des);
				holder.icon = (ImageView) convertView.findViewById(R.id.newmap);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try{
				// Guards against a position past the end of mList.
				if(position < mList.size()){
					HealthInformation information = mList.get(position);
					holder.title.setText(information.newsHead);
					holder.describe.setText(information.newsDescription);
					// The default icon is set first so a recycled row does not keep the previous
					// picture while Glide loads; Glide.with(fragment) ties the request to the
					// fragment's lifecycle.
					holder.icon.setImageResource(R.drawable.icon_launcher_news_default);
					Glide.with(InformationCollectionFragment.this)
							.load(information.newsFront)
							.into(holder.icon);
					ListListener();
				}
			}catch(Exception e){

			}

			return convertView;
		}

	}
}
