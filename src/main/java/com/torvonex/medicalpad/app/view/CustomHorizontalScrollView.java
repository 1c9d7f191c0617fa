/*
 * Shows a horizontally scrollable row of circular avatars, one per Member, each with a shortened
 * name drawn under it. setMemberArray fills members, names, textLengths, imageViews and
 * beginPositions in the same order, so index i in each refers to the same member. Once all avatars
 * are added, it highlights the member held in GlobalObject and requests a layout. A drag is taken
 * from the child avatars once it passes the touch slop. The drag then scrolls the content, and on
 * release a Scroller animation, driven by computeScroll, brings the scroll back inside bounds.
 * Tapping an avatar reports its index to the OnMemberChangedListener.
 */
package com.torvonex.medicalpad.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.torvonex.medicalpad.app.R;
import com.torvonex.medicalpad.app.common.GlobalObject;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.BitmapUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CustomHorizontalScrollView extends ViewGroup implements View.OnClickListener {

    private String TAG="HorizontalScrollView";

    private int firstDownX=0;//第一次点击的x坐标
    private int interceptmoveX=0;//第一次点击时事件的X坐标
    private int interceptmoveY=0;//第一次点击时事件的Y坐标
    /**
     * The framework's scaled distance a finger may move before a touch counts as a drag.
     */
    private float mTouchSlop;
    /**
     * Set in onMeasure; it is 0 until the first measure pass.
     */
    private int childWidth=0;
    private Scroller mScroller;
    private int text_size;//字体大小
    private Paint paint;//画笔
    private Member currentMember;
    private int moveX=0;//上一次事件的x坐标
    private int childPadding=0;//Item的左右内边距大小

    private ArrayList<Member> members=new ArrayList<Member>();
    private ArrayList<MyCircleImageView> imageViews=new ArrayList<MyCircleImageView>();

    private ArrayList<Float> textLengths=new ArrayList<Float>();//每一个child名称的长度组成的数组

    /**
     * Left edge of each avatar, indexed like imageViews; onLayout reads one entry for each avatar.
     */
    private int[] beginPositions=null;//记录View左上角点的横坐标

    private int imageTopY;//记录View的顶部Y坐标

    public  OnMemberChangedListener listener;

    private final int text_name_dp=12;//文本大小12个dp位

    private ArrayList<String> names=new ArrayList<String>();//用于绘制到每个Item下面的名字集合

    public interface OnMemberChangedListener{
        void onMemberChanged(int i);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        init();
    }

    public CustomHorizontalScrollView(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w_mode=MeasureSpec.getMode(widthMeasureSpec);
        int h_mode=MeasureSpec.getMode(heightMeasureSpec);

        int w_size=MeasureSpec.getSize(widthMeasureSpec);
        int h_size=MeasureSpec.getSize(heightMeasureSpec);

        // For example, a width of 800 gives childWidth 100, imageTopY 10 and childPadding 30.
        childWidth=w_size/8;//每个View的宽度为总宽度的1/8
        imageTopY=(int)(childWidth*0.2f/2f);//让View在整个ViewGroup里面是上下居中显示的
        /**
         * Item的左右内边距为childWidth的0.3
         */
        childPadding=childWidth*3/10;

        // The height is the avatar plus a 20% margin plus two text heights for the name row. With
        // childWidth 100 and text_size 24, that is 168.
        setMeasuredDimension(w_size,(int)(childWidth*1.2+text_size*2));
    }

    private MyCircleImageView selectedView=null;//记录当前选中的View

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for(int i=0;i<imageViews.size();i++){
            imageViews.get(i).layout(beginPositions[i],imageTopY,beginPositions[i]+childWidth,imageTopY+childWidth);
        }
        // The selected avatar is marked and re-animated to 1.2 scale on every layout pass, so its
        // highlight survives relayouts.
        if(selectedView!=null){
            selectedView.isThis=true;
            selectedView.startAni(1.0f,1.2f,250,2);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void init(){
        // 12 dp in pixels; the same paint later measures and draws names, so widths and drawing
        // agree.
        text_size=dp2px(getContext(),text_name_dp);
        //初始化画笔
        paint=new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(text_size);


        mScroller = new Scroller(getContext());
        // Only one pointer's events reach the children.
        setMotionEventSplittingEnabled(false);
        mTouchSlop= ViewConfiguration.get(getContext()).getScaledTouchSlop();
        Log.d(TAG,"mTouchSlop = "+mTouchSlop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until setMemberArray has built the name widths.
        if(textLengths.size()==0||members.size()==0||textLengths==null){
            return;
        }

        if (names.size() == 0) {
            canvas.drawText("", 2, getHeight() - text_size / 2, paint);
        } else {
            for (int i = 0; i < textLengths.size(); i++) {
                // Centres each name under its avatar. With beginPositions 30, childWidth 100 and a
                // name 40 px wide, x = 30 + 50 - 20 = 60. The baseline sits half a text height
                // above the bottom.
                canvas.drawText(names.get(i), beginPositions[i] + childWidth / 2 - textLengths.get(i) / 2, getHeight() - text_size / 2, paint);
            }
        }
    }


    public void setMemberArray(final ArrayList<Member> memberArray){
        if(memberArray!=null){
            Log.d(TAG,memberArray.size()+"");
        }

        // Null or empty input leaves every list unchanged. names, textLengths and imageViews are
        // only appended to, so call clearAll before loading a new list to keep them aligned with
        // members.
        if(memberArray==null||memberArray.size()==0){
            return;
        }

        members.clear();
        for(int i=0;i<memberArray.size();i++){
            members.add(memberArray.get(i));
        }

        beginPositions=new int[memberArray.size()];

        // The chain runs on the main thread, which addView and Glide need. Each emitted member
        // becomes one avatar in order, so imageViews indexes match members.
        Flowable.create(new FlowableOnSubscribe<Member>() {
            @Override
            public void subscribe(FlowableEmitter<Member> e) throws Exception {
                //发射数据,记录每个View的左上角点x坐标
                for(int i=0;i<memberArray.size();i++){
                    e.onNext(memberArray.get(i));
                    // Uses the childWidth and childPadding from the last measure; before any
                    // measure both are 0, so every position is 0. Each slot is childWidth +
                    // 2*childPadding wide, with the avatar centred. With 100 and 30, i = 0 gives
                    // 30 and i = 1 gives 190.
                    beginPositions[i]=childWidth*i+childPadding*(2*i+1);
                }
                e.onComplete();
            }
        }, BackpressureStrategy.ERROR)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<Member, Member>() {
                    @Override
                    public Member apply(Member member) throws Exception {
                        //组装昵称
                        if(!TextUtils.isEmpty(member.nickName)){
                            String memberName="";
                            //判断昵称中是否包含中文
                            if(Pattern.compile("[\\u4e00-\\u9fa5]").matcher(member.nickName).find()){
                                if(member.nickName.length()>3){
                                    memberName=member.nickName.substring(0,3)+"...";
                                }else{
                                    memberName=member.nickName;
                                }
                            }else{
                                if(member.nickName.length()>6){
                                    memberName=member.nickName.substring(0,6)+"...";
                                }else{
                                    memberName=member.nickName;
                                }
                            }
                            names.add(memberName);
                            textLengths.add(paint.measureText(memberName));
                        } else {
                            // An empty name of no width keeps each later name under its own avatar.
                            names.add("");
                            textLengths.add(0f);
                        }

                        return member;
                    }
                })
                .map(new Function<Member, MyCircleImageView>() {
                    @Override
                    public MyCircleImageView apply(final Member member) throws Exception {

                        final MyCircleImageView imageView=new MyCircleImageView(getContext());
                        imageView.setOnClickListener(CustomHorizontalScrollView.this);
                        // The member's current icon shows first. When a URL loads, the bitmap
                        // replaces it and is stored back into member.icon, so a later rebuild
                        // shows it without waiting.
                        imageView.setImageDrawable(member.icon);
                        if(!TextUtils.isEmpty(member.iconUrl)){
                            Glide.with(getContext())
                                    .load(member.iconUrl)
                                    .asBitmap()
                                    .dontAnimate()
                                    .into(new BitmapImageViewTarget(imageView) {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            super.onResourceReady(bitmap, glideAnimation);
                                            member.icon = BitmapUtil.bitmapToDrawable(bitmap);
                                        }
                                    });
                        }

                        // Added in emission order, matching members and names.
                        imageViews.add(imageView);

                        return imageView;
                    }
                })
                .subscribe(new Consumer<MyCircleImageView>() {
                    @Override
                    public void accept(MyCircleImageView myCircleImageView) throws Exception {
                        // The child is positioned only in onLayout, which the completion action
                        // triggers.
                        addView(myCircleImageView);
                    }
                }, new Consumer<Throwable>() {
                    // Errors are ignored. After an error the completion action below does not run,
                    // so no avatar is highlighted and no relayout is requested from here.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        if(imageViews.size()!=0){
                            setCurrenMember();
                        }

                        //所有事件处理完成之后再重新布局页面
                        requestLayout();
                    }
                });
    }

    /**
     * members, beginPositions, selectedView and the scroll position are kept; onDraw draws nothing
     * until names are rebuilt.
     */
    public void clearAll(){
        names.clear();
        imageViews.clear();
        textLengths.clear();
        removeAllViews();
        requestLayout();
    }

    /**
     * 设置一开始于屏幕正中的View对应的Member
     */
    public void setCurrenMember(){
        //获取当前成员
        currentMember= GlobalObject.getInstance().currentMember;

        for(int i=0;i<members.size();i++){
            Member temMember=members.get(i);
            if(temMember.id==currentMember.id){
                // Only the first id match is highlighted. If nothing matches, selectedView and the
                // highlights stay as they were.
                selectedView=imageViews.get(i);
                setCurrenImageView(i);
                break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // Sent on every event, so the grandparent cannot take over horizontal drags. A missing
            // parent is caught below.
            ViewParent vp = getParent().getParent();
            if (vp != null)
                vp.requestDisallowInterceptTouchEvent(true);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // DOWN is never intercepted, so an avatar can receive it and still report a click.
                // The saved coordinates serve as the slop origin and as onTouchEvent's first drag
                // reference.
                intercepted = false;
                //关键.HorizontalScrollView的里的子View必须得消费（return true）Down事件，否则Move事件将不会被接到
                interceptmoveX = (int) ev.getX();
                interceptmoveY = (int) ev.getY();
                firstDownX=(int) ev.getX();
                moveX=firstDownX;
                break;
            }
            case MotionEvent.ACTION_UP:
                intercepted = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                int deltaX = x - interceptmoveX;
                int deltaY = y - interceptmoveY;
                // With a slop of 8 px, a 10 px move in either direction intercepts. The avatar
                // then gets a cancel, and later moves go to onTouchEvent.
                if (Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop) {
                    //关键。当MOVE事件的Y坐标和初始DOWN事件的Y坐标差或则MOVE事件的X坐标和初始DOWN事件的X坐标差大于Slop则拦截事件
                    intercepted = true;
                } else {
                    intercepted = false;
                }
                break;
            }
            default:
                break;
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int x = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://down事件仍然被拦截
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = x - moveX;
                // moveX is the previous event's x. A finger moving 20 px right gives dx 20 and
                // scrollBy(-20, 0), which shifts the content right. moveTotal tracks the net
                // scroll from drags.
                moveTotal-=dx;
                //通过scrollBy方法，不用手动计算偏移量，只需要把每次的move事件的坐标作为一个偏移量即可
                //此处参数为负值，表示view整体滑动距离小于0时，整体向右滑动
                scrollBy(-dx, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //判断是否越界，越界则平滑移动到界限内
                ThreadPoolUtil.getInstance().execute(smoothRunnable);
                break;
        }

        //返回true消费事件，不再传递给父控件
        moveX = x;
        // Every event is consumed, including a DOWN that no avatar took, so later events of that
        // gesture reach this view.
        return true;
    }

    /**
     * 平滑移动的Runnable
     */
    private Runnable smoothRunnable=new Runnable() {
        @Override
        public void run() {
            int currentScrollX=getScrollX();
            // Five slots fit on screen. With childWidth 100 and padding 30, each slot is 160 px,
            // and eight avatars give a maximum of 3 * 160 = 480; five or fewer give 0.
            int maxScrollX=childWidth*(imageViews.size()-5)+childPadding*2*(imageViews.size()-5);
            maxScrollX=maxScrollX<0?0:maxScrollX;
            if(currentScrollX<0){
                // Left of the start, the content animates back to scroll 0; past the end, it
                // animates back to the maximum.
                smoothScrollBy(0-currentScrollX,0);
            }else if(currentScrollX>maxScrollX){
                smoothScrollBy(maxScrollX-currentScrollX,0);
            }
        }
    };

    /**
     * Only drag steps change this; snap-back animations do not.
     */
    private int moveTotal=0;//记录移动的总长度（相对初始位置）

    /**
     * 滑动到指定距离
     */
    private void smoothScrollBy(int dx,int dy){
        // Animates from the current scroll by dx over 500 ms; dy is ignored.
        mScroller.startScroll(getScrollX(),0,dx,0,500);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Runs during each draw: it moves to the interpolated position and asks for another frame
        // until the animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * 高亮显示第i个Item对应的View
     */
    public void setCurrenImageView(int i){
        // An index outside the list resets every avatar to unhighlighted.
        for(int position=0;position<imageViews.size();position++){
            if(i==position){
                imageViews.get(position).isThis=true;
                imageViews.get(position).startAni(1.0f,1.2f,250,2);
            }else{
                imageViews.get(position).isThis=false;
                imageViews.get(position).startAni(1.0f, 1.0f, 250, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the index of the tapped avatar. The avatar is stored in selectedView, so the next
        // layout enlarges it.
        int i=0;
        // The tapped view is found by identity. A view not in the list gets no callback but still
        // becomes selectedView.
        while(i<imageViews.size()){
            if(imageViews.get(i)!=v){
                i++;
                continue;
            }

            OnMemberChangedListener listener1=listener;
            if(listener1==null){
                Log.d(TAG,"listener == null");
            }
            if(listener!=null){
               Log.d(TAG,"listener != null");
                if(listener1!=null){
                    listener1.onMemberChanged(i);
                }
            }
            break;
        }

        if(this.selectedView!=v){
            this.selectedView=(MyCircleImageView) v;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setOnMemberChangedListener(OnMemberChangedListener listener){
        this.listener=listener;
    }

    /**
     * dip转为PX
     */
    private int dp2px(Context context, int dp) {
        // With density 2.0, 12 dp gives 24 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,context.getResources().getDisplayMetrics());
    }

    public void startView(){
        // Reverses the net drag scroll and resets the counter. Scrolling done by the snap-back
        // animation is not included in moveTotal.
        scrollBy(-moveTotal, 0);
        moveTotal = 0;
    }
}
