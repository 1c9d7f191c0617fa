/*
 * Runs a drug search screen with live suggestions and a short search history. Each edit in the
 * search box starts a background lookup. Its drugs are deduplicated and listed in a dropdown
 * popup, and picking one saves the name and opens a detail fragment. The search button or a tapped
 * history entry starts a full search, and a non-empty result opens the result-list fragment and
 * records the keyword. History is at most five keywords joined by ";" in one shared-preferences
 * string, oldest first. Lookups run on a thread pool through the shared mDataFactory, so most UI
 * updates are posted to a main-looper handler.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.data.DataFactory;
import com.torvonex.medicalpad.app.data.DrugWithIntroductionSearchResultData;
import com.torvonex.medicalpad.app.data.IDataCallback;
import com.torvonex.medicalpad.app.data.prefs.DataConfig;
import com.torvonex.medicalpad.app.model.Drug;
import com.torvonex.medicalpad.app.util.ActivityUtil;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Popup lookups and full searches both report back to onDataReceive, which tells them apart by
 * data id.
 */
public class FamilyMedicalProfessorDrugSearchFragment
        extends Fragment
        implements View.OnClickListener, IDataCallback {

    private static final boolean DEBUG = true;

    private static final String TAG = "FamilyMedicalProfessorSearchHomeFragment";

    private HealthyServiceHomeMedicalActivity mActivity;
    private Future<?> mSearchFuture;

    /**
     * Holds the lookup started last. Each search, popup lookup or history tap replaces it from a
     * pool thread, and cancelDataTask interrupts whichever one it holds.
     */
    private DataFactory mDataFactory;
    /**
     * Set on popup lookups so that onDataReceive sends their results to the dropdown rather than
     * the result page.
     */
    private static final int DATA_ID_DRUG_POPUP_PROVIDER = 13;

    private DrugNameProviderPop drugProviderPop;
    /**
     * True only between onResume and onPause; a posted popup update checks it before showing
     * anything.
     */
    private boolean shouldShowPop;

    private Button searchButton;
    private EditText searchEditText;

    private ProgressDialog searchLoadingDialog;
    private static final int MAX_SEARCH_HISTORY_COUNT = 5;

    /**
     * Indices run opposite to the view ids: tvs[0] is R.id.tv4 and tvs[4] is R.id.tv0. History
     * entry i is drawn into tvs[i].
     */
    private TextView[] tvs = new TextView[MAX_SEARCH_HISTORY_COUNT];
    private TextView cleanText;
    private TextView tv_search_history;
    // 用于分割存储到SharedPre中的药品名称
    private static final String SEARCH_HISTORY_SPLIT = ";";
    /** The keyword of the last search started, stored in the history when its drugs arrive. */
    private String searchKeyword;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static FamilyMedicalProfessorDrugSearchFragment getInstance() {
        FamilyMedicalProfessorDrugSearchFragment fragment = new FamilyMedicalProfessorDrugSearchFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both attach overloads store the host; the cast throws for any host that is not
        // HealthyServiceHomeMedicalActivity.
        mActivity = (HealthyServiceHomeMedicalActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (HealthyServiceHomeMedicalActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog and interrupts any lookup still held, so no result is handled
        // after destruction.
        hideLoadingDialog();
        cancelDataTask();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook appends the manufacturer in full-width parentheses, so name "X" with
        // manufacturer "Y" shows as "X（Y）". init() builds the list and window and returns the same
        // popup.
        drugProviderPop = new DrugNameProviderPop(getActivity()) {
            @Override
            public void onPopItemPrepareDisplay(StringBuilder sb,
                                                Drug item) {
                sb.append("（" + item.manufacturer + "）");
            }
        }.init();
        drugProviderPop.setOnItemClickListener(new DrugNameProviderPop.OnItemClickListener() {
            @Override
            public void onDrugItemClick(int position, Drug entity) {
                // The watcher is removed so that setText does not start another popup lookup. Only
                // initRes attaches it again.
                searchEditText.removeTextChangedListener(mTextWatcher);
                searchEditText.setText(entity.name);
                String keyword = searchEditText.getText().toString();
                // The picked name goes into history at once, since no full search runs on this
                // path.
                StoreSearchHistory(keyword);
                ActivityUtil.hideSoftwareInput(mActivity);
                mActivity.setFragment(FamilyMedicalProfessorShowDrugDetailFragment.getInstance(entity),
                        "introduction_detail", true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_family_medical_professor_search_home,
                container, false);
        initRes(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setTitle("药搜索");
        // History is reread on every resume, so entries stored by a search are shown when the user
        // comes back here.
        getSearchHistory();
        shouldShowPop = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the dropdown whenever the screen stops, even if a lookup is still running.
        drugProviderPop.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        shouldShowPop = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_medical_professor_search_home_button_search:
                startSearch();
                break;
            case R.id.tv_clean_history:
                //清空搜索历史记录，用于按钮监听
                DataConfig config = new DataConfig(getActivity());
                SharedPreferences preferences = config.getPrefs();
                // SharedPreferences.Editor treats a null string value as removing the key, so
                // later reads fall back to the "" default.
                preferences.edit().putString("Search_History", null).commit();
                for (int i = 0; i < MAX_SEARCH_HISTORY_COUNT; i++) {
                    tvs[i].setVisibility(View.GONE);
                    Log.d("tag", "清除" + i);
                }

                break;
            // Each view id maps to the reversed tvs index set up in initRes, so a tap searches the
            // text shown on that view.
            case R.id.tv0:
                jumpToSearchResultItem(tvs[4].getText().toString());
                break;
            case R.id.tv1:
                jumpToSearchResultItem(tvs[3].getText().toString());
                break;
            case R.id.tv2:
                jumpToSearchResultItem(tvs[2].getText().toString());
                break;
            case R.id.tv3:
                jumpToSearchResultItem(tvs[1].getText().toString());
                break;
            case R.id.tv4:
                jumpToSearchResultItem(tvs[0].getText().toString());
                break;
        }
    }

    @Override
    public void onDataReceive(int dataId, Object[] data) {
        // A null data[0] is treated as a failed lookup. The message depends on whether the network
        // is available.
        if (dataId == 9437187) {
            if (data[0] == null) {
                hideLoadingDialogWithHandler();
                if (!NetUtil.isNetAvailable(getActivity())) {
                    toast("请检查网络");
                } else {
                    toast("服务器异常，请稍候重试");
                }
            } else {
                hideLoadingDialogWithHandler();
                ArrayList<Drug> drugs = (ArrayList<Drug>) data[0];
                // Duplicates are removed before the emptiness check and before the list reaches
                // the result page.
                preProcessData(drugs);
                if (drugs.size() == 0) {
                    toast("很抱歉，未能找到符合要求的药品");
                } else {
                    startResultPage(drugs);
                    // searchKeyword was set by startSearch or jumpToSearchResultItem. It is stored
                    // only when the search found drugs.
                    StoreSearchHistory(searchKeyword);
                }
            }
        } else if (dataId == DATA_ID_DRUG_POPUP_PROVIDER) {
            Object object = data[0];

            if (object != null) {
                final List<Drug> list = (List<Drug>) data[0];
                preProcessData(list);
                if (list.size() == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            drugProviderPop.dismiss();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A lookup that ends after the screen was paused or left shows nothing.
                            if (!shouldShowPop) return;
                            // The popup matches the search box's width and takes half the default
                            // display height, e.g. 960 pixels on a 1920-pixel display.
                            drugProviderPop.setWidth(searchEditText.getWidth());
                            WindowManager wm = getActivity().getWindowManager();
                            int height = wm.getDefaultDisplay().getHeight();
                            Log.d("tag", "屏幕高度＝" + height);
                            drugProviderPop.setHeight(height / 2);
                            drugProviderPop.setData(list);
                            drugProviderPop.showAsDropDown(searchEditText);
                        }
                    });
                }
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        drugProviderPop.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Maps the five history views in reverse order and registers this fragment as the click
     * listener for them, the clear link and the search button.
     */
    private void initRes(View view) {
        searchButton = (Button) view
                .findViewById(R.id.family_medical_professor_search_home_button_search);
        searchEditText = (EditText) view
                .findViewById(R.id.family_medical_professor_search_home_searchbox);
        tvs[4] = (TextView) view.findViewById(R.id.tv0);
        tvs[4].setOnClickListener(this);
        tvs[3] = (TextView) view.findViewById(R.id.tv1);
        tvs[3].setOnClickListener(this);
        tvs[2] = (TextView) view.findViewById(R.id.tv2);
        tvs[2].setOnClickListener(this);
        tvs[1] = (TextView) view.findViewById(R.id.tv3);
        tvs[1].setOnClickListener(this);
        tvs[0] = (TextView) view.findViewById(R.id.tv4);
        tvs[0].setOnClickListener(this);
        cleanText = (TextView) view.findViewById(R.id.tv_clean_history);
        cleanText.setOnClickListener(this);
        tv_search_history = (TextView) view.findViewById(R.id.tv_search_history);
        searchButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(mTextWatcher);
    }

    private void startSearch() {
        // An empty box only shows a toast and starts no lookup.
        if (searchEditText.length() > 0) {
            final String s = searchEditText.getText().toString();
            searchKeyword = s;
            ActivityUtil.hideSoftwareInput(getActivity());
            showLoadingDialog();
            // The factory is created on the pool thread and gets no setDataId call, so its result
            // does not carry the popup id.
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mDataFactory = new DrugWithIntroductionSearchResultData();
                    mDataFactory.setDataCallback(FamilyMedicalProfessorDrugSearchFragment.this);
                    mDataFactory.getData(s);
                }
            });
        } else {
            toast("请填写需要搜索的药品名称");
        }
    }

    /**
     * Interrupts only the factory held at the moment of the call. A lookup whose factory has not
     * yet been assigned is not affected.
     */
    private void cancelDataTask() {
        if (mDataFactory != null) {
            mDataFactory.interrupt();
            Log.d("tag", "Search thread canceled...");
        }
    }

    private void startResultPage(ArrayList<Drug> list) {
        mActivity.setFragment(FamilyMedicalProfessorDrugSearchResultListFragment.getInstance(list),
                "search_result", true);
    }

    /**
     * The dialog is created once and reused. It is cancelable, so the user can dismiss it with
     * back.
     */
    private void showLoadingDialog() {
        if (searchLoadingDialog == null) {
            searchLoadingDialog = ProgressDialog
                    .show(getActivity(), null, "正在搜索中...", true, true);
            // Every dismissal runs this listener and interrupts mDataFactory. That includes a user
            // cancel, hideLoadingDialog after results arrive, and onDestroy.
            searchLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelDataTask();
                }
            });
        } else {
            // Dismissing a dialog that is still showing fires the listener, which interrupts the
            // previous lookup before it is shown again.
            if (searchLoadingDialog.isShowing()) {
                searchLoadingDialog.dismiss();
            }
            searchLoadingDialog.show();
        }
    }

    private void hideLoadingDialog() {
        if (searchLoadingDialog != null) {
            searchLoadingDialog.dismiss();
        }
    }

    private void hideLoadingDialogWithHandler() {
        // Posted because onDataReceive may run on a pool thread, and the dialog must be touched on
        // the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread whatever thread
     * posts it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows the toast from the main thread, so it can be called from onDataReceive on any thread.
     */
    private void toast(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(getActivity(), text);
            }
        });
    }

    /**
     * Removes later entries with the same name and manufacturer and keeps the first one. [A/x,
     * B/y, A/x, A/z] becomes [A/x, B/y, A/z], because A/z differs in manufacturer.
     */
    public static void uniqueDrug(List<Drug> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            // The inner loop runs from the end down to i+1, so a removal only shifts entries
            // already checked.
            for (int j = list.size() - 1; j > i; j--) {
                Drug later = list.get(j);
                Drug kept = list.get(i);
                if (kept.name.equals(later.name)) {
                    if (kept.manufacturer.equals(later.manufacturer)) {
                        list.remove(j);
                    }
                }

            }
        }
    }

    /**
     * A dropdown of drug names shown under the search box. init() must be called before setData or
     * show.
     */
    public static class DrugNameProviderPop extends PopupWindow {
        Context mContext;
        DrugNameProviderPop mWindow;
        ListView mListView;
        ArrayAdapter<Drug> mAdapter;
        ArrayList<Drug> mList = new ArrayList<Drug>();
        OnItemClickListener mOnItemClickListener;

        public DrugNameProviderPop(Context context) {
            super();
            mContext = context;
            mWindow = this;
        }

        private DrugNameProviderPop(View contentView, int width, int height,
                                    boolean focusable) {
            super(contentView, width, height, focusable);
        }

        /**
         * The order matters: the adapter must exist before the list view uses it, and the list
         * view before the window takes it as content.
         */
        public DrugNameProviderPop init() {
            initAdapter(mContext);
            initListView(mContext);
            initWindow();
            return mWindow;
        }

        /**
         * The adapter is backed by mList, so the data is replaced in place and then the adapter is
         * notified.
         */
        public void setData(List<Drug> list) {
            mList.clear();
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }

        public interface OnItemClickListener {
            public void onDrugItemClick(int position, Drug item);
        }

        public void setOnItemClickListener(
                OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        private void initWindow() {
            mWindow.setContentView(mListView);
            mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not focusable, so the search box keeps focus and typing goes on while the dropdown
            // is open.
            mWindow.setFocusable(false);
            mWindow.setOutsideTouchable(true);

            // Outside-touch dismissal of a PopupWindow needs a background drawable on older
            // platform versions, so one is set with the outside-touchable flag.
            mWindow.setBackgroundDrawable(new ColorDrawable(
                    Color.WHITE));
            // Lets the popup sit alongside the soft keyboard instead of covering it.
            mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        private void initListView(Context context) {
            mListView = new ListView(context);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (mOnItemClickListener != null) {
                        // position indexes mList directly, which is the adapter's backing list.
                        mOnItemClickListener.onDrugItemClick(position, mList.get(position));
                    }
                }
            });
        }

        private void initAdapter(Context context) {
            mList.clear();
            mAdapter = new ArrayAdapter<Drug>(context,
                    android.R.layout.simple_list_item_1, mList) {
                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    View root = super.getView(position, convertView, parent);
                    TextView tv = (TextView) root.findViewById(android.R.id.text1);
                    Drug entity = mList.get(position);
                    // One builder is cleared and reused for each row. Its text is the drug name
                    // followed by whatever the hook appends.
                    displayText.delete(0, displayText.length());
                    displayText.append(entity.name);
                    onPopItemPrepareDisplay(displayText, entity);
                    tv.setText(displayText.toString());
                    return root;
                }
            };
        }

        /**
         * A no-op by default. Subclasses append extra row text after the name.
         */
        public void onPopItemPrepareDisplay(StringBuilder sb, Drug item) {
        }

        StringBuilder displayText = new StringBuilder();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (DEBUG) {
                Log.d(TAG, "beforeTextChanged");
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (DEBUG) {
                Log.d(TAG, "onTextChanged");
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (DEBUG) {
                Log.d(TAG, "afterTextChanged");
            }
            // Text changes made while the box has no focus start no lookup.
            if (!searchEditText.hasFocus()) {
                return;
            }
            // Each new edit interrupts the lookup held before it. An empty box then just closes
            // the dropdown.
            cancelDataTask();
            final String drugName = s.toString();
            if (TextUtils.isEmpty(drugName)) {
                drugProviderPop.dismiss();
                return;
            }

            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    mDataFactory = new DrugWithIntroductionSearchResultData();
                    mDataFactory.setDataCallback(FamilyMedicalProfessorDrugSearchFragment.this);
                    // The popup id sends this result to the dropdown branch of onDataReceive.
                    mDataFactory.setDataId(DATA_ID_DRUG_POPUP_PROVIDER);
                    mDataFactory.getData(drugName);
                }
            });
        }
    };

    /**
     * Currently this only deduplicates by name and manufacturer, in place.
     */
    public void preProcessData(List<Drug> list) {
        uniqueDrug(list);
    }

    /**
     * Adds a keyword to the end of the stored history, keeping at most five entries.
     */
    private void StoreSearchHistory(String text) {
        // A separator inside a keyword would split it into entries of its own.
        text = text.replace(SEARCH_HISTORY_SPLIT, " ");
        DataConfig config = new DataConfig(getActivity());
        SharedPreferences preferences = config.getPrefs();
        String sp_content = preferences.getString("Search_History", "");
        Log.d("SearchHomeFragment", sp_content + "");
        // A keyword already present is not added again and keeps its current place.
        if (!Arrays.asList(sp_content.split(SEARCH_HISTORY_SPLIT)).contains(text)) {
            if (!TextUtils.isEmpty(sp_content)) {
                try {
                    List<String> strs = new ArrayList<String>();
                    String[] temp = sp_content.split(SEARCH_HISTORY_SPLIT);
                    strs.addAll(Arrays.asList(temp));
                    Log.d("SearchHomeFragment", "content size = " + strs.size());
                    // When five entries are stored, the oldest is dropped: "a;b;c;d;e" plus "f"
                    // gives "b;c;d;e;f".
                    if (strs.size() >= MAX_SEARCH_HISTORY_COUNT) {
                        strs.remove(0);
                        strs.add(text);
                    } else {
                        strs.add(text);
                    }
                    sp_content = "";
                    Log.d("SearchHomeFragment", "list size = " + strs.size());
                    for (int i = 0; i < strs.size(); i++) {
                        sp_content += strs.get(i);
                        if (i != strs.size() - 1) {
                            sp_content += SEARCH_HISTORY_SPLIT;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The first entry is stored with a trailing ";", which split drops on the next
                // read, so "f;" reads back as ["f"].
                sp_content += text + SEARCH_HISTORY_SPLIT;
            }
            Log.d("SearchHomeFragment", "final content = " + sp_content);
            preferences.edit().putString("Search_History", sp_content).commit();
        } else {
            Log.d("qqqqqqqqqqqqqqqqqqq", "搜索重复");
        }

    }

    /**
     * Draws the stored entries, oldest first, into tvs[0] onward and hides the unused views. If
     * nothing is stored, it hides the heading and the clear link.
     */
    private void getSearchHistory() {
        DataConfig config = new DataConfig(getActivity());
        SharedPreferences preferences = config.getPrefs();
        String sp_content = preferences.getString("Search_History", "");
        Log.d("getSearchHistory", "sp_content = " + sp_content);
        if (!TextUtils.isEmpty(sp_content)) {
            List<String> strs = new ArrayList<String>();
            String[] temp = sp_content.split(SEARCH_HISTORY_SPLIT);
            Log.d("length", temp.length + "");
            for (int i = 0; i < temp.length; i++) {
                tvs[i].setText(temp[i]);
                tvs[i].setVisibility(View.VISIBLE);
            }
            for (int i = temp.length; i < MAX_SEARCH_HISTORY_COUNT; i++) {
                tvs[i].setVisibility(View.GONE);
            }
            Log.i("SearchHomeFragment", "history.length = " + temp.length);
        } else {
            tv_search_history.setVisibility(View.GONE);
            cleanText.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a full search for a history keyword. It sets searchKeyword but shows no loading
     * dialog and leaves the keyboard as it is.
     */
    private void jumpToSearchResultItem(final String textItem) {
        searchKeyword = textItem;
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mDataFactory = new DrugWithIntroductionSearchResultData();
                mDataFactory.setDataCallback(FamilyMedicalProfessorDrugSearchFragment.this);
                mDataFactory.getData(textItem);
            }
        });
    }
}
