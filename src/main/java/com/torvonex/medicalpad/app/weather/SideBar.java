/*
 * Draws 27 index labels in cells of equal height and turns a touch's y position into a cell index.
 * The cell under the finger is drawn in the primary colour and reported through
 * ISideBarSelectCallBack only when the index changes. Any other action, such as lifting the
 * finger, clears the highlight.
 */
package com.torvonex.medicalpad.app.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torvonex.medicalpad.app.R;

/**
 * A–Z 索引侧边栏: the letters, then "#" (the group User gives names that start with no letter),
 * spread evenly from top to bottom. Touching or sliding over it reports the letter under the
 * finger.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the highlighted cell, or -1 when no finger is on the bar; onDraw colours it, and
     * onTouchEvent compares against it so that each letter is reported once.
     */
    private int selected = -1;
    private ISideBarSelectCallBack callBack;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnStrSelectCallBack(ISideBarSelectCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellHeight = getHeight() / (float) LETTERS.length;
        // Text takes 80% of the cell height or of the width, whichever is smaller, so the letters
        // fit a bar that is narrow or short.
        paint.setTextSize(Math.min(cellHeight * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selected ? getResources().getColor(R.color.colorPrimary) : Color.GRAY);
            // The baseline sits 0.8 of the way down each cell: at a height of 540 px a cell is 20
            // px, so "A" is drawn at y = 16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Y maps linearly to a cell: at a height of 540 px, y = 45 gives 45 / 540 × 27 =
                // 2.25, which is index 2, "C".
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                // A finger slid above or below the bar stays on "A" or "#".
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                if (index != selected) {
                    selected = index;
                    invalidate();
                    if (callBack != null) {
                        callBack.onSelectStr(index, LETTERS[index]);
                    }
                }
                return true;
            default:
                selected = -1;
                invalidate();
                return true;
        }
    }

    public interface ISideBarSelectCallBack {
        void onSelectStr(int index, String selectStr);
    }
}
