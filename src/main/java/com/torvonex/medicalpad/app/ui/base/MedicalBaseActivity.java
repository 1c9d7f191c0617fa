/*
 * Wraps every screen in a fixed frame holding a toolbar, a content area and a full-screen mask
 * overlay. onCreate installs that frame and looks up its views before any subclass code continues.
 * The setContentView overloads are redirected through setBody, so a subclass's layout lands inside
 * the content area instead of replacing the frame. The mask is a separate overlay that callers
 * fill, show and hide; when it is cancelable, tapping it hides it and calls onMaskDisable. The
 * remaining methods set toolbar text, icons and colors, caching some values in fields, and add
 * views to the toolbar's right-hand container.
 */
package com.torvonex.medicalpad.app.ui.base;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;

public class MedicalBaseActivity extends BaseActivity
implements
View.OnClickListener {

    /**
     * These shadow the inherited instance TAG and static DEBUG, so logging written in this class
     * uses the fixed tag "MedicalBaseActivity" whatever the subclass is.
     */
    private static final String TAG = "MedicalBaseActivity";
    private static final boolean DEBUG = true;


    private RelativeLayout mLayoutRoot;

    private int mSubTitleColor;
    private int mTitleColor;
    private String mSubTitle;
    private LinearLayout mRightRoot;
    private Drawable mLogoIcon;
    private Drawable mNavigationIcon;
    private Drawable mOverflowIcon;
    private String mTitle;
    private View mContentView;
    private Toolbar mToolbar;

    private FrameLayout mFullMaskRoot;

    private LayoutInflater mInflater;
    private RelativeLayout mToolbarRoot;
    private FrameLayout mContentRoot;

    /**
     * This flag is read only inside setBody, so setToolbarMode must be called before
     * setContentView to have any effect.
     */
    private boolean showToolBar = true;
    private RelativeLayout mToolbarContainer;

    public RelativeLayout getToolbarContainer() {
        return mToolbarContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(DEBUG) {
            Log.d(TAG, "onCreate");
        }
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, so the frame and the view references already exist when
        // a subclass's onCreate continues past its own super call.
        preCreate();
    }

    protected void preCreate() {
        // This goes straight to the inherited implementation, because this class's own
        // setContentView routes into setBody and the content root, which do not exist yet at this
        // point.
        super.setContentView(R.layout.activity_medical_base);

        init();
    }

    public void setOriginalContentView(int layoutResID) {
         super.setContentView(layoutResID);
    }

    public void setOriginalContentView(View view) {
        super.setContentView(view);
    }

    /**
     * All three overloads redirect to setBody, so ordinary setContentView calls from subclasses
     * fill the content area instead of replacing the frame.
     */
    @Override
    public void setContentView(int layoutResID) {
        setBody(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        setBody(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setBody(view, params);
    }

    @Override
    public void onClick(View view) {
        if(DEBUG) {
            Log.d(TAG, "onClick");
        }
        super.onClick(view);

        int id = view.getId();
        if(DEBUG) {
            Log.d(TAG, "onClick id = " + id);
        }

        // The mask root reaches this method only after setFullMaskCancelable(true) has registered
        // this activity as its click listener.
        if(id == R.id.medical_base_full_mask_root) {
            if(DEBUG) {
                Log.d(TAG, "onClick medical_base_full_mask_root");
            }
            disableFullMask();
            onMaskDisable();
        }
    }

    /**
     * This is an empty hook, called after a tap has hidden a cancelable mask; override it to react
     * to the dismissal.
     */
    protected void onMaskDisable() {
    }

    public void setTopbarBackground(Drawable drawable) {
        getTopbarRoot().setBackground(drawable);
    }

    public void setTopbarBackgroundColor(int color) {
        getTopbarRoot().setBackgroundColor(color);
    }

    public void setTopbarBackgroundResource(int resid) {
        getTopbarRoot().setBackgroundResource(resid);
    }

    public void setBackground(Drawable drawable) {
        getContentRoot().setBackground(drawable);
    }

    public void setBackgroundColor(int color){
        getContentRoot().setBackgroundColor(color);
    }

    public void setBackgroundResource (int resid) {
        getContentRoot().setBackgroundResource(resid);
    }

    private void initResource() {
        mContentRoot = (FrameLayout) findViewById(R.id.medical_base_content_root);
        mToolbar = (Toolbar) findViewById(R.id.medical_base_toolbar);
        setSupportActionBar(mToolbar);
        if(getActionBar() != null) {
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }

        mToolbarRoot = (RelativeLayout) findViewById(R.id.medical_base_toolbar_root);
        mRightRoot = (LinearLayout)findViewById(R.id.id_right_root);
        mLayoutRoot = (RelativeLayout) findViewById(R.id.medical_base_root);
        mInflater = LayoutInflater.from(this);
        mFullMaskRoot = (FrameLayout) findViewById(R.id.medical_base_full_mask_root);
        mToolbarContainer   = (RelativeLayout)findViewById(R.id.toolbar_cantainer);
    }

    private void init() {
        initResource();

        hideStatusbar();
    }

    private void hideStatusbar() {
        // Passing FLAG_FULLSCREEN as both the flags and the mask hides the status bar for this
        // window.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected RelativeLayout getLayoutRoot() {
        return mLayoutRoot;
    }

    /**
     * Registering this activity routes mask taps to onClick, which hides the mask; passing false
     * removes the listener, so taps no longer dismiss it.
     */
    public void setFullMaskCancelable(boolean cancel) {
        if(cancel) {
            getFullMaskRoot().setOnClickListener(this);
        } else {
            getFullMaskRoot().setOnClickListener(null);
        }
    }

    public FrameLayout getFullMaskRoot() {
        return mFullMaskRoot;
    }

    public void setFullMaskView(int layoutId) {
        if(DEBUG) {
            Log.d(TAG, "mInflater = " + mInflater);
        }

        // Guards against calls that arrive before initResource has assigned the inflater.
        if(mInflater == null) {
            mInflater = LayoutInflater.from(this);
        }
        // The mask root is passed only to produce matching layout params; with attachToRoot set to
        // false, the addView call below does the adding.
        View layout = mInflater.inflate(layoutId, getFullMaskRoot(), false);

        // This must come before addView, because setting the background color removes every view
        // already in the mask, leaving only the view added here.
        setFullMaskBackgroundColor(Color.TRANSPARENT);

        getFullMaskRoot().addView(layout);
    }

    public void setFullMaskView(View view) {
        setFullMaskBackgroundColor(Color.TRANSPARENT);

        getFullMaskRoot().addView(view);
    }

    public void setFullMaskBackgroundResource(int backgroundId) {
        // Changing the background clears all children, so the mask shows only the background until
        // a view is added again.
        if(getFullMaskRoot().getChildCount() != 0) {
            getFullMaskRoot().removeAllViews();
        }
        getFullMaskRoot().setBackgroundResource(backgroundId);
    }

    public void setFullMaskBackgroundColor(int color) {
        if(getFullMaskRoot().getChildCount() != 0) {
            getFullMaskRoot().removeAllViews();
        }
        getFullMaskRoot().setBackgroundColor(color);
    }

    public void enableFullMask() {
        getFullMaskRoot().setVisibility(View.VISIBLE);
    }

    public void disableFullMask() {
        // GONE, rather than INVISIBLE, means the hidden mask takes up no layout space.
        getFullMaskRoot().setVisibility(View.GONE);

        if(DEBUG) {
            Log.d(TAG, "id = " + getFullMaskRoot().getId());
            Log.d(TAG, "status: " + getFullMaskRoot().getVisibility());
        }
    }

    protected void setToolbarMode(boolean showToolBar) {
        this.showToolBar = showToolBar;
    }

    public boolean isToolbarShow() {
        return showToolBar;
    }

    public ViewGroup getContentRoot() {
        return mContentRoot;
    }

    protected void setBody(View view, ViewGroup.LayoutParams params) {
        // In toolbar mode the view is added to the content root and remembered for getBody, and
        // repeated calls stack views with getBody returning the latest. Otherwise the view
        // replaces the whole window content, detaching the frame built in preCreate, and it is not
        // recorded.
        if(showToolBar) {
            mContentView = view;
            mContentRoot.addView(view, params);
        } else {
            super.setContentView(view, params);
        }
    }

    protected void setBody(int layoutId, ViewGroup.LayoutParams params) {
        // Inflates against the content root only to get matching layout params, then hands off to
        // the view overload, which decides where the view goes.
        View v = mInflater.inflate(layoutId, mContentRoot, false);
        setBody(v, params);
    }

    protected void setBody(View view) {
        if(showToolBar) {
            mContentView = view;
            mContentRoot.addView(view);
        } else {
            super.setContentView(view);
        }
    }

    protected void setBody(int layoutId) {
        View v = mInflater.inflate(layoutId, mContentRoot, false);
        setBody(v);
    }

    protected View getBody() {
        return mContentView;
    }

    /**
     * @return Content view: not the root view but the view which is held by
     * {@link #setBody(View)},{@link #setBody(View, ViewGroup.LayoutParams)}.
     */
    public View getContentView() {
        return getBody();
    }

    public final Toolbar getToolbar() {
        return mToolbar;
    }

    public ViewGroup getTopbarRoot() {
        return mToolbarRoot;
    }

    public Drawable getToolbarLogo () {
        // Reads the logo back from the toolbar, so the result also reflects logos set by resource
        // id.
        mLogoIcon = mToolbar.getLogo();
        return mLogoIcon;
    }

    public void setToolbarLogo (Drawable drawable) {
        mLogoIcon = drawable;
        mToolbar.setLogo(drawable);
    }

    public void setToolbarLogo (int resId) {
        mToolbar.setLogo(resId);
    }

    public Drawable getToolbarNavigationIcon () {
        // Reads the icon back from the toolbar, so icons set by resource id are included.
        mNavigationIcon = mToolbar.getNavigationIcon();
        return mNavigationIcon;
    }

    public void setToolbarNavigationIcon (Drawable drawable) {
        mNavigationIcon = drawable;
        mToolbar.setNavigationIcon(drawable);
    }

    public void setToolbarNavigationIcon (int resId) {
        mToolbar.setNavigationIcon(resId);
    }

    public Drawable getToolbarOverflowIcon () {
        // Returns only what the drawable setter cached, which is null until that setter is called.
        return mOverflowIcon;
    }

    public void setToolbarOverflowIcon (Drawable drawable) {
        mOverflowIcon = drawable;
        mToolbar.setOverflowIcon(drawable);
    }

    public CharSequence getToolbarTitle () {
        // Reads the title from the toolbar itself, so both title setters are reflected.
        return mToolbar.getTitle();
    }

    public void setToolbarTitle (String text) {
        mTitle = text;
        mToolbar.setTitle(text);
    }

    public void setToolbarTitle (int resId) {
        mToolbar.setTitle(resId);
    }

    public String getToolbarSubTitle () {
        // Only the String setter updates this cache, so it is null until that setter is called.
        return mSubTitle;
    }

    public void setToolbarSubTitle (String subtitle) {
        mSubTitle = subtitle;
        mToolbar.setSubtitle(subtitle);
    }

    public int getToolbarSubTitleColor () {
        // Returns the cached value, which is 0 until setToolbarSubTitleColor is called.
        return mSubTitleColor;
    }

    public void setToolbarSubTitleColor (int color) {
        mSubTitleColor = color;
        mToolbar.setSubtitleTextColor(color);
    }

    public int getToolbarTitleColor () {
        // Returns the cached value, which is 0 until setToolbarTitleColor in this class is called.
        return mTitleColor;
    }

    public void setToolbarTitleColor (int color) {
        mTitleColor = color;
        mToolbar.setTitleTextColor(color);
    }

    public LinearLayout getRightRoot() {
        return mRightRoot;
    }

    public TextView setToolbarRightText (String str) {
        // Each call adds another TextView to the right-hand container instead of replacing one;
        // the view is returned so callers can attach listeners.
        TextView text = new TextView(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin is in pixels, while setTextSize(20) below is in scaled pixels.
        params.rightMargin = 25;

        text.setText(str);
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);

        getRightRoot().addView(text, params);

        return text;
    }

    public void setToolbarRightText (int resId) {
        // Unlike the String overload, this adds no right margin and returns nothing.
        TextView text = new TextView(this);
        text.setText(resId);
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);

        getRightRoot().addView(text);
    }

    public void setToolbarRightIcon (Drawable drawable) {
        ImageView view = new ImageView(this);
        // The icon fills the container in both directions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setImageDrawable(drawable);

        getRightRoot().addView(view);
    }

    public ImageView addToolbarRightIcon(Drawable drawable, int padding) {
        ImageView view = new ImageView(this);

        // Fallback size when the theme does not define actionBarSize
        int actionbarSize     = 60;
        TypedValue typedValue = new TypedValue();
        // When the attribute resolves, the theme's actionBarSize dimension is converted to whole
        // pixels for this display.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionbarSize = TypedValue.complexToDimensionPixelSize(typedValue.data,getResources().getDisplayMetrics());
        }

        // Padding is subtracted from both sides to get the square's edge length. For example, an
        // action bar of 112 px with padding 16 gives 80 px, and a left margin of 80 / 5 = 16 px.
        // Padding must stay under half the bar size, because 0 gives an empty box and -1 or -2
        // equal the MATCH_PARENT and WRAP_CONTENT constants.
        actionbarSize -= (padding * 2);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(actionbarSize, actionbarSize);
        params.leftMargin = actionbarSize / 5;

        if(DEBUG) {
            Log.d(TAG, "action bar size = " + actionbarSize);
        }

        // FIT_XY stretches the drawable to fill the square box, ignoring its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageDrawable(drawable);
        getRightRoot().addView(view, params);

        return view;
    }

}
