/*
 * Hosts the password-setting fragments in R.id.frament_container, starting with
 * PWCSettingPassWordMainFragment, and lets fragments swap each other in through setFragment or
 * addFragment. currentFragment tracks what is shown so that onBackPressed can first offer the back
 * key to that fragment through reflection. When the fragment does not take it, the default back
 * handling pops the back stack or finishes the activity, and currentFragment is read again from
 * the container.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PWCSettingPassWordActivity extends BaseActivity {

    private List<Fragment> fragments = new ArrayList<>();
    private Fragment currentFragment;
    private Fragment previousFragment;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthyservice_home_medical);
        setTitle("设置密码");
        // A recreated activity gets its fragment back from the FragmentManager, so adding one
        // again would duplicate it. currentFragment is then taken from there.
        if (savedInstanceState == null) {
            setFragment(new PWCSettingPassWordMainFragment(), "index", false);
        } else {
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.frament_container);
        }
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow calls the base back handling directly, so unlike the back key it never
        // consults the current fragment's own onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            Log.d(TAG, "getBackStackEntryCount = " + getSupportFragmentManager().getBackStackEntryCount());
            super.onBackPressed();
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.frament_container);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Replaces whatever is in the container. With addToBackStack true, back undoes the replacement
     * and brings the earlier fragment back.
     */
    public void setFragment(Fragment fragment, String tag, boolean addToBackStack) {
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
        }
        // These fields are set before commit, which runs asynchronously, so they describe the
        // intended state rather than what is already on screen.
        previousFragment = currentFragment;
        currentFragment = fragment;

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.frament_container, fragment, tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public void addFragment(Fragment fragment, String tag) {
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
        }
        previousFragment = currentFragment;
        currentFragment = fragment;

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Adds the new fragment, then hides and removes the previous one in the same transaction.
        // Nothing goes on the back stack, so back cannot return to the removed fragment.
        transaction.add(R.id.frament_container, fragment, tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.show(currentFragment);
        transaction.hide(previousFragment);
        transaction.remove(previousFragment);
        transaction.commit();

    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // Let the current fragment handle back first if it declares onBackPressed()
        if (null != currentFragment) {
            try {
                // getDeclaredMethod finds only a no-argument onBackPressed declared in the
                // fragment's own class, not one it inherits. Its result must be a boolean for the
                // cast to succeed.
                Method method = currentFragment.getClass().getDeclaredMethod("onBackPressed");
                handled = (boolean) method.invoke(currentFragment);
            } catch (Exception e) {
                handled = false;
            }
        }
        if (!handled) {
            super.onBackPressed();
            // After the default handling the container may hold a popped-back fragment, so
            // currentFragment is read again instead of being left on the old one.
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.frament_container);
        }
    }

}
