/*
 * Hosts HealthIndicatorsFragment for testing: it sets the toolbar as the action bar, installs a
 * Member with a fixed card id as the global current member, then adds the fragment to its
 * container.
 */
package com.torvonex.medicalpad.app.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Member;

public class TestActivity extends AppCompatActivity {

    private FragmentManager manager;
    private HealthIndicatorsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        //手动把toolbar初始化为actionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Member member=new Member(this);
        member.cardid="000000200001010000";
        // The member is set before the fragment is looked up or created, so the fragment finds a
        // current member in place.
        GlobalObject.getInstance().currentMember=member;
        manager = getFragmentManager();
        fragment = (HealthIndicatorsFragment) manager.findFragmentById(R.id.id_container);
        // findFragmentById returns a fragment the framework restored after recreation, so a new
        // one is only added when none exists, which avoids stacking duplicates.
        if (fragment == null) {
            fragment = HealthIndicatorsFragment.newInstance(new Bundle());
            manager.beginTransaction()
                    .replace(R.id.id_container, fragment)
                    .commit();
        }
    }
}
