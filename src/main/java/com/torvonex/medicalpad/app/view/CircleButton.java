/*
 * Draws a grey ring and a filled disc behind the button's text, with the disc in pointerColor.
 * When pressed, the disc is set to the grey button colour. On release it starts at that grey and
 * fades out: an ObjectAnimator drives setPointerAlpha from 255 to 0 over 300 ms, and each step
 * rewrites pointerColor's alpha byte and redraws.
 */
package com.torvonex.medicalpad.app.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;

public class CircleButton extends TextView {
    private Paint paint;
    private int pointerColor;
    private Context mContext;
    /**
     * The grey button colour, read once and used as the pressed fill.
     */
    private int defaultbg;
    private ObjectAnimator fadeAnim;

    public CircleButton(final Context context,
                        final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        paint = new Paint();
        defaultbg = getResources().getColor(R.color.grey_button);
        // The animator finds setPointerAlpha by reflection from this property name, so renaming
        // that method stops the fade.
        fadeAnim = ObjectAnimator.ofInt(
                this, "PointerAlpha", 255, 0);
        fadeAnim.setDuration(300);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        paint.setColor(ContextCompat.getColor(mContext, R.color.grey_button));
        paint.setStyle(Paint.Style.STROKE);//空心.
        paint.setStrokeWidth(3);
        // Both centre coordinates and the radius come from the width alone. A view 101 px wide
        // gets centre (50, 50) and radius 50, so the circle sits at the top of a view taller than
        // it is wide.
        canvas.drawCircle(getWidth() / 2, getWidth() / 2,
                (getWidth() - 1) / 2, paint);
        paint.setStyle(Paint.Style.FILL);//实心.
        paint.setColor(pointerColor);
        // The fill has the same radius as the ring and covers it, so the ring shows through fully
        // only after the fade has made the fill transparent.
        canvas.drawCircle(getWidth() / 2, getWidth() / 2,
                (getWidth() - 1) / 2, paint);

        // The text is drawn after the circles so it stays on top.
        super.onDraw(canvas);
    }

    public void setPointerColor(final int color) {
        pointerColor = color;
        invalidate();
    }

    public void setPointerAlpha(int a) {
        // E.g. pointerColor 0xFF808080 with a = 128 gives 0x80808080.
        int color = pointerColor & 0x00FFFFFF; // strip off the
        // leading 2 hex digits in
        // the color (00 - FF)
        color = color | (a << 24); // add a new
        // leading hex digit for
        // the opacity;
        pointerColor = color;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A fade still running from the last release would lower the pressed colour.
                fadeAnim.cancel();
                setPointerColor(defaultbg);
                break;
            case MotionEvent.ACTION_UP:
                // The fill starts each release at the grey colour with full opacity, so every fade
                // runs the whole 255 to 0 range.
                setPointerColor(defaultbg);
                fadeAnim.start();
                break;
        }
        return super.onTouchEvent(event);
    }

}
