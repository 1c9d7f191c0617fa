/*
 * Shows a web page in a SimpleWebView, taking the address from shared preferences rather than from
 * the Intent, with an up arrow that closes the screen.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;
import com.torvonex.medicalpad.app.view.SimpleWebView;

/**
 * Shows the tapped health-service ad. HealthyServiceFragment stores the ad's link in prefs
 * jiangnan "webViewnetUrl" just before it starts this screen.
 */
public class AdvertisementWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SimpleWebView webView = (SimpleWebView) findViewById(R.id.webview);
        // A missing key loads an empty string; the value is read only here, so a later write does
        // not change this instance's page.
        webView.loadUrl(getSharedPreferences("jiangnan", MODE_PRIVATE).getString("webViewnetUrl", ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
