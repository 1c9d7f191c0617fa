/*
 * Measures a TextView as a square whose side is the smaller of the sizes offered by the parent.
 * Only onMeasure differs from TextView.
 */
package com.torvonex.medicalpad.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * 正方形的 {@link TextView}
 */
public class SquareTextView extends TextView {

    public SquareTextView(Context context) {
        super(context);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
//        取宽高中较小的尺寸，以精确模式同时作为宽和高
        int newWidthMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
        int widthMeasureSpec2 = MeasureSpec.getSize(widthMeasureSpec);
//        最小的为正方形
        int min = Math.min(newWidthMeasureSpec, widthMeasureSpec2);
        newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY);
        Log.i("SquareTextView", "min:" + min);
        Log.i("SquareTextView", "newMeasureSpec:" + newWidthMeasureSpec);
        int size = MeasureSpec.getSize(newWidthMeasureSpec);
        Log.i("SquareTextView", "size:" + size);
        // The same EXACTLY spec is passed for both width and height, which forces the square.
        super.onMeasure(newWidthMeasureSpec,newWidthMeasureSpec);

    }
}
