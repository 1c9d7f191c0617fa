/*
 * Adds a 1 px gap below every RecyclerView item and none on the other sides; the offsets do not
 * use the stored context.
 */
package com.torvonex.medicalpad.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MyRecyclerViewDecoration extends RecyclerView.ItemDecoration {

    private  Context mContext;
    public MyRecyclerViewDecoration(Context context){
        this.mContext = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 1);
    }
}
