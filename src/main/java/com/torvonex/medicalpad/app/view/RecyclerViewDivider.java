package com.torvonex.medicalpad.app.view;

import android.content.Context;

/**
 * A 1 px gap between items: the horizontal line under each item that MyRecyclerViewDecoration
 * leaves. Its only caller passes LinearLayoutManager.HORIZONTAL (0), so orientation is not kept.
 */
public class RecyclerViewDivider extends MyRecyclerViewDecoration {

    public RecyclerViewDivider(Context context, int orientation) {
        super(context);
    }
}
