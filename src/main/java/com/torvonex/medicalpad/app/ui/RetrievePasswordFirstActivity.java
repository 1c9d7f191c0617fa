/*
 * Hosts a single fragment container for the password-retrieval steps and shows
 * RetrievePasswordFirstFragment on first creation. setFragment records the previous and current
 * fragments, keeps a list of each distinct fragment shown, and replaces the container's content.
 * The back stack is optional, so Back can either return to the prior step or leave the activity.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class RetrievePasswordFirstActivity extends BaseActivity {
    private List<Fragment> fragments = new ArrayList<>();
    private Fragment previousFragment;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_remind_first);

        // On recreation the FragmentManager restores the shown fragment itself, so a new first
        // fragment is created only on a fresh start.
        if (savedInstanceState == null) {
            RetrievePasswordFirstFragment firstFragment = new RetrievePasswordFirstFragment();
            setFragment(firstFragment, "index", false);
        }
    }

    //替换当前显示的Fragment
    public void setFragment(Fragment fragment, String tag, boolean addToBackstack) {
        // The contains check keeps each fragment instance in the list only once, however often it
        // is shown.
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
        }

        previousFragment = currentFragment;
        currentFragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.measure_fragment_container, fragment, tag);
        // Without the back stack, as for the first fragment, Back does not undo this replace.
        if (addToBackstack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
