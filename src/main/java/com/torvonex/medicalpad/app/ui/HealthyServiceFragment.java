/*
 * Shows the health service screen: a ViewPager of advertisement images with a page indicator, plus
 * three image buttons that each open a consultation or medical activity. On lazyLoad the ad list
 * is first parsed from the on-disk cache, then requested from the server on a pool thread. Each
 * non-empty reply is cached and parsed. Parsing posts a clear, then one page per ad, then a
 * MESSAGE_CREATE_POINT message to the same handler, so these UI changes run in that order on the
 * handler's thread. The indicator is resumed and paused with the fragment's visibility and
 * released on destroy.
 */
package com.torvonex.medicalpad.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.CacheStandard;
import com.torvonex.medicalpad.app.ui.base.BaseFragment;
import com.torvonex.medicalpad.app.util.ACache;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;
import com.torvonex.medicalpad.app.util.ViewPagerIndicator;
import com.torvonex.medicalpad.app.view.adapter.HealthyServiceAdapter;
import com.torvonex.medicalpad.app.util.NetUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 健康服务界面
 *
 */
public class HealthyServiceFragment extends BaseFragment<MainActivity>
        implements View.OnClickListener{

    private ViewPager viewPager;
    private ArrayList<View> arrayList;
    private HealthyServiceAdapter healthyServiceAdapter;
    private static final int MESSAGE_VIEWPAGER_ADD_IMG = 0;
    private static final int MESSAGE_CREATE_POINT = 1;
    private int dataLength;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ViewPagerIndicator viewPagerIndicator;
    private RelativeLayout viewpagerContainer;
    private Toolbar mToolbar;
    
    /**
     * These fields copy the base class values at construction and hide the base fields inside this
     * class, so logging here uses the copies.
     */
    protected boolean DEBUG = super.DEBUG;
    protected String TAG = super.TAG;

    /**
     * Both message paths run on the thread that created the fragment, which is where the adapter
     * and container views are changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Appends msg.obj as one page and refreshes the pager.
            if (msg.what == MESSAGE_VIEWPAGER_ADD_IMG) {
                healthyServiceAdapter.add((View) msg.obj);
                healthyServiceAdapter.notifyDataSetChanged();
            } else if (msg.what == MESSAGE_CREATE_POINT) {
                // An indicator left from an earlier parse is released and taken out of the
                // container first. Because of this, a second reply (cache, then server) leaves one
                // indicator rather than two.
                if (viewPagerIndicator != null) {
                    int idx = viewpagerContainer.indexOfChild(viewPagerIndicator.getlayout());
                    if (DEBUG) Log.d(TAG, "indicator layout existed ? " + idx);
                    if (idx != -1) {
                        viewPagerIndicator.release();
                        viewpagerContainer.removeView(viewPagerIndicator.getlayout());
                        if (DEBUG) Log.d(TAG, "indicator layout removed");
                    }
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = 10;
                // Built from dataLength as it stands when the message is handled. Because the
                // message is queued after every page post, all pages are in the adapter by then.
                // The indicator is placed at the bottom right, 10 pixels above the edge.
                viewPagerIndicator = new com.torvonex.medicalpad.app.util.ViewPagerIndicator(viewPager, getActivity(), dataLength, true);
                viewPagerIndicator.getlayout().setLayoutParams(layoutParams);
                viewpagerContainer.addView(viewPagerIndicator.getlayout());
                if (DEBUG) Log.d(TAG, "indicator layout added");
            }
        }
    };

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.healthyservice_advertisement, container, false);
        InitRes(view);

        return view;
    }


    /**
     * Cached ads show at once and the network reply replaces them afterwards, because each good
     * reply clears the adapter first.
     */
    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        initFromCache();
        PostWithResult_HealthyService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    
    /**
     * The title is set on every resume, after InitRes has made the toolbar the action bar.
     */
    public void onResume()
    {
    	super.onResume();
    	onShow();
    	mToolbar.setTitle("健康服务");
    }

    @Override
    public void onPause() {
        super.onPause();
        onHide();
    }

    @Override
    protected void onShow() {
        super.onShow();
        if (viewPagerIndicator != null)
            viewPagerIndicator.resume();
    }

    @Override
    protected void onHide() {
        super.onHide();
        if (viewPagerIndicator != null)
            viewPagerIndicator.pause();
    }

    /**
     * Only the indicator currently held is released here; earlier ones were released when they
     * were replaced.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewPagerIndicator != null)
            viewPagerIndicator.release();
    }

    /**
     * Parsing uses the adapter, pager and container found here, so this has to have run before
     * lazyLoad.
     */
    private void InitRes(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_healthyService_advertise);
        arrayList = new ArrayList<View>();
        healthyServiceAdapter = new HealthyServiceAdapter(arrayList);
        viewPager.setAdapter(healthyServiceAdapter);

        ImageView nurseConsult = (ImageView) view.findViewById(R.id.healthyService_nurseConsult);
        ImageView DoctorConsult = (ImageView) view.findViewById(R.id.healthyService_hDoctorConsult);
        ImageView Hmedical = (ImageView) view.findViewById(R.id.healthyService_h_Medical);
        mToolbar = (Toolbar) view.findViewById(R.id.health_service_toolbar);
        mActivity.setSupportActionBar(mToolbar);
        
        nurseConsult.setOnClickListener(this);
        DoctorConsult.setOnClickListener(this);
        Hmedical.setOnClickListener(this);
        viewpagerContainer = (RelativeLayout) view.findViewById(R.id.viewpager_relativelayout);
        // Click handlers write the chosen ad link into this private preferences file through
        // editor.
        preferences = getActivity().getSharedPreferences("jiangnan",getActivity().MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Runs on the calling thread. An empty or missing cache entry skips parsing, so the pager
     * stays empty until the server replies.
     */
    private void initFromCache(){
        final ACache cache = ACache.get(new File(CacheStandard.getHealthServiceAdInfoPath()));
        String json = cache.getAsString(CacheStandard.getHealthServiceAdInfoTag());
        if(!TextUtils.isEmpty(json)) {
            try {
                JsonResultParser_NewsFront(json, false);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过json解析url
     */
    private void JsonResultParser_NewsFront(String jsonResult, boolean fromServer) {
        // An unparsable, empty or null reply throws here and is caught below. Nothing is posted in
        // that case, so any pages already shown stay.
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            if(fromServer) {
                if (DEBUG) Log.d(TAG, "result from server");
            } else {
                if(DEBUG) Log.d(TAG, "result from cache");
            }
            //code 是对结果说明，‘0‘表示成功，data 是json对象字符串。
            if (jsonObject.getString("code").equals("0")) {
                // Clearing first, on the handler's thread ahead of the posted adds, makes a good
                // reply replace the pages rather than append to them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        healthyServiceAdapter.clearAll();
                        healthyServiceAdapter.notifyDataSetChanged();
                    }
                });
                // data holds a JSON array as a string. Each element is itself a JSON object string
                // carrying newsFront, the image URL, and netUrl, the link.
                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                dataLength = jsonArray.length();
                if(DEBUG) Log.d(TAG, "ad count = " + dataLength);

                // An exception inside the loop stops the parse after the clear and the earlier
                // pages have been posted, and no indicator message is sent.
                for (int i = 0; i < dataLength; i++) {
                    String adJson = jsonArray.getString(i);
                    Log.d("PositionData", adJson);
                    JSONObject ad = new JSONObject(adJson);
                    final String imageUrl = ad.getString("newsFront");
                        if(DEBUG)  Log.d(TAG,"广告imageUrl = " + imageUrl);
                    final String netUrl = ad.getString("netUrl");
                        if(DEBUG)  Log.d(TAG,"链接webView = " + netUrl);
                    // The view is built here, but it is only added to the adapter, and given its
                    // image by Glide, inside the posted runnable on the handler's thread. Passing
                    // the fragment to Glide ties the load to the fragment's lifecycle.
                    final ImageView imageView = new ImageView(getActivity().getApplicationContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_START);
                    imageView.setBackgroundColor(getResources().getColor(R.color.hui));
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            healthyServiceAdapter.add(imageView);
                            Glide.with(HealthyServiceFragment.this).load(imageUrl).into(imageView);
                            healthyServiceAdapter.notifyDataSetChanged();
                        }
                    });

                    // The link is handed over through shared preferences rather than the intent.
                    // commit writes it before the web view activity starts.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editor.putString("webViewnetUrl", netUrl);
                            editor.commit();
                                if(DEBUG) Log.d(TAG, "点击链接= " + netUrl);
                            mStartActivity(AdvertisementWebViewActivity.class);
                        }
                    });
                }
                // Only a reply with code 0 reaches this line, so a failed reply leaves the old
                // indicator in place.
                handler.obtainMessage(MESSAGE_CREATE_POINT).sendToTarget();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过post请求获取广告结果
     */
    private void PostWithResult_HealthyService() {
        try {
            final URL url = new URL(NetUtil.server("https://medical-api.example:8070/TF02/V2/news/healthservicead/list"));
            final String params = new JSONObject().put("numbers", 10).toString();
                if(DEBUG) Log.d(TAG, "params = " + params);
            // Taken here, while attached: the pool thread may start after the fragment is detached.
            final Context context = getActivity().getApplicationContext();
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String result = TF02NetUtil.postRequestWithToken(url,
                            params,
                            null,
                            TF02NetUtil.createDefaultLoginRunnable(context));
                    // Any non-empty reply is cached before its code is checked. An empty reply
                    // leaves the previous cache untouched, while parsing still runs and fails
                    // quietly.
                    if (!TextUtils.isEmpty(result)) {
                        ACache cache = ACache.get(new File(CacheStandard.getHealthServiceAdInfoPath()));
                        cache.put(CacheStandard.getHealthServiceAdInfoTag(), result);
                    }
                    // Runs on the pool thread, so the parser defers adapter changes to handler
                    // posts.
                    JsonResultParser_NewsFront(result, true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Each of the three image buttons opens its own activity; any other view id is ignored.
        switch (v.getId()) {
            case R.id.healthyService_nurseConsult:
                mStartActivity(NursingConsultationActivity.class);
                break;
            case R.id.healthyService_hDoctorConsult:
                mStartActivity(DoctorConsultationActivity.class);
                break;
            case R.id.healthyService_h_Medical:
                mStartActivity(HealthyServiceHomeMedicalActivity.class);
                break;
            default:
                break;
        }

    }

    /**
     * Starts the given activity with a plain intent that carries no extras.
     */
    private void mStartActivity(Class<?> clz) {
        Intent intent = new Intent(getActivity(), clz);
        getActivity().startActivity(intent);
    }
}
