/*
 * Animates five small dots along a curve across the middle of the view and gives them random new
 * colors every few cycles. Sizes come from onMeasure. The first onSizeChanged then starts a
 * background thread that prepares a Looper and runs a ValueAnimator on it. Each animator update
 * recomputes the dot positions and calls postInvalidate, so onDraw repaints on the UI thread.
 * onDetachedFromWindow quits that Looper, and onAttachedToWindow starts a fresh thread once the
 * first one has been started.
 */
package com.torvonex.medicalpad.app.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class MyLoadingView extends View {
    private String TAG = "MyLoadingView";
    private float centerX,centerY;
    private float biggerRadius,smallRadius;
    /**
     * One paint per dot, indexed like x and y.
     */
    private Paint[] paints = new Paint[5];
    private float[] y = new float[5];
    private float[] x = new float[5];
    private int[] colors = {Color.parseColor("#5599ff"),Color.parseColor("#ff77DD"),Color.LTGRAY, Color.parseColor("#FF44AA"), Color.parseColor("#ffff77")};
    /**
     * Horizontal gap between neighbouring dot centres, from calculateX(1).
     */
    private float distanceX;
    /**
     * Current animated value, running between 0 and a third of biggerRadius.
     */
    private float offsetX;
    /**
     * 1 moves the rightmost dot (x[3]) and 0 moves the leftmost (x[4]); switched in
     * onAnimationRepeat.
     */
    private int on_off = 1;
    /**
     * Repeats counted since the last reset; onAnimationRepeat acts when it reaches 2 and 4.
     */
    private int cycleCount = 0;
    private Thread thread;
    /**
     * The animator thread's Looper, quit when the view leaves its window.
     */
    private volatile Looper looper;
    private  ValueAnimator valueAnimator;
    public MyLoadingView(Context context) {
        super(context);
        init();
    }

    public MyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The size is taken as given, whatever the mode. Example 400 x 300: centre (200, 150),
        // biggerRadius 150, smallRadius 7.5.
        centerX = width / 2;
        centerY = height / 2;
        biggerRadius = Math.min(centerY, centerX);
        smallRadius = biggerRadius / 20;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.i(TAG,"onSizeChanged");
        // Needs smallRadius and biggerRadius from onMeasure, and the animator started next uses
        // biggerRadius, so both wait until the size is known.
        distanceX = calculateX(1);
        // 动画线程只能启动一次
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 5; ++i) {
            canvas.drawCircle(x[i],y[i], smallRadius,paints[i]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.i(TAG,"onDetachedFromWindow");
        // Ends the animator thread, so it and this view are not kept running off screen.
        if (looper != null) {
            looper.quit();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        Log.i(TAG,"onAttachedToWindow");
        // Attached again after a detach ended the animator thread: a new thread animates again.
        if (thread.getState() != Thread.State.NEW) {
            thread = new Thread(runnable);
            thread.start();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        Log.i(TAG,"onWindowVisibilityChanged");
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     *计算两个小圆中心点的x坐标的间距
     */
    private float calculateX(int n) {
        // Example with biggerRadius 150 and smallRadius 7.5: sqrt(15² − (112.5/150)²) = sqrt(225 −
        // 0.5625) ≈ 14.98, just under one dot diameter, so neighbouring dots nearly touch.
        return (float) (n*Math.sqrt(Math.pow(smallRadius*2,2)-Math.pow(Math.pow(smallRadius,2)*2/biggerRadius,2)));
    }

    /**
     *计算圆上给定x坐标处的点的y值
     */
    private float calculateY(float x) {

        // The result is used directly as a canvas y. With r as half the width, the middle dot gets
        // y = r, and dots farther from centerX get smaller y, so they sit higher.
        return  (float) Math.sqrt(Math.pow(getWidth() / 2, 2) - Math.pow(x - centerX, 2));
    }

    private int getrandomNum(){
        // Index 0 to 4 into colors, so dots may share a color.
        return (int)(Math.random()*5);
    }

    private void init() {
        Log.i(TAG,"init");
        for(int i=0; i<paints.length; ++i){
            paints[i] = new Paint();
            paints[i].setAntiAlias(true);
            paints[i].setColor(colors[getrandomNum()]);
            paints[i].setStyle(Paint.Style.FILL);
        }
        // Created here but started in onSizeChanged, once the sizes exist.
        thread = new Thread(runnable);
    }

    private void startAni(){
        Log.i(TAG,"start");
        // Runs from 0 to biggerRadius/3 in one second, then back, with no end; each half counts as
        // a repeat.
        valueAnimator = ValueAnimator.ofFloat(0, biggerRadius/3);
        valueAnimator.setDuration(1000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addListener(animationListener);
        valueAnimator.addUpdateListener(updateListener);
        valueAnimator.start();
    }

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // ValueAnimator needs a Looper on the thread that starts it. loop() then blocks and
            // keeps this thread delivering frames until onDetachedFromWindow quits the Looper.
            Looper.prepare();
            looper = Looper.myLooper();
            startAni();
            Looper.loop();
        }
    };

    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener(){

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (animation == valueAnimator){
                offsetX = (Float) animation.getAnimatedValue();
                // Dots 0 to 2 stay fixed around the centre, and on_off picks which outer dot moves
                // by offsetX. With 1, x[3] gains offsetX and x[4] stays at centerX − 2·distanceX;
                // with 0, x[4] loses offsetX and x[3] stays.
                x[0] = centerX - distanceX*1;
                x[1] = centerX;
                x[2] = centerX + distanceX;
                x[3] = centerX + distanceX*2 + offsetX*on_off;
                x[4] = centerX - distanceX*2 + offsetX*(on_off-1);

                for (int i=0; i<x.length; ++i){
                    y[i] = calculateY(x[i]);
                }
                // Runs on the animator thread, so it uses postInvalidate rather than invalidate.
                postInvalidate();
            }
        }
    };

    Animator.AnimatorListener animationListener = new Animator.AnimatorListener(){

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            Log.i(TAG,"onAnimationRepeat");
            //切换颜色
            cycleCount++;
            if (cycleCount == 4){
                for (int i=0; i<paints.length; ++i){
                    paints[i].setColor(colors[getrandomNum()]);
                }
                cycleCount = 0;
                on_off = 1;
            } else {
                if (cycleCount == 2){
                    for (int i=0; i<paints.length; ++i){
                        paints[i].setColor(colors[getrandomNum()]);
                    }
                    on_off = 0;
                }
            }


        }

    };
}
