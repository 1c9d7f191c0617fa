/*
 * Shows one news item in a web view and lets the user remove it from or add it back to the
 * collection. The launching intent supplies url, title and id, and setUp titles the screen and
 * loads the url. The collect menu item sends a create or delete request on the thread pool and
 * parses the reply on that worker thread. The outcome goes through mHandler on the main thread,
 * which toasts, updates Ifcollect and stores it as result code 2 with isCollect for the list
 * screen.
 */
package com.torvonex.medicalpad.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Family;
import com.torvonex.medicalpad.app.ui.base.BaseFragment;
import com.torvonex.medicalpad.app.util.ShareFuntionUtil;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;
import com.torvonex.medicalpad.app.view.SimpleWebView;
import com.torvonex.medicalpad.app.util.NetUtil;

import java.net.URL;

import org.json.JSONObject;

/**
 * 资讯详情的主界面
 *
 */
public class InformationShowFragment extends BaseFragment<InformationShowActivity> {

	private ProgressBar progressBar;
	private SimpleWebView webView;
	/**
	 * Read when the fragment is constructed; its tel goes into every add and delete request.
	 */
	private Family mFamily = GlobalObject.getInstance().currentFamily;
	private Intent ResultIntent;
	/**
	 * Starts true because the screen is opened from the collection list; the menu reads it to
	 * choose delete or add, and only success messages change it.
	 */
	private boolean Ifcollect = true;
	
	private static final String ADD_PATH = NetUtil.server("https://medical-api.example:8070/TF02/V2/collect/newscollect/create?");

	private static final String DELE_PATH = NetUtil.server("https://medical-api.example:8070/TF02/V2/collect/newscollect/delete?");
	
	private String mUrl;
	private String mTitle;
	private int mid;
	/**
	 * Counts successful deletes: the first only sets it to 1, and later ones also show an extra
	 * toast.
	 */
	private int alreadyFrefresh = 0;

	private String ISCOLLECT = "isCollect";
	
	private static final String CURL = "clickURL";
	private static final String CTITAL = "clickTITAL";
	private static final String CID = "clickID";

	/**
	 * Message codes sent by the worker-thread parsers; NET_UNUSUAL means no reply at all.
	 */
	private static final int ADD_NEWS_SUCESS = 2;
	private static final int ADD_NEWS_FAIL = 3;
	private static final int DELE_NEWS_SUCESS = 5;
	private static final int NET_UNUSUAL = 1;
	private static final int DELE_NEWS_FAIL = 4;

	private String shareTheme="资讯分享";

	/**
	 * toast提示
	 */
	private void toastShow(String string) {
		if (getActivity()!=null)
			ToastUtil.showToast(getActivity(), string);
	}

	
	/**
	 * Only the success codes flip Ifcollect and refresh the activity result; failures leave both
	 * unchanged.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_NEWS_SUCESS:
				toastShow("收藏成功");

				Ifcollect = true;
				getBackResult();
				
				break;
			case ADD_NEWS_FAIL:
				toastShow("添加失敗，后台程序猿开小差了～");
				break;
			case DELE_NEWS_SUCESS:
				toastShow("取消收藏成功");
				Ifcollect = false;
			    getBackResult();

				break;
			case DELE_NEWS_FAIL:
				toastShow("取消失敗，后台程序猿开小差了～");
				break;
			case NET_UNUSUAL:
				toastShow("操作失敗，请检查网络连接。");
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(DEBUG)Log.d(TAG,"onDestroy");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initEnv();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_information_show, container, false);
		
		initRes(view);
		setUp();
		return view;
	}
	
	private void initEnv() {
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.main_activity_actions, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().finish();
				return true;
			case R.id.action_settings:
				ShareFuntionUtil.initShareIntent(getActivity(), shareTheme ,mUrl);
				return true;
			case R.id.action_search:

				// The icon switches at once, before the outcome is known; Ifcollect changes only
				// when mHandler gets a success message.
				if(Ifcollect)
				{
					deleNewsCollect(DELE_PATH,mid);
					item.setIcon(R.drawable.mine_collection_none);
				}else if(!Ifcollect){
					addNewsCollect(ADD_PATH, mid);
					item.setIcon(R.drawable.mine_collection_ready);
				}

				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void initRes(View view) {
		webView = (SimpleWebView)view.findViewById(R.id.webview_show);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar_show);
		getNewsInformationIntent();
		// Reused by every getBackResult, so the latest success decides the returned isCollect.
		ResultIntent = new Intent();
	}
	
	private void getNewsInformationIntent() {
		mTitle = getActivity().getIntent().getStringExtra(CTITAL);
		mUrl = getActivity().getIntent().getStringExtra(CURL);
		// Falls back to id 1 when the extra is missing.
		mid = getActivity().getIntent().getIntExtra(CID, 1);
	}

	 /**
	 * 把收藏状态设置为返回给列表界面的结果
	 */
	private void getBackResult() {
		// Result code 2 is what the list's onActivityResult checks; the null check skips it once
		// the fragment is detached.
		ResultIntent.putExtra(ISCOLLECT, Ifcollect);
	    if (getActivity()!=null)
		getActivity().setResult(2,ResultIntent);
	}
	
