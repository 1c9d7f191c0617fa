/*
 * Draws a string broken into rows, with a horizontal rule of thickness mLineHeight above the first
 * row and below each row, like ruled paper. onMeasure estimates the row count from the whole text
 * width to choose a height. onSizeChanged, and setText once a width is known, run initIndex2 to
 * store each row's end index in mAllLineIndex. onDraw then draws each row from the previous end
 * index to its own. Text, colors, size, rule thickness and the last-line flag come from the
 * LineTextView styleable attributes, with the field initializers as defaults.
 */
package com.torvonex.medicalpad.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.torvonex.medicalpad.app.R;

public class LineTextView extends View {

    public static final String TAG = "LineTextView";
    /**
     * 文本颜色
     */
    private int mTextColor = 0xFF959595;
    /**
     * 文本大小
     */
    private int mTextSize = 40;
    /**
     * 文本
     */
    private String mText = "abcdefghijklmnopqrstuvwxyz";

    /**
     * Takes mTextColor and mTextSize once, in the constructor.
     */
    private Paint mTextPaint;
    //Top and bottom
    private int top, bottom;
    //Font above baseline
    private int ascent;
    //Font below baseline
    private int descent;
    //View height
    private int mHeight;

    /**
     * 行高
     */
    private int mLineHeight = 2;
    /**
     * 行线颜色
     */
    private int mLineColor = 0xFFE7E7E7;

    /**
     * Stroke width is mLineHeight, so a rule drawn at y covers y - mLineHeight/2 to y +
     * mLineHeight/2.
     */
    private Paint mLinePaint;
    /**
     * When true, onMeasure adds one more rule height to the view height.
     */
    private boolean mDrawLastLine = true;

    /**
     * Exclusive end index in mText for each row; row i spans from the previous entry (0 for the
     * first row) to this one.
     */
    private int[] mAllLineIndex;

    /**
     * Row count from initIndex2, which is also the number of rows onDraw draws.
     */
    private int mTextLineCount;

    /**
     * Start of the current row, shared by initIndex2 and onDraw; both reset it to 0 before use.
     */
    private int mStartIndex;

    private int mEndIndex;

    /**
     * Laid-out width, set in onSizeChanged; a nonzero value means initIndex2 can run at once.
     */
    private int mWidth;


    public LineTextView(Context context){
        this(context, null);
    }

    public LineTextView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        // getIndexCount covers only the attributes present in the layout, so fields that are not
        // set keep their initializer values. Each index found selects the field it sets.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.LineTextView, 0, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i ++){
            int attr = a.getIndex(i);
            switch (attr){
                case 5:
                    mText = a.getString(attr);
                    break;
                case 0:
                    mTextColor = a.getColor(attr, 0xFFBCBCBC);
                    break;
                case 4:
                    mTextSize = (int) a.getDimension(attr, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
                    break;
                case 2:
                    mLineColor = a.getColor(attr, 0xFFE7E7E7);
                    break;
                case 3:
                    mLineHeight = (int) a.getDimension(attr, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
                    break;
                case 1:
                    mDrawLastLine = a.getBoolean(attr, false);
                    break;
            }
        }
        a.recycle();
        // Paints are built after the attributes are read so they pick up those values.
        mTextPaint = new Paint();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);
        mLinePaint = new Paint();
        mLinePaint.setColor(mLineColor);
        mLinePaint.setStrokeWidth(mLineHeight);
        mLinePaint.setAntiAlias(true);
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        Paint.FontMetrics fms = mTextPaint.getFontMetrics();
        // top is negative and bottom positive relative to the baseline, so bottom - top is the
        // height of one text row; for example top -38 and bottom 10 give 48.
        top = (int) fms.top;//基线到字体最高处的距离
        ascent = (int) fms.ascent;//基线到字符上沿的距离
        descent = (int) fms.descent;//基线到字符下沿的距离
        bottom = (int) fms.bottom;//基线到字体最低处的距离
        // Width of the whole string on one line, used to choose between the one-row case and the
        // wrapped case.
        int mTextWidth = (int)mTextPaint.measureText(mText, 0, mText.length());
        int height;
        int width;
        // Lines break within the width less the padding, as in initIndex2. An unspecified width
        // leaves the text on one line.
        int textAreaWidth = widthSize - getPaddingLeft() - getPaddingRight();
        if (widthMode != MeasureSpec.UNSPECIFIED && mTextWidth > textAreaWidth){
            // Estimated line count, including the extra +1, counted as initIndex2 counts it. For
            // example, 900 px of text in a 400 px text area gives 900/400 + 1 = 3 rows, each row
            // being text height plus one rule.
            int lineCount = mTextWidth / textAreaWidth + 1;
            height = lineCount * mLineHeight + lineCount * (bottom - top) + getPaddingBottom() + getPaddingTop();
            width = widthSize;
        } else {
            // One row: the width fits the text plus padding, and the height is one text row, one
            // rule and the padding.
            width = mTextWidth + getPaddingLeft() + getPaddingRight();
            height = bottom - top + getPaddingBottom() + getPaddingTop() + mLineHeight;
        }
        if (mDrawLastLine){
            height += mLineHeight;
        }

        // An exact spec from the parent overrides the computed size in that direction.
        if (widthMode == MeasureSpec.EXACTLY){
            width = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY){
            height = heightSize;
        }

