/*
 * Turns a list of User entries into weather_sidebar_item rows that show each name, and shows an
 * upper-case letter header on the first row of each letter group. getView reuses row views through
 * a ViewHolder kept in the view tag. It decides whether to show the header by asking
 * getPositionForSection for the first index with the same letter, so the grouping holds only when
 * the list is already sorted with equal letters next to each other. The constructor keeps the
 * caller's list reference.
 */
package com.torvonex.medicalpad.app.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;

import java.util.List;

public class SortAdapter extends BaseAdapter {
    private List<User> list = null;
    private Context mContext;

    public SortAdapter(Context mContext, List<User> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        User user = this.list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(this.mContext).inflate(R.layout.weather_sidebar_item, null);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
            // The tag carries the holder so a recycled view skips the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The header appears only on the first row with its letter; for letters A, A, B, rows 0
        // and 2 show it and row 1 sets it GONE so it takes no space.
        if (position == getPositionForSection(this.list.get(position).getFirstLetter())) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(user.getFirstLetter().toUpperCase());
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }
        viewHolder.name.setText(this.list.get(position).getName());
        return view;
    }

    /**
     * A linear scan that returns the first index whose letter matches ignoring case, or -1 if none
     * does; it runs once for each row bound.
     */
    public int getPositionForSection(String letter) {
        for (int i = 0; i < getCount(); i++) {
            if (letter.equalsIgnoreCase(this.list.get(i).getFirstLetter())) {
                return i;
            }
        }
        return -1;
    }

    final static class ViewHolder {
        TextView catalog;
        TextView name;

        ViewHolder() {
        }
    }
}
