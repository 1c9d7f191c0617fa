/*
 * Hosts the nursing consultation fragment and lets it handle the back key first. On a fresh start
 * it puts a new fragment into nursing_root and records it in fragments. onBackPressed then asks
 * each recorded fragment through reflection whether it consumed the key, and it falls back to the
 * default behaviour only when none did.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class NursingConsultationActivity extends BaseActivity {
    private NursingConsultationChunYuFragment chunyuH5Fragment;
    private List<Fragment> fragments = new ArrayList<>();
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nursing_consultationg);
        // After recreation the fragment manager restores the fragment by itself, but fragments
        // stays empty, so the back key goes straight to the default handling.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            chunyuH5Fragment = NursingConsultationChunYuFragment.getInstance();
            if (!fragments.contains(chunyuH5Fragment))
                fragments.add(chunyuH5Fragment);
            transaction.replace(R.id.nursing_root, chunyuH5Fragment);
            transaction.commit();
        }
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        boolean canGoBack = false;
        for (Fragment fragment : fragments) {
            try {
                // getDeclaredMethod finds only a no-argument onBackPressed declared on the
                // fragment's own class; any lookup or call failure leaves canGoBack unchanged, and
                // each fragment's answer overwrites the previous one.
                java.lang.reflect.Method onBackPressed = fragment.getClass().getDeclaredMethod("onBackPressed");
                canGoBack  = (boolean) onBackPressed.invoke(fragment);
            } catch (Exception ignore) {
            }
        }

        if (!canGoBack) {
            super.onBackPressed();
        }
    }
}
