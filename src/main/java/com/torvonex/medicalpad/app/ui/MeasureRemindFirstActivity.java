package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MeasureRemindFirstActivity extends BaseActivity {
    
    private Fragment previousFragment;
    private Fragment currentFragment;
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_measure_remind_first);

        // display the first Fragment
        if (savedInstanceState == null) {
            setFragment(new MeasureRemindFirstFragment(), "index", false);
        }
    }

    /**
     * display the given Fragment
     *
     * @param fragment
     *            the fragment
     * @param tag
     *            the tag with which the fragment is added to the container.
     *            Provided to be able to remove specific Fragments.
     * @param addToBackStack
     *            Indicates whether the transaction is added to the back stack or not
     */
    public void setFragment(Fragment fragment, String tag, boolean addToBackStack) {
        // Keeps each instance once, even when the same fragment is shown again.
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
        }

        // Tracks only the last two calls; popping the back stack does not change these fields.
        previousFragment = currentFragment;
        currentFragment = fragment;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.measure_fragment_container, fragment, tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        if (addToBackStack) {
            // Only then do Back and Up return to the replaced fragment; otherwise they leave the
            // activity.
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Log.d(TAG, "getBackStackEntryCount = " + getSupportFragmentManager().getBackStackEntryCount());
            // Up acts like Back: it pops the back stack when it has entries, otherwise it finishes
            // the activity.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
