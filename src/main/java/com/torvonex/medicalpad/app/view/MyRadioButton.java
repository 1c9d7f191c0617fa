/*
 * Draws a round radio indicator: a ring in the checked color, with a fill in radioChecked over the
 * same circle. setChecked picks the fill from the two resource colors, and each setter redraws.
 */
package com.torvonex.medicalpad.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torvonex.medicalpad.app.R;

public class MyRadioButton extends View {
    private Context mContext;
    private Paint paint;
    private int checked,unCheckt;
    private int radioChecked;
    private boolean click=true;
    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        paint=new Paint();
        checked= getResources().getColor(R.color.grey_button);
        unCheckt=getResources().getColor(R.color.color_null);
    }




    @Override
    protected void onDraw(Canvas canvas) {
        //两圆圆心和半径相同，先画描边圆环，再用实心圆填充内部颜色
        //getWidth()不能在oncreat中使用
        paint.setColor(checked);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // Both circles use the width for centre and radius, with integer division; for example,
        // width 41 gives centre (20, 20) and radius 20.
        canvas.drawCircle(getWidth()/2,getWidth()/2,(getWidth()-1)/2,paint);
        paint.setStyle(Paint.Style.FILL); //实心
        paint.setColor(radioChecked);//内环颜色
        // The fill is drawn over the ring with the same radius, so it covers the inner half of the
        // stroke.
        canvas.drawCircle(getWidth()/2,getWidth()/2,(getWidth()-1)/2,paint);
        super.onDraw(canvas);
    }

    public void setPointerColor(int color){
        radioChecked=color;
        invalidate();
    }
    public void setChecked(boolean isChecked){
        if (isChecked){
            setPointerColor(checked);
        }else
            setPointerColor(unCheckt);
    }

    /**
     * Changes the ring color and the fill that setChecked(true) uses later, not the current fill.
     */
    public void setBagoundForChecked(int bagoundForChecked){
        checked=bagoundForChecked;
        invalidate();//重画
    }
}
