/*
 * A toggle view that keeps one boolean and paints it on each draw: a pill track coloured by state
 * and a white thumb at the matching end. performClick flips the state before super.performClick,
 * so a click listener already sees the new value; setOpened changes it without a click.
 */
package com.torvonex.medicalpad.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torvonex.medicalpad.app.R;

/**
 * 开关: a rounded track with a round thumb, right and in colorPrimary when opened, left and grey
 * when closed. A tap flips it before the click listener runs.
 */
public class MySwitch extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setOpened(!opened);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With wrap_content, resolveSize gives 50 x 30 dp, but an exact or smaller size from the
        // parent wins.
        setMeasuredDimension(resolveSize(ScreenUnitConversionUtil.dip2px(getContext(), 50), widthMeasureSpec),
                resolveSize(ScreenUnitConversionUtil.dip2px(getContext(), 30), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), radius = h / 2f;
        track.set(0, 0, getWidth(), h);
        paint.setColor(getResources().getColor(opened ? R.color.colorPrimary : R.color.grey_button));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(getResources().getColor(R.color.white));
        // With the radius at half the height, the thumb centre sits one radius from either end; a
        // 150 x 90 view puts it at x 45 or 105. The 2 px smaller radius leaves a thin rim of track
        // around the thumb.
        float cx = opened ? getWidth() - radius : radius;
        canvas.drawCircle(cx, radius, radius - 2, paint);
    }
}
