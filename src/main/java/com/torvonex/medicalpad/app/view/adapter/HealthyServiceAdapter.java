/*
 * Pages a ViewPager through a list of ready-made views, adding the view for a position to the
 * container when the page is created and removing it when the page is destroyed.
 */
package com.torvonex.medicalpad.app.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HealthyServiceAdapter extends PagerAdapter {

    private List<View> mHealthyServiceList = new ArrayList<View>();
    public HealthyServiceAdapter(List<View> healthyList){
        mHealthyServiceList.addAll(healthyList);
    }

    public void clearAll() {
        // Neither this nor add notifies the pager, so callers must call notifyDataSetChanged after
        // changing the list.
        mHealthyServiceList.clear();
    }

    public void add(View view) {
        mHealthyServiceList.add(view);
    }

    @Override
    public int getCount() {
        return mHealthyServiceList.size();
    }

    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE makes the pager drop and re-create every page on each
        // notifyDataSetChanged, so a changed list is shown in full.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mHealthyServiceList.get(position));
        return mHealthyServiceList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
