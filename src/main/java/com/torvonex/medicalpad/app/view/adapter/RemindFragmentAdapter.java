/*
 * Drives a two-tab ViewPager of reminder pages. Position 0 builds a TodayRemindPageFragment and
 * position 1 builds a HistoryRemindPageFragment. getPageTitle reads the matching tab label.
 */
package com.torvonex.medicalpad.app.view.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.Log;

import com.torvonex.medicalpad.app.ui.HistoryRemindPageFragment;
import com.torvonex.medicalpad.app.ui.TestFragment;
import com.torvonex.medicalpad.app.ui.TodayRemindPageFragment;

public class RemindFragmentAdapter extends FragmentPagerAdapter {
    private String TAG = "RemindFragmentAdapter";
    final int PAGE_COUNT = 2;
    private String tabTitles[] = {"今日提醒", "历史提醒"};
    private Context context;

    public RemindFragmentAdapter(Activity activity) {
        // Uses the activity's framework FragmentManager, which matches the android.app Fragment
        // pages.
        super(activity.getFragmentManager());
        this.context = activity;
    }

    @Override
    public Fragment getItem(int position) {
        Log.i(TAG, "getItem:" + position);
        if (position == 0) {
            return new TodayRemindPageFragment();
        } else if (position == 1) {
            return new HistoryRemindPageFragment();
        } else {
            // Not reached while getCount returns PAGE_COUNT of 2.
            return TestFragment.getInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes tabTitles directly, so position must be below the array's length of 2.
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
