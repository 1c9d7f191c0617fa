/*
 * Draws a scrollable ECG trace over a paper-style grid in a custom View. Samples given to setData
 * are only stored; onSizeChanged and notifyDataChanged turn them into pixel y values in mDatas,
 * and onDraw paints the grid, a scroll indicator bar and the visible slice of the trace. The
 * horizontal offset mLastMoved is shared by drawing, dragging in onTouchEvent, the AutoRunning
 * fling and instance-state saving. It stays between 0 at the start and a negative limit of 75
 * large squares minus the view width. The scroll indicator shows while dragging and fades out
 * afterwards.
 */
package com.torvonex.medicalpad.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class ECGLineChart extends View {
    private static final String TAG = "ECGLineChart";
    private static final String KEY_LAST_MOVED_X_VALUE = "key_last_moved_x_value";
    private static final String KEY_DEFAULT_VALUE = "key_default_value";
    /**
     * Divisor in the sample spacing formula of onSizeChanged; raising it spreads samples further
     * apart.
     */
    private float k = 1.0f;
    private float mScale;
    private Paint mBackGridPaint;
    private Paint mDataPaint;
    private Paint mBottomBarPaint;
    private int mStepX;
    private int mStepY;
    private int mDistanceBackGrid;
    private int mWidth;
    private int mHeight;
    private int mLastX;
    private int mLastY;
    /**
     * Horizontal change in pixels between the last two touch events handled.
     */
    private int mMovedX;

    private List<Float> mDatas;

    /**
     * This value has no alpha byte, so the bar is transparent until a drag gives it full alpha in
     * drawBottomBar.
     */
    private int mBottomBarColor = 0x696969;
    private int mDataLineColor = 0xffff0000;

    /**
     * Input value range that toConvertValue maps onto the full view height.
     */
    private float mMaxValue = 3000;
    private float mMinValue = -3000;

    private int mDataIndexOffSet;
    // 屏幕上可见数据点长
    private int mVisibleDataLength;
    /**
     * Content width, in large squares, that the chart can scroll across; it sets both scroll
     * limits and the indicator size.
     */
    private static final int X_COUNT = 75;
    private static final int BOTTOM_BAR_HEIGHT = 8;
    /**
     * Large squares per 10 mm; the small grid step is RANGE * 10 mm / 5.
     */
    private static final int RANGE = 1;

    private VelocityTracker mVelocityTracker;

    /**
     * Release speed in px/s above which a fling starts; a fling stops once its speed falls under
     * TO_STOP_FLING_VALUE.
     */
    private static final int TO_FLING_VALUE = 600;
    private static final int TO_STOP_FLING_VALUE = 20;
    private AutoRunning mFlingRunnable;

    private boolean mIsFling = false;
    private boolean mIsSliding = false;
    private boolean mIsFirstDraw = true;
    private float mDistance;
    /**
     * Horizontal scroll offset in pixels: 0 shows the first sample at the left edge, and more
     * negative values show later samples.
     */
    private int mLastMoved;
    private int mSamplerate = 250;// 采样率
    private ValueAnimator animator;

    /**
     * Scroll position as a fraction of the leftmost limit, saved with instance state and applied
     * in onSizeChanged.
     */
    private float mXMovedRate;

    private static final int UN_EXACTLY_WIDTH = 3;   // 宽度未指定时默认占用的大格数
    private static final int UN_EXACTLY_HEIGHT = 6;   // 高度不是精确值时默认占用的大格数

    public ECGLineChart(Context context) {
        this(context, null);
    }

    public ECGLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ECGLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPadding(0, 0, 0, 0);

        mStepX = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, getResources().getDisplayMetrics()) + 0.5f);
        mStepY = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, getResources().getDisplayMetrics()) + 0.5f);

        mDatas = new ArrayList<>();

        // The small step is rounded to whole pixels and the large step is rebuilt as five of them,
        // so every large line lands exactly on a small line. For example, if 10 mm is 63 px, the
        // small step becomes 13 px and the large step 65 px.
        mDistanceBackGrid = (int) (RANGE * mStepX / 5.0f + 0.5f);
        mStepX = 5 * mDistanceBackGrid;
        mStepY = 5 * mDistanceBackGrid;

        mBackGridPaint = new Paint();
        mBackGridPaint.setAntiAlias(true);
        mBackGridPaint.setDither(true);

        mBottomBarPaint = new Paint();
        mBottomBarPaint.setAntiAlias(true);
        mBottomBarPaint.setDither(true);
        mBottomBarPaint.setStrokeWidth(BOTTOM_BAR_HEIGHT);
        mBottomBarPaint.setStrokeCap(Paint.Cap.ROUND);// 半圆形线头
        mBottomBarPaint.setColor(mBottomBarColor);

        mDataPaint = new Paint();
        mDataPaint.setAntiAlias(true);
        mDataPaint.setDither(true);
        mDataPaint.setStrokeWidth(1);
        mDataPaint.setStyle(Paint.Style.STROKE);
        mDataPaint.setColor(mDataLineColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height the view asks for six large squares, and for three in width when
        // the width is unspecified; both sizes then get 2 extra pixels, which the scroll limits
        // subtract again.
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = mStepY * UN_EXACTLY_HEIGHT;
        }
        heightSize += 2;

        if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = mStepX * UN_EXACTLY_WIDTH;
        }
        widthSize += 2;

        // Both sizes are forced to EXACTLY, so an AT_MOST width keeps the parent's full size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // 相邻数据点之间的像素间距
        mDistance = (float) (mStepX / (mSamplerate * (0.4 / k) - 1));
        Log.d(TAG, "mDistance = " + mDistance);

        mVisibleDataLength = (int) (mWidth / mDistance + 0.5f);
        // Leftmost scroll limit, one pixel past the bound checked when dragging. Scaling it by the
        // restored fraction reopens a saved position, and the default fraction of 0 starts the
        // chart at offset 0; the compound assignment truncates the float product to int.
        mLastMoved = -mStepX * X_COUNT + mWidth - 2 - 1;
        mLastMoved *= mXMovedRate;

        // Pixels per input unit; with the default range of 6000 units, a 390 px high view gives
        // 0.065 px per unit.
        mScale = mHeight * 1.0f / (mMaxValue - mMinValue);
        Log.d(TAG, "mScale" + mScale);

        // Samples can only be converted to pixels once the height is known. Those converted for an
        // earlier size are dropped first.
        mDatas.clear();
        toSetData();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackGrid(canvas);
        drawBottomBar(canvas);
        drawData(canvas);
    }

    private void drawData(Canvas canvas) {
        if (null == mDatas) {
            return;
        }
        if (mDatas.size() <= 0) {
            return;
        }
        // Index of the first visible sample, rounded from the offset; an offset of -130 px with
        // 0.657 px spacing starts at sample 198.
        mDataIndexOffSet = (int) (-mLastMoved / mDistance + 0.5f);// 该点在数据集合的index
        Path dataPath = new Path();
        // Samples are drawn from x = 0 in mDistance steps and stop at the view width or at the end
        // of the data; the y values are already pixels.
        for (int index = 0; index < mVisibleDataLength; index++) {
            if (mDataIndexOffSet + index > mDatas.size() - 1) {// 该点超出数据集合，跳出
                break;
            }
            if (0 == index) {
                dataPath.moveTo(0, mDatas.get(mDataIndexOffSet + index));
            }
            dataPath.lineTo(index * mDistance, mDatas.get(mDataIndexOffSet + index));
        }
        Log.d(TAG, "drawData");
        canvas.drawPath(dataPath, mDataPaint);
    }

    private void drawBottomBar(Canvas canvas) {
        Log.d(TAG, "drawBottomBar mIsSliding = " + mIsSliding);
        // While dragging, the stored colour itself gets full alpha, and the fade-out animator
        // later starts from this colour.
        if (mIsSliding) {
            mBottomBarColor = inflateAlphaToColor(255, mBottomBarColor);
            mBottomBarPaint.setColor(mBottomBarColor);
        }
        // The bar is skipped on the first frame only.
        if (!mIsFirstDraw) {

            // Bar length is the visible share of the 75-square content scaled to the view width,
            // and its start is the scroll offset scaled the same way. For a 197 px view with 65 px
            // squares the content is 4875 px, and the bar is 197 * 197 / 4875 ≈ 8 px long.
            int barSize = (int) (mWidth * mWidth * 1.0f / (mStepX * X_COUNT) + 0.5f);
            int bottomBarStart = (int) (mWidth * 1.0f / (mStepX * X_COUNT) * -mLastMoved + 0.5f);
            Log.d(TAG, "bottomBarStart = " + bottomBarStart);
            // Drawn along the centre of the 8 px stroke so the bar sits on the bottom edge.
            canvas.drawLine(bottomBarStart, mHeight - BOTTOM_BAR_HEIGHT / 2, bottomBarStart + barSize, mHeight - BOTTOM_BAR_HEIGHT / 2, mBottomBarPaint);
        }
        mIsFirstDraw = false;
    }

    private void drawBackGrid(Canvas canvas) {
        mBackGridPaint.setStrokeWidth(1);
        // Every pixel column is tested. Shifting by mLastMoved makes the vertical lines scroll
        // with the trace, and since the offset is never positive the remainder is never negative;
        // lines on multiples of the large step are dark and the others light grey.
        for (int vx = 0; vx <= mWidth; vx++) {
            if ((vx - mLastMoved) % mStepX == 0) {
                mBackGridPaint.setColor(0xff000000);
            } else {
                mBackGridPaint.setColor(0xffbbbbbb);
            }
            if ((vx - mLastMoved) % mDistanceBackGrid == 0)
                canvas.drawLine(vx, 0, vx, mHeight, mBackGridPaint);
        }
        // Horizontal lines do not scroll: one is drawn every small step from the top, and every
        // fifth one is dark.
        for (int hy = 0; hy <= mHeight; hy++) {
            if (hy % (mDistanceBackGrid * 5) == 0) {
                mBackGridPaint.setColor(0xff000000);
            } else {
                mBackGridPaint.setColor(0xffbbbbbb);
            }
            if (hy % mDistanceBackGrid == 0)
                canvas.drawLine(0, hy, mWidth, hy, mBackGridPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stores the touch point; a touch during a fling only stops the fling and consumes
                // the event.
                mLastX = (int) (event.getX() + 0.5f);
                mLastY = (int) (event.getY() + 0.5f);
                Log.d(TAG, "mLastX_1 = " + mLastX);
                if (mIsFling) {
                    removeCallbacks(mFlingRunnable);
                    mIsFling = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mMovedX = (int) (event.getX() + 0.5f) - mLastX;
                Log.d(TAG, "mMovedX = " + mMovedX);
                int moveY = (int) (event.getY() - mLastY + 0.5f);

                // A mostly horizontal drag, more than three times the vertical move, stops the
                // parent from taking over the gesture.
                if (Math.abs(mMovedX) > (Math.abs(moveY) * 3) && this.getParent() != null) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                mIsSliding = true;
                mLastMoved = mLastMoved + mMovedX;
                Log.d(TAG, "mLastMoved = " + mLastMoved);
                // Past the right end, where the offset turns positive, the step is undone and the
                // offset pinned to 0. The early return leaves mLastX unchanged, so the next delta
                // is measured from the last accepted point.
                if (mMovedX > 0) {// 向右滑动
                    if (-mLastMoved < 0) {
                        mLastMoved = mLastMoved - mMovedX;
                        if (mLastMoved <= 0) {
                            mLastMoved = 0;
                        }

                        invalidate();
                        Log.d(TAG, "mLastMoved = " + mLastMoved);
                        return true;
                    }
                } else if (mMovedX < 0) {// 向左滑动
                    // Past the left limit the offset is pinned one pixel beyond it, the same value
                    // onSizeChanged uses; this branch also returns without moving mLastX.
                    if (-mLastMoved > mStepX * X_COUNT - mWidth + 2) {
                        mLastMoved = mLastMoved - mMovedX;
                        if (mLastMoved >= -mStepX * X_COUNT + mWidth - 2) {
                            mLastMoved = -mStepX * X_COUNT + mWidth - 2 - 1;
                        }

                        invalidate();
                        Log.d(TAG, "mLastMoved = " + mLastMoved);
                        return true;
                    }
                }
                invalidate();
                // Baseline for the next ACTION_MOVE delta.
                mLastX = (int) event.getX();
                mLastY = (int) event.getY();
                Log.d(TAG, "mLastX = " + mLastX);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG, "ACTION_UP");
                // Velocity is in px/s; the tracker is recycled here and obtained again on the next
                // touch.
                mVelocityTracker.computeCurrentVelocity(1000);
                float xVelocity = mVelocityTracker.getXVelocity();
                Log.d(TAG, "xVelocity = " + xVelocity);
                mVelocityTracker.clear();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                Log.d(TAG, "mIsFling = " + mIsFling);
                // A fast release starts a fling unless one is already running; a slow release ends
                // the drag and fades the indicator.
                if (Math.abs(xVelocity) > TO_FLING_VALUE && !mIsFling) {
                    Log.d(TAG, "to execute autoRunning");
                    mFlingRunnable = new AutoRunning(xVelocity);
                    post(mFlingRunnable);
                    return true;
                } else if (!mIsFling) {
                    mIsSliding = false;
                    Log.d(TAG, "stop scrolling");
                    setBottomBarInvisible();
                }
                break;
        }
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Stores the offset as a fraction of the leftmost limit so it can be restored for a
        // different width; for example, -2339 of a -4678 limit saves 0.5.
        mXMovedRate = Math.abs(mLastMoved * 1.0f / (-mStepX * X_COUNT + mWidth - 2 - 1));
        Log.d(TAG, "onSaveInstanceState = " + mXMovedRate);
        bundle.putFloat(KEY_LAST_MOVED_X_VALUE, mXMovedRate);
        bundle.putParcelable(KEY_DEFAULT_VALUE, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Only the fraction is read here; it takes effect when onSizeChanged next runs.
            mXMovedRate = bundle.getFloat(KEY_LAST_MOVED_X_VALUE);
            Log.d(TAG, "onRestoreInstanceState = " + mXMovedRate);
            super.onRestoreInstanceState(bundle.getParcelable(KEY_DEFAULT_VALUE));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    private void setBottomBarInvisible() {
        // A running fade is cancelled first, so two animators never set the bar alpha at once.
        if (null != animator) {
            animator.cancel();
            animator = null;
        }
        // Fades alpha from 255 to 0 linearly over 250 ms and repaints each frame; only the paint
        // changes, not mBottomBarColor.
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                int alpha = (int) (v * 255);
                inflateAlphaToColor(alpha, mBottomBarColor);
                mBottomBarPaint.setColor(inflateAlphaToColor(alpha, mBottomBarColor));
                ECGLineChart.this.invalidate();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(250);
        animator.start();
    }

    /**
     * Fling step posted every 30 ms: it moves the offset by a thirtieth of the speed, clamps it to
     * either scroll limit, and divides the speed by 1.0666. Starting at 600 px/s it takes about 53
     * steps, roughly 1.6 s, to fall under 20 px/s. The next run then clears the flags, fades the
     * bar and stops posting.
     */
    private class AutoRunning implements Runnable {
        private float xVelocity;

        public AutoRunning(float xVelocity) {
            this.xVelocity = xVelocity;
            Log.d(TAG, "xVelocity in runnable = " + xVelocity);
        }

        @Override
        public void run() {
            if (Math.abs(xVelocity) < TO_STOP_FLING_VALUE) {
                mIsFling = false;
                mIsSliding = false;
                Log.d(TAG, "stop fling");
                setBottomBarInvisible();
                return;
            }
            mIsFling = true;
            Log.d(TAG, "mIsFling in runnable = " + mIsFling);
            // The compound assignment truncates the float step to int.
            mLastMoved += xVelocity / 30;
            // Reaching either end sets the speed to zero, so the following run ends the fling.
            if (mLastMoved > 0) {
                mLastMoved = mLastMoved - mMovedX;
                mLastMoved = 0;
                xVelocity = 0;
            }
            if (mLastMoved < -mStepX * X_COUNT + mWidth - 2) {
                mLastMoved = mLastMoved - mMovedX;
                mLastMoved = -mStepX * X_COUNT + mWidth - 2 - 1;
                xVelocity = 0;
            }
            xVelocity = xVelocity / 1.0666f;
            postDelayed(this, 30);
            invalidate();
        }
    }

    /**
     * Accepts "#RRGGBB" or "#AARRGGBB", clamps alpha to 0..255 and replaces any alpha in the
     * string; any other input throws IllegalArgumentException.
     */
    private int inflateAlphaToColor(int alpha, String color) {
        if (!color.startsWith("#")) {
            throw new IllegalArgumentException(color + "不是颜色字符串");
        } else if (color.length() != 7 && color.length() != 9) {
            throw new IllegalArgumentException("请输入RGB或者ARGB格式的颜色字符串");
        } else {
            if (alpha < 0) {
                alpha = 0;
            }

            if (alpha > 255) {
                alpha = 255;
            }
            String alphaStr = String.format("%02x", alpha);
            int R = 0;
            int G = 0;
            int B = 0;

            if (color.length() == 9) {
                R = Integer.parseInt(color.substring(3, 5), 16);
                G = Integer.parseInt(color.substring(5, 7), 16);
                B = Integer.parseInt(color.substring(7, 9), 16);
            }
            if (color.length() == 7) {
                R = Integer.parseInt(color.substring(1, 3), 16);
                G = Integer.parseInt(color.substring(3, 5), 16);
                B = Integer.parseInt(color.substring(5, 7), 16);
            }
            color = String.format("%08x", Color.argb(alpha, R, G, B));
            Log.d(TAG, "color = " + color);
            return Color.argb(alpha, R, G, B);
        }
    }

    /**
     * Keeps the RGB of srcColor and replaces its alpha byte with the given value.
     */
    private int inflateAlphaToColor(int alpha, int srcColor) {
        int red = Color.red(srcColor);
        int green = Color.green(srcColor);
        int blue = Color.blue(srcColor);
        srcColor = Color.argb(alpha, red, green, blue);
        String color = String.format("%08x", srcColor);
        Log.d(TAG, "color = " + color);
        return srcColor;
    }

    private float[] originalData;

    /**
     * Only stores the array; it becomes pixels on the next size change or notifyDataChanged, so a
     * call made after layout needs notifyDataChanged before it shows.
     */
    public void setData(float[] data) {
        this.originalData = data;
    }

    /**
     * 输入数据作为折线图绘制
     *
     * @param datas
     */
    public void setData(List<Float> datas) {
        // A null list stores null, which leaves the chart empty; a null element would throw on
        // unboxing.
        this.setData(listToArray(datas));
    }

    /**
     * Maps mMinValue to the bottom edge and mMaxValue to the top; with the default range, 0 falls
     * at mid-height.
     */
    private float toConvertValue(float v) {
        return mHeight - mScale * (v - mMinValue);
    }

    /**
     * Appends to mDatas without clearing it, so callers clear it first.
     */
    private void toSetData() {
        if (null == originalData) {
            return;
        }
        if (originalData.length <= 0) {
            return;
        }
        for (float value : originalData) {
            value = toConvertValue(value);
            mDatas.add(value);
        }
    }

    private float[] listToArray(List<Float> datas) {
        if (null == datas) {
            return null;
        }
        float[] array = new float[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
            array[i] = datas.get(i);
        }
        return array;
    }

    /**
     * 刷新数据
     */
    public void notifyDataChanged() {
        // Resets the scroll to the start and discards any saved fraction before rebuilding the
        // pixel values.
        mDatas.clear();
        mLastMoved = 0;
        mXMovedRate = 0f;// 保存的移动比例
        toSetData();
        invalidate();
    }

    public void setmSamplerate(int mSamplerate) {
        this.mSamplerate = mSamplerate;
    }
}