	private void setUp() {
		if(!TextUtils.isEmpty(mTitle)){
			getActivity().setTitle(mTitle);
		}
		
		if(!TextUtils.isEmpty(mUrl)){
			if(!mUrl.startsWith("http")){
				mUrl = "http://" + mUrl;
			}
			webView.loadUrl(mUrl);
			// Hidden as soon as loading starts, not when the page finishes; with an empty url it
			// stays visible.
			progressBar.setVisibility(View.GONE);
		}
	}
	
	private void addNewsCollect(String path,int id) {
		final URL url = TF02NetUtil.createURL(path, "tel=" + mFamily.tel + "&id=" + id);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String strResult = null;	
				try {
					strResult = TF02NetUtil.getRequestWithToken(url, null, 
							TF02NetUtil.createDefaultLoginRunnable(getActivity()));
				} catch (TF02NetUtil.TokenErrorException e) {
					e.printStackTrace();
				}
				parseAddData(strResult);
			}
		});
	}
	
	private void deleNewsCollect(String path,int id) {
		final URL url = TF02NetUtil.createURL(path, "tel=" + mFamily.tel + "&id=" + id);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String strResult = null;
				try {
					strResult = TF02NetUtil.getRequestWithToken(url, null,
							TF02NetUtil.createDefaultLoginRunnable(getActivity()));
				} catch (TF02NetUtil.TokenErrorException e) {
					e.printStackTrace();
				}
				parseDeleData(strResult);
			}
		});
	}
	
	/**
	 * Runs on the worker thread: an empty reply sends NET_UNUSUAL, code "0" sends DELE_NEWS_SUCESS
	 * and any other code DELE_NEWS_FAIL; JSON errors are only printed and send nothing.
	 */
	private void parseDeleData(String strResult) {
		try {
			if (TextUtils.isEmpty(strResult)) {
				mHandler.obtainMessage(NET_UNUSUAL).sendToTarget();
				return;
			}
			JSONObject jsonObject = new JSONObject(strResult);
			String code = jsonObject.getString("code");
			if ("0".equals(code)) {
				String info = jsonObject.getString("info");
				if(alreadyFrefresh == 0){
					alreadyFrefresh = 1;
				}else if(alreadyFrefresh == 1){
					ToastUtil.showToast(getActivity(), "已取消收藏");
				}
				mHandler.obtainMessage(DELE_NEWS_SUCESS).sendToTarget();
			} else {
                mHandler.obtainMessage(DELE_NEWS_FAIL).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}

	/**
	 * Same mapping as parseDeleData, with ADD_NEWS_SUCESS and ADD_NEWS_FAIL.
	 */
	private void parseAddData(String strResult) {
		try {
			if (TextUtils.isEmpty(strResult)) {
				mHandler.obtainMessage(NET_UNUSUAL).sendToTarget();
				return;
			}
			JSONObject jsonObject = new JSONObject(strResult);
			String code = jsonObject.getString("code");
			if ("0".equals(code)) {
				String info = jsonObject.getString("info");
				mHandler.obtainMessage(ADD_NEWS_SUCESS).sendToTarget();
			} else {
				mHandler.obtainMessage(ADD_NEWS_FAIL).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}
}
