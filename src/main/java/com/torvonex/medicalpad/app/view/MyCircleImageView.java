package com.torvonex.medicalpad.app.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Member avatar of the member strip and the member grid: a CircleImageView that knows whether it
 * is the selected member and can zoom in or out.
 */
public class MyCircleImageView extends CircleImageView {
    /**
     * true while this avatar is the selected member
     */
    public boolean isThis;

    public MyCircleImageView(Context context) {
        super(context);
    }

    public MyCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales from fromScale to toScale over duration ms and sets the ring to borderDp dp (0 takes
     * it away).
     */
    public void startAni(float fromScale, float toScale, int duration, int borderDp) {
        setBorderWidth(ScreenUnitConversionUtil.dip2px(getContext(), borderDp));
        setScaleX(fromScale);
        setScaleY(fromScale);
        animate().scaleX(toScale).scaleY(toScale).setDuration(duration).start();
    }
}
