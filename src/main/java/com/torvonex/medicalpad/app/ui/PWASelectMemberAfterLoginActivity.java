/*
 * Hosts the post-login member pages in one container, starting with the member grid, and swaps
 * pages with setFragment or addFragment, which both shift currentFragment into previousFragment
 * before recording the new page. Whenever a back action pops the stack, currentFragment is re-read
 * from the container so it matches what is shown. The back key first offers the press to the shown
 * fragment's own onBackPressed.
 */
package com.torvonex.medicalpad.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.ui.base.BaseActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PWASelectMemberAfterLoginActivity extends BaseActivity {

	private Fragment previousFragment;
	private Fragment currentFragment;
	/**
	 * Every fragment ever passed to setFragment or addFragment, kept free of duplicates by equals;
	 * entries are never removed.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthyservice_home_medical);
		setTitle("选择成员");
		// Only a fresh start adds the first page, and without a back-stack entry, so back on it
		// falls through to the default and closes the activity.
		if (savedInstanceState == null) {
			setFragment(
					new PWASelectMemberAfterLoginSelectMemberFragment(),
					"index", false);
		} else {
			// Recreated: the fragment manager has put the shown page back.
			currentFragment = getSupportFragmentManager().findFragmentById(R.id.frament_container);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		switch (mi.getItemId()) {
		case android.R.id.home:
			Log.d(TAG, "getBackStackEntryCount = "
					+ getSupportFragmentManager().getBackStackEntryCount());
			// The up button pops straight through the base implementation and skips the fragment
			// hook in onBackPressed.
			super.onBackPressed();
			currentFragment = getSupportFragmentManager().findFragmentById(R.id.frament_container);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(mi);
	}

	public void setFragment(Fragment fragment, String fragmentName, boolean addToStack) {
		if (!fragments.contains(fragment)) {
			fragments.add(fragment);
		}

		previousFragment = currentFragment;
		currentFragment = fragment;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.frament_container, fragment, fragmentName);
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		// With addToStack true, back reverses this replace and brings the old page back; the
		// member grid pushes the PIN page this way.
		if (addToStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	public void addFragment(Fragment fragment, String fragmentsName) {
		if (!fragments.contains(fragment)) {
			fragments.add(fragment);
		}

		previousFragment = currentFragment;
		currentFragment = fragment;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.frament_container, currentFragment, fragmentsName);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.show(currentFragment);
		// The old fragment is hidden and removed in the same transaction as the add, so only the
		// new page stays in the container.
		ft.hide(previousFragment);
		ft.remove(previousFragment);
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		boolean isHandled = false;
		if (currentFragment != null) {
			// Give the current fragment a chance to consume back via its own onBackPressed()
			try {
				Method backPressedMethod = currentFragment.getClass()
						.getDeclaredMethod("onBackPressed");
				// Any failure, such as no declared method, a needed argument or a non-Boolean
				// result, lands in the catch and counts as not handled.
				isHandled = (Boolean) backPressedMethod
						.invoke(currentFragment);
			} catch (Exception e) {
				isHandled = false;
			}
		}

		if (!isHandled) {
			super.onBackPressed();
			currentFragment = getSupportFragmentManager().findFragmentById(R.id.frament_container);
		}
	}

	@Override
  public void onWindowFocusChanged(boolean hasFocus) {
	  super.onWindowFocusChanged(hasFocus);
  }
	 
}