        // Both sizes are passed as EXACTLY so the base class records them unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged");
        Log.d(TAG, "w = " + w);
        mWidth = w;
        mHeight = h;
        // Row breaks depend on the width, so they are rebuilt whenever the size changes.
        initIndex2();

    }

    private void initIndex(){
        if (mWidth == 0){
            mWidth = getMeasuredWidth();
        }

        //计算行数
        mTextLineCount = (int)(mTextPaint.measureText(mText, 0, mText.length()) / (mWidth - getPaddingLeft() - getPaddingRight())) + 1;
        //存储每一行最后字符的下标,只要知道初始下标,就能知道起始下标
        mAllLineIndex = null;
        mAllLineIndex = new int[mTextLineCount];
        int index = 0;
        mStartIndex = 0;
        for (int i = 0; i < mTextLineCount; i++){
            Log.e(TAG, "i = " + i);
            //当前行文本的最大长度
            int textLength = mText.length();
            //加长字符串,直到文字长度大于控件的长度,此时拿到当前行的确切索引
            while (mTextPaint.measureText(mText, mStartIndex, index) + (getPaddingLeft() + getPaddingRight()) < mWidth){
                ++index;
                if (mTextPaint.measureText(mText, mStartIndex, index) + (getPaddingLeft() + getPaddingRight()) > mWidth){
                    index--;
                    break;
                }
                if (index == textLength){
                    break;
                }
            }
            //存入当前行字符的下标
            mAllLineIndex[i] = index;
            //初始下标
            mStartIndex = index;
            if (mStartIndex == textLength) {
                break;
            }
        }
    }

    private void initIndex2(){
        if (mWidth == 0){
            mWidth = getMeasuredWidth();
        }

        //计算行数
        mTextLineCount = (int)(mTextPaint.measureText(mText, 0, mText.length()) / (mWidth - getPaddingLeft() - getPaddingRight())) + 1;
        //存储每一行最后字符的下标,只要知道初始下标,就能知道起始下标
        mAllLineIndex = null;
        // One end index per estimated row: the whole text width over the text area width, rounded
        // down, plus one.
        mAllLineIndex = new int[mTextLineCount];
        mStartIndex = 0;
        for (int i = 0; i < mTextLineCount; i++){
            //当前行文本的最大长度
            int textLength = mText.length();
            boolean lastLine = false;
            // With fewer than three rows, the search starts in one-character steps instead of
            // halving.
            if (mTextLineCount < 3){
                lastLine = true;
            }
            // 先对半缩短，缩到能放下后改为逐个字符缩短
            while ((mTextPaint.measureText(mText, mStartIndex, textLength) + (getPaddingLeft() + getPaddingRight())) > mWidth){
                // Example with no padding, 20 px per character, width 200 and 30 characters from
                // start 0: 600 px is too wide. temp 15 gives 300, which is not under 200, so
                // textLength becomes 15. The next temp, 8, gives 160, which fits, so lastLine
                // turns on and textLength steps 14, 13, ... down to 10, where 200 is no longer
                // over the width. The row ends at index 10.
                int temp = textLength - (textLength - mStartIndex) / 2;
                if (mTextPaint.measureText(mText, mStartIndex, temp) + (getPaddingLeft() + getPaddingRight()) < mWidth && !lastLine){
                    lastLine = true;
                }
                if (lastLine){
                    textLength--;
                } else {
                    textLength = temp;
                }
            }
            // Rows after the text runs out start and end at mText.length(), so they hold no
            // characters and onDraw draws only their rule.
            mAllLineIndex[i] = textLength;
            mStartIndex = textLength;
            if (i == mTextLineCount - 1){
                mAllLineIndex[i] = textLength;
            }
        }
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        //起始下标
        mStartIndex = 0;
        //结束下标
        mEndIndex = 0;
        //第一行线条高度
        int tempLineHeight = getPaddingTop() + mLineHeight / 2;
        // The first rule is centered half a rule below the top padding, so its stroke starts right
        // at the padding edge.
        canvas.drawLine(0, tempLineHeight, getMeasuredWidth(), tempLineHeight, mLinePaint);
        for (int i = 0; i < mTextLineCount; ++i){

            // Each row starts where the previous one ended; the first row starts at 0.
            mStartIndex = mEndIndex;

            mEndIndex = mAllLineIndex[i];

            if (mEndIndex - mStartIndex > mText.length()){
                break;
            }
            // y 为基线位置: 上内边距 + |top| + 前面各行的文字高度和线条高度
            canvas.drawText(mText, mStartIndex, mEndIndex, getPaddingLeft(), getPaddingTop() + Math.abs(top) + (bottom - top) * i + mLineHeight * (i + 1), mTextPaint);
            // The rule after row i lies one row pitch (text height plus rule) below the previous
            // rule. Example with no padding, rule 2, top -38, bottom 10: the first rule is at y 1,
            // the row 0 baseline at 40, its descent reaches 50, and the next rule sits at 51,
            // covering 50 to 52.
            canvas.drawLine(0, (mLineHeight + bottom - top) * (i + 1)  + tempLineHeight, getMeasuredWidth(), (mLineHeight + bottom - top) * (i + 1) + tempLineHeight, mLinePaint);

        }
    }



    /**
     * Breaks are rebuilt at once only when a width is known; otherwise onSizeChanged builds them.
     * requestLayout lets onMeasure choose a height for the new text.
     */
    public void setText(String string){
        mText = string;
        if (mWidth != 0){
            initIndex2();
        }
        requestLayout();
        invalidate();
    }

    public void setText(int resId){
        mText = getResources().getString(resId);
        // Breaks are rebuilt for the new text, as in setText(String).
        if (mWidth != 0){
            initIndex2();
        }
        requestLayout();
        invalidate();
    }

    /**
     * Affects only the measured height, so a layout pass is requested.
     */
    public void setmDrawLastLine(boolean flag){
        mDrawLastLine = flag;
        requestLayout();
        invalidate();
    }

}
