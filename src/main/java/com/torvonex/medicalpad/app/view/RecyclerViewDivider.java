package com.torvonex.medicalpad.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 1 px gap between items: a horizontal line under each item for LinearLayoutManager.HORIZONTAL
 * (0), as MyRecyclerViewDecoration leaves, or a vertical line right of each item otherwise.
 */
public class RecyclerViewDivider extends MyRecyclerViewDecoration {
    private int mOrientation;

    public RecyclerViewDivider(Context context, int orientation) {
        super(context);
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            super.getItemOffsets(outRect, view, parent, state);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }
}
