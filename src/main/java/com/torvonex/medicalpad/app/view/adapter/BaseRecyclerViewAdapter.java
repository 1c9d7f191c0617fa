/*
 * Supplies a generic RecyclerView adapter that keeps its rows in one list of type T and leaves the
 * row layout and binding to subclasses. Subclasses return a layout id and implement
 * onBindViewHolder; this class inflates that layout, sets the shared item background and wires
 * click and long-click callbacks. The mutators replace, append or clear the list and notify the
 * RecyclerView only when asked, so a caller passing false must notify before the list is drawn
 * again. Listeners must be set before rows are created, because they are attached only in
 * onCreateViewHolder.
 */
package com.torvonex.medicalpad.app.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.BaseRecyclerViewHolder> {

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    /**
     * Owned by the adapter: constructors and setters add the caller's elements here, so later
     * changes to the caller's list do not reach the rows.
     */
    protected final List<T> mItems = new ArrayList<>();

    /**
     * Called once per new holder with the type from getItemViewType.
     */
    protected abstract int getItemLayoutId(int viewType);

    public BaseRecyclerViewAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public BaseRecyclerViewAdapter(Context context, List<T> items) {
        this(context);
        if (items != null) {
            mItems.addAll(items);
        }
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the rows are replaced. Clearing
     * passes false so there is at most one full refresh.
     */
    public void setData(List<T> items, boolean notifyChanged) {
        if (checkNull(items)) return;
        clearAll(false);
        mItems.addAll(items);
        if (notifyChanged) {
            notifyDataSetChanged();
        }
    }

    public void clearAll(boolean notifyChanged) {
        mItems.clear();
        if (notifyChanged) {
            notifyDataSetChanged();
        }
    }

    /**
     * Appends after the current rows, and the reported range starts at the old size: with 5 rows
     * and 3 new items the size becomes 8 and positions 5 to 7 are inserted.
     */
    public void addData(List<T> items, boolean notifyChanged) {
        if (checkNull(items)) return;
        mItems.addAll(items);
        if (notifyChanged) {
            notifyItemRangeInserted(mItems.size() - items.size(), items.size());
        }
    }

    public void addData(T item, boolean notifyChanged) {
        if (checkNull(item)) return;
        mItems.add(item);
        if (notifyChanged) {
            notifyItemInserted(mItems.size() - 1);
        }
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseRecyclerViewHolder viewHolder = new BaseRecyclerViewHolder(mContext, mInflater.inflate(getItemLayoutId(viewType), parent, false));
        viewHolder.itemView.setBackgroundResource(R.drawable.base_recycler_view_item_bg);
        // The listener field is read only here, so a listener set after holders exist reaches only
        // holders created later.
        if (mClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than at creation, so a recycled
                    // holder reports the row it currently shows.
                    mClickListener.onItemClick(viewHolder.itemView, viewHolder.getLayoutPosition());
                }
            });
        }
        if (mLongClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mLongClickListener.onItemLongClick(viewHolder.itemView, viewHolder.getLayoutPosition());
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
        return viewHolder;
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public final void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Caches child views by resource id so that repeated binds of the same holder skip the view
     * tree search.
     */
    static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

        private Context mContext;
        private SparseArray<View> mViews;

        public BaseRecyclerViewHolder(Context context, View itemView) {
            super(itemView);
            init(context);
        }

        public View getItemView() {
            return itemView;
        }

        public View getView(int resId) {
            return findViewById(resId);
        }

        @SuppressWarnings("unchecked")
        private <T extends View> T findViewById(int resId) {
            // The first lookup walks the item view and later ones hit the cache; an id that is not
            // found is stored as null and so is searched again on the next call.
            View v = mViews.get(resId);
            if (v == null) {
                v = itemView.findViewById(resId);
                mViews.put(resId, v);
            }
            // Unchecked here; the typed getters below cast again and throw ClassCastException if
            // the view has a different type.
            return (T) v;
        }

        private void init(Context context) {
            mContext = context;
            mViews = new SparseArray<>();
        }

        /**
         * 获取TextView
         *
         * @param resId 资源id
         * @return TextView对象
         */
        public TextView getTextView(int resId) {
            return (TextView) getView(resId);
        }

        /**
         * 获取Button
         *
         * @param resId 资源id
         * @return Button对象
         */
        public Button getButton(int resId) {
            return (Button) getView(resId);
        }

        /**
         * 获取ImageView
         *
         * @param resId 资源id
         * @return ImageView对象
         */
        public ImageView getImageView(int resId) {
            return (ImageView) getView(resId);
        }

        public ImageButton getImageButton(int resId) {
            return (ImageButton) getView(resId);
        }

        public EditText getEditText(int resId) {
            return (EditText) getView(resId);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private boolean checkNull(Object object) {
        return object == null;
    }

}
