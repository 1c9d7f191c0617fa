/*
 * Makes a ListView measure tall enough to show every row, so the list never scrolls on its own and
 * takes its full content height.
 */
package com.torvonex.medicalpad.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 *
 * 不会滚动的 {@link ListView}
 */
public class UnscrollListView extends ListView {

    public UnscrollListView(Context context){
        super(context);
    }

    public UnscrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnscrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UnscrollListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
        // that fits. With AT_MOST, the ListView measures all its children and reports the sum of
        // their heights instead of a fixed window.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
