/*
 * Pages a ViewPager through a fixed list of views, adding each to the container when it is
 * instantiated and removing it when destroyed, logging both steps.
 */
package com.torvonex.medicalpad.app.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HomePageAdepter extends PagerAdapter {
    private List<View> list;
    private String TAG = "HomePageAdepter";

    public HomePageAdepter(List<View> list) {
        // Kept by reference; the pager sees changes to this list only after notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.i(TAG, "instantiateItem:" + position);
        // Index 0 puts the page first among the container's children, so it is drawn beneath them.
        container.addView(list.get(position), 0);
        return list.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.i(TAG, "destroyItem:" + position);
        container.removeView(list.get(position));
    }
}
