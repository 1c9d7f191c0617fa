/*
 * Shows a fixed health news page in a SimpleWebView and sets the host's action bar title and up
 * button. The host activity calls onBackPressed through reflection, and that method steps back in
 * web history when it can. Activity results are passed on to the web view.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;
import com.torvonex.medicalpad.app.view.SimpleWebView;

public class NursingConsultationChunYuFragment extends Fragment {
    /**
     * Fixed page address that getRemoteUrl returns and initRes loads.
     */
    private static final String PATH = "https://www.chunyuyisheng.com/health_news/?vendor=foxconn";
    private SimpleWebView webView;
    private static final boolean DEBUG = true;
    private final static String TAG = "NursingConsultationChunYuFragment";

    /**
     * Each call builds a new fragment with an empty arguments bundle.
     */
    public static NursingConsultationChunYuFragment getInstance() {
        NursingConsultationChunYuFragment fragment = new NursingConsultationChunYuFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists and needs the host to be a BaseActivity that has a support
        // action bar.
        initEnv();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor_consultation, container, false);

        // The page load starts here, once the web view has been looked up in the inflated layout.
        initRes(view);

        return view;
    }

    private void initRes(View view) {
        webView = (SimpleWebView) view.findViewById(R.id.doctor_consultation_web_view);
        webView.setSupportFragment(NursingConsultationChunYuFragment.this);

        webView.loadUrl(getRemoteUrl());

    }

    /**
     * title栏
     */
    private void initEnv() {
        // Without this, the fragment's onOptionsItemSelected would not receive the up button.
        setHasOptionsMenu(true);
        BaseActivity context = (BaseActivity) getActivity();
        ActionBar actionBar = context.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("健康资讯");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 网页可以后退时后退并返回 true
     */
    public boolean onBackPressed() {
        Log.d(TAG,"onBackPressed");
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * fragment中返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.onActivityResult(requestCode, resultCode, data);
    }

    private String getRemoteUrl() {
        return PATH;
    }
}
