/*
 * Converts between dp and px using the screen density and rounds half up: 10 dp at density 1.5
 * gives (int)(15 + 0.5) = 15 px.
 */
package com.torvonex.medicalpad.app.view;

import android.content.Context;

/**
 * dp 与 px 的转换
 */
public class ScreenUnitConversionUtil {

    public static int dip2px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static int px2dip(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
