package com.torvonex.medicalpad.app.view;

import android.content.Context;

/**
 * The 1 px row gap of MyRecyclerViewDecoration, under the name the health journal uses.
 */
public class DividerDecoration extends MyRecyclerViewDecoration {
    public DividerDecoration(Context context) {
        super(context);
    }
}
