/*
 * Lists drug search results, each row showing the name, a second text line and an OTC icon, and
 * reports taps through its own listener interface. It keeps its own list with set, append and
 * clear methods that skip null input and notify the RecyclerView only when asked. MyViewHolder
 * finds the row's views once, and each bind fills them from the Drug at that position and sets a
 * fresh click listener.
 */
package com.torvonex.medicalpad.app.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.model.Drug;

import java.util.ArrayList;
import java.util.List;

public class FamilyMedicalProfessorSearchResultRecyclerViewAdapter extends RecyclerView.Adapter<FamilyMedicalProfessorSearchResultRecyclerViewAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Drug> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * Enables the debug log line written in the click handler.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "FamilyMedicalProfessorSearchResultRecyclerViewAdapter";

    public FamilyMedicalProfessorSearchResultRecyclerViewAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public FamilyMedicalProfessorSearchResultRecyclerViewAdapter(Context context, List<Drug> items) {
        this(context);
        // Goes through setData, so a null list leaves the adapter empty rather than failing.
        setData(items, false);
    }

    public void setData(List<Drug> items, boolean notifyChanged) {
        if (checkNull(items)) return;
        clearAll(false);
        mList.addAll(items);
        if (notifyChanged) {
            notifyDataSetChanged();
        }
    }

    public void clearAll(boolean notifyChanged) {
        mList.clear();
        if (notifyChanged) {
            notifyDataSetChanged();
        }
    }

    public void addData(List<Drug> items, boolean notifyChanged) {
        if (checkNull(items)) return;
        mList.addAll(items);
        if (notifyChanged) {
            // The range starts at the old size: 4 rows plus 2 new items report positions 4 and 5.
            notifyItemRangeInserted(mList.size() - items.size(), items.size());
        }
    }

    public void addData(Drug item, boolean notifyChanged) {
        if (checkNull(item)) return;
        mList.add(item);
        if (notifyChanged) {
            notifyItemInserted(mList.size() - 1);
        }
    }

    public Drug getItem(int position) {
        return mList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.drug_recommend_result_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Drug drug = mList.get(position);
        holder.name.setText(drug.name);
        // The syz text wins whenever it is non-empty; null or an empty string falls back to the
        // manufacturer.
        if (!TextUtils.isEmpty(drug.syz)) {
            holder.manufacturer.setText(drug.syz);
        } else {
            holder.manufacturer.setText(drug.manufacturer);
        }
        // Only isOtc equal to 1 shows the icon; clearing the drawable otherwise keeps a recycled
        // row from still showing an earlier icon.
        if (drug.isOtc == 1) {
            holder.icon.setImageResource(R.drawable.icon_drug_recommend_otc);
        } else {
            holder.icon.setImageDrawable(null);
        }
        // Set on each bind, replacing the listener left by an earlier bind of this holder.
        holder.rootLayout.setBackgroundResource(R.drawable.base_recycler_view_item_bg);
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    if (DEBUG) Log.d(TAG, "Item callback, position = "+position);
                    // Passes the position captured when this row was bound, together with the root
                    // view.
                    mOnItemClickListener.onItemClick(position, holder.rootLayout);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView manufacturer;
        ImageView icon;
        RelativeLayout rootLayout;
        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.drug_recommend_item_name);
            manufacturer = (TextView) view.findViewById(R.id.drug_recommend_item_fac);
            icon = (ImageView) view.findViewById(R.id.drug_recommend_item_icon);
            // The item layout's root must be a RelativeLayout, or this cast throws
            // ClassCastException.
            rootLayout = (RelativeLayout) view;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private boolean checkNull(Object object) {
        return object == null;
    }
}
