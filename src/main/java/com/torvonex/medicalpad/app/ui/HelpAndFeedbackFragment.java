/*
 * Shows a list of help questions that expand to their answers, plus a button that opens the
 * feedback screen. onCreateView binds the views and the preferences cache, then getHelpData either
 * parses a cached successful response or fetches a new one on a pool thread. parseData fills the
 * question and answer arrays and sends a message to the handler, which on its own thread either
 * shows a failure toast or builds the adapter in listShow. initRes must run before getHelpData,
 * because it sets the preferences and the views that the handler later uses.
 */
package com.torvonex.medicalpad.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.HealthInformation;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;
import com.torvonex.medicalpad.app.ui.base.BaseFragment;
import com.torvonex.medicalpad.app.util.AESDecoder;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;
import com.torvonex.medicalpad.app.util.NetUtil;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpAndFeedbackFragment extends BaseFragment<InformationCollectionActivity>{
	
	private ExpandableListView mexpandableListView;
	private ProgressBar mprogressBar;
	private Button mbutton;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	private static final String PATH = NetUtil.server("https://api.example:8070/TF02/V2/help/answer/list");
	/**
	 * These message codes are sent from parseData to the handler. Failure is sent only for an
	 * empty result; success is sent even after a parse error or a non-"0" code, so the list shows
	 * whatever the arrays hold at that point.
	 */
	private static final int GET_DATA_FFAIL = 291;
	private static final int GET_DATA_SUCESS = 292;

	/**
	 * Index i of question and row i of answer come from the same help item. Both stay null until a
	 * successful parse, and both are assigned together.
	 */
	private String[] question;
	private String[][] answer;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * messages sent from the pool thread are handled there rather than on the worker.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_FFAIL:
				// On failure the progress bar is hidden and no adapter is set, so the list stays
				// empty.
				ToastUtil.showToast(getActivity(), "获取数据失败，请检查网络连接。");
				mprogressBar.setVisibility(View.GONE);
				break;
			case GET_DATA_SUCESS:
				listShow();
				break;
			default :
				break;
			}
		}	
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar setup casts the host to BaseActivity, which requires the fragment to be
		// attached to one before onCreate.
		initEnv();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_help_and_feedback,container,false);
		initRes(v);
		// This must follow initRes, because getHelpData reads the preferences that initRes
		// assigns.
		getHelpData(PATH);
		feedback();
		return v;
		
	}
	
	private void initRes(View v) {
		mexpandableListView = (ExpandableListView) v.findViewById(R.id.expanlist_help);
		mprogressBar = (ProgressBar)v.findViewById(R.id.help_progressBar);
		mbutton = (Button) v.findViewById(R.id.feedback);
		// The same preferences file holds the cached help response under the key
		// "helpDataResultGet".
		preferences = getActivity().getSharedPreferences("jiangnan",Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	private void initEnv() {
		setHasOptionsMenu(true);
		
		ActionBar mActionBar = ((BaseActivity) getActivity())
				.getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle("帮助与反馈");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up finishes the whole host activity instead of popping the fragment.
			getActivity().finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void getHelpData(String path) {
		// A missing or unparsable cache leaves cachedCode null, so the check below goes to the
		// network.
		String cachedResult = preferences.getString("helpDataResultGet", null);
		String cachedCode = null;
		try{
			JSONObject jsonObject = new JSONObject(cachedResult);
			cachedCode = jsonObject.getString("code");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Use the cached result only when it was a successful response
		if (TextUtils.isEmpty(cachedResult)||!"0".equals(cachedCode)) {
			if (DEBUG) Log.d(TAG, "path输出 =  " + path);
			final URL url = TF02NetUtil.createURL(path, null);
			// The request runs off the UI thread. A TokenErrorException leaves result null, and
			// parseData then sends the failure message.
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					String result = null;
					try {
						result = TF02NetUtil
								.getRequestWithToken(url,
										null,
										TF02NetUtil
												.createDefaultLoginRunnable(getActivity()));
						if (DEBUG)
							Log.d(TAG, "result输出 =  " + result);
						
					} catch (TF02NetUtil.TokenErrorException e) {
						e.printStackTrace();
					}
					parseData(result);
					// Every result is stored, including a null or a non-"0" response. Putting null
					// removes the key, and a stored non-"0" response fails the cache check on the
					// next call, so either case goes back to the network.
					editor.putString("helpDataResultGet",result);
					editor.commit();
				}
			});
		}else {
			// The cached path parses on the calling thread, but listShow still runs only through
			// the handler message, after onCreateView has returned and the views exist.
			parseData(cachedResult);
		}
	}
	
	private void parseData(String result){
		if(TextUtils.isEmpty(result)){
			if (DEBUG) Log.d(TAG, "获取数据失败 ");
			handler.obtainMessage(GET_DATA_FFAIL).sendToTarget();
		}else{
			try {
				JSONObject mJsonArray = new JSONObject(result);
				String code = mJsonArray.getString("code");
				if ("0".equals(code)) {
					JSONObject item = null;
					JSONArray helpItems = null;
					String mm = mJsonArray.getString("data");
					// The "data" field is passed through AESDecoder.desEncrypt, and its output is
					// parsed as a JSON array of help items.
					String decodData = AESDecoder.desEncrypt(mm);
					helpItems = new JSONArray(decodData);
					question = new String[helpItems.length()];
					// Each answer row has length 1, so every question expands to exactly one
					// child.
					answer = new String[helpItems.length()][1];
					for (int i = 0; i < helpItems.length(); i++) {
						item = helpItems.getJSONObject(i);
						HealthInformation helpItem= new Gson().fromJson(item.toString(),HealthInformation.class);
						if (DEBUG) Log.d(TAG, "parse item " + i);

						if (DEBUG) Log.d(TAG, "newsHead = " + helpItem.help_title);
						if (DEBUG) Log.d(TAG, "newsHead = " + helpItem.help_content);
						question[i] = helpItem.help_title;
						answer[i][0] = helpItem.help_content;
						if (DEBUG) Log.d(TAG, "数组输出： = " + question[i]);
					}
				}else{
					if (DEBUG) Log.d(TAG, "返回信息失败 ");
					ToastUtil.showToast(getActivity(), "返回信息失败,后台程序员开小差了～");
				}
			}catch(Exception e) {
				e.printStackTrace();
			}	
			// If an exception stops the loop partway, the arrays are left partly filled. The
			// unfilled titles and answers read as null and are shown as empty strings by getGroup
			// and getChild.
			handler.obtainMessage(GET_DATA_SUCESS).sendToTarget();
		}
	}
	
	/**
	 * 显示列表
	 */
	public void listShow() {
		// The adapter reads question and answer directly on every call rather than copying them,
		// and a new adapter replaces the old one each time listShow runs.
		BaseExpandableListAdapter myadapter = new BaseExpandableListAdapter() {
			
			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return false;
			}
			
			@Override
			public boolean hasStableIds() {
				return true;
			}
			
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				LinearLayout group_layout = new LinearLayout(getActivity());
				group_layout.setOrientation(LinearLayout.HORIZONTAL);
				// The line count is estimated at 19 characters per line using integer division.
				// For example, a 40-character title gives 40/19 = 2, plus 1, so 3 lines.
				TextView tv = getGroupTextView((getGroup(groupPosition).toString().length()/19+1));
				tv.setText(getGroup(groupPosition).toString());
				group_layout.addView(tv);
				return group_layout;
			}
			
			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}
			
			@Override
			public int getGroupCount() {
				return question == null ? 0 : question.length;
			}
			
			@Override
			public Object getGroup(int groupPosition) {
				// An item without a title, or one a failed parse never reached, shows empty.
				return question[groupPosition] == null ? "" : question[groupPosition];
			}
			
			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}
			
			@Override
			public int getChildrenCount(int groupPosition) {
				// This is called only for group positions below getGroupCount, which is non-zero
				// only after answer has been allocated alongside question.
				return answer[groupPosition].length;
			}
			
			/**
			 * 获取分组的列表布局控件
			 * 
			 * @param lines 显示的行数
			 */
			private TextView getGroupTextView(int lines) {
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				TextView textView = new TextView(getActivity());
				textView.setLayoutParams(lp);
				textView.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
				// The padding values are raw pixels, while setTextSize takes scaled pixels.
				textView.setPadding(66, 30, 38, 30);
				textView.setTextSize(16);
				textView.setLines(lines);
				textView.setBackgroundColor(getResources().getColor(
						R.color.white));
				textView.setTextColor(getResources().getColor(
						R.color.black_33));
				return textView;
			}
			
			/**
			 * 获取孩子列表布局控件
			 * 
			 * @param lines 显示的行数
			 */
			private TextView getChildTextView(int lines) {
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				TextView textView = new TextView(getActivity());
				textView.setLayoutParams(lp);
				
				textView.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
				textView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				textView.setPadding(60, 10, 18, 20);
				textView.setTextSize(14);
				textView.setLines(lines);
				textView.setBackgroundColor(getResources().getColor(
						R.color.white));
				return textView;
			}
			
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return answer[groupPosition][childPosition] == null ? "" : answer[groupPosition][childPosition];
			}
			
			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				// The child's line count uses 22 characters per line. For example, a 50-character
				// answer gives 50/22 = 2, plus 1, so 3 lines.
				TextView textView = getChildTextView(getChild(groupPosition, childPosition).toString().length()/22+1);
				textView.setText(getChild(groupPosition, childPosition)
						.toString());
				return textView;
			}
		};
		mexpandableListView.setAdapter(myadapter);
		mprogressBar.setVisibility(View.GONE);

	} 
	
	private void feedback() {
		// Each tap starts a new FeedbackActivity on top of the host activity.
		mbutton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FeedbackActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}
}
