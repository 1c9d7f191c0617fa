/*
 * Builds a horizontal row of dot ImageViews, one per pager page, which the caller takes from
 * getlayout() and places in its own layout. The current page's dot is disabled and the others are
 * enabled, so the indicator_bg drawable can style them by state. A page-change listener moves the
 * disabled state as pages change and pauses or resumes auto-sliding around scrolls. Auto-sliding
 * is a Handler loop: each MESSAGE_SLIDE advances one page, wrapping to the first, and reposts
 * itself every 2000 ms while isAutoSlide is set. With exactly one page the constructors return
 * before adding dots or the listener, which leaves an empty layout.
 */
package com.torvonex.medicalpad.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvonex.medicalpad.app.R;

public class ViewPagerIndicator  {
    private static final String TAG = "ViewPagerIndicator";
    private static final boolean DEBUG = true;
    private static final int MESSAGE_SLIDE = 0x568;
    private static final int DEALAY_TIMT = 2000;
    private ViewPager viewPager;
    private Context context;
    private LinearLayout pointGroup;
    private int pagerCount;
    /**
     * Index of the dot currently disabled, so onPageSelected can re-enable it.
     */
    private int lastPosition = 0;
    private boolean isAutoSlide = false;
    /**
     * Created with no Looper argument, so it runs on the thread that builds this object; the pager
     * calls inside need that to be the UI thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Modulo wraps back to the first page; with 3 pages, item 2 goes to (2+1)%3 = 0.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1)
                    % pagerCount);
            // Reposts only while auto-slide is on, so the loop keeps going until release() removes
            // the pending message.
            if(isAutoSlide){
                handler.sendEmptyMessageDelayed(MESSAGE_SLIDE, DEALAY_TIMT);
            }
        }
        
    };
    
    public ViewPagerIndicator(ViewPager viewPager,Context context){
        this(viewPager, context, false);
    }

    public ViewPagerIndicator(ViewPager viewPager,Context context,boolean autoSlide){
        this.isAutoSlide = autoSlide;
        this.viewPager = viewPager;
        this.context = context;
        pointGroup = new LinearLayout(context);
        pointGroup.setGravity(Gravity.CENTER_HORIZONTAL);
        pointGroup.setOrientation(LinearLayout.HORIZONTAL);
        // The dot count comes from the adapter at construction time and is not updated if the
        // adapter later changes.
        pagerCount = viewPager.getAdapter().getCount();
        if(DEBUG) Log.d(TAG, "pagerCount : " + pagerCount);
        if(pagerCount == 1){
            return;
        }
        for (int i = 0;i<pagerCount; i++) {
            ImageView iv = new ImageView(context);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.rightMargin = 10;
            iv.setLayoutParams(lparams);
            iv.setBackgroundResource(R.drawable.indicator_bg);
            // Page 0 is shown first, so its dot starts disabled to match lastPosition = 0.
            if (i == 0) {
                iv.setEnabled(false);
            } else {
                iv.setEnabled(true);
            }
            pointGroup.addView(iv);
        }
        
        addViewPagerIndicator();
        // pagerCount can still be 0 here, so the > 1 test keeps an empty pager from starting the
        // timer.
        if(autoSlide && pagerCount > 1){
            handler.sendEmptyMessageDelayed(MESSAGE_SLIDE, DEALAY_TIMT);
        }
        
    }
    
    /**
     * Takes the dot count from the caller instead of the adapter, and gives the row WRAP_CONTENT
     * (-2) size with no centring gravity.
     */
    public ViewPagerIndicator(ViewPager viewPager,Context context,int pagerCount, boolean autoSlide){
        this.isAutoSlide = autoSlide;
        this.viewPager = viewPager;
        this.context = context;
        pointGroup = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2,-2);
        pointGroup.setOrientation(LinearLayout.HORIZONTAL);
        pointGroup.setLayoutParams(params);
        this.pagerCount = pagerCount;
        if(DEBUG) Log.d(TAG, "pagerCount : " + pagerCount);
        if(pagerCount == 1){
            return;
        }
        for (int i = 0;i<pagerCount; i++) {
            ImageView iv = new ImageView(context);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.rightMargin = 10;
            iv.setLayoutParams(lparams);
            iv.setBackgroundResource(R.drawable.indicator_bg);
            if (i == 0) {
                iv.setEnabled(false);
            } else {
                iv.setEnabled(true);
            }
            pointGroup.addView(iv);
        }

        addViewPagerIndicator();

        if(autoSlide && pagerCount > 1){
            handler.sendEmptyMessageDelayed(MESSAGE_SLIDE, DEALAY_TIMT);
        }

    }

    /**
     * Removes any pending slide; call this when the host goes away so the self-reposting loop
     * stops holding the pager.
     */
    public void release(){
        handler.removeMessages(MESSAGE_SLIDE);
    }
    
    public void pause(){
        release();
    }

    /**
     * Restarts the 2-second wait from now, under the same rule the constructors use.
     */
    public void resume(){
        if(isAutoSlide && pagerCount > 1)
            handler.sendEmptyMessageDelayed(MESSAGE_SLIDE, DEALAY_TIMT);
    }

    public LinearLayout getlayout(){
        return pointGroup;
    }
    
    private void addViewPagerIndicator(){
        // This setter replaces any page-change listener already on the pager.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                if(DEBUG) Log.d(TAG, "onPageSelected");
                // position indexes the dots directly, so the number of dots must match the pager's
                // pages.
                pointGroup.getChildAt(position).setEnabled(false);
                pointGroup.getChildAt(lastPosition).setEnabled(true);
                lastPosition = position;
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(DEBUG) Log.d(TAG, "onPageScrolled");
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                if(DEBUG) Log.d(TAG, "onPageScrollStateChanged " + state);
                // A pending slide is cancelled while the user drags or the pager settles and
                // rescheduled when it goes idle, so a manual swipe starts a fresh 2-second wait.
                switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    pause();
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    resume();
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    pause();
                    break;
                }
            }
        });
    }
}
