/*
 * Builds on the framed activity by adding a back-arrow navigation icon and a centered title
 * TextView in the toolbar container, both created right after the parent's onCreate. The title
 * overrides write to that centered view and blank the toolbar's own title, so only one title
 * appears. The background overrides make the top bar transparent and paint the whole layout root
 * instead. Selecting the home item calls onNavigationClick, which finishes the activity by
 * default.
 */
package com.torvonex.medicalpad.app.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonex.medicalpad.app.R;

public class MedicalTopbarActivity extends MedicalBaseActivity {

    private static final String TAG = "MedicalTopbarActivity";
    private static final boolean DEBUG = true;
    private static final int TITLE_TEXT_SIZE_SP = 33;

    private TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUi();
    }

    @Override
    public void setBackground(Drawable drawable) {
        // Clearing both top-bar layers lets the layout root's background show behind the toolbar
        // as well as the content.
        this.setTopbarBackgroundColor(Color.TRANSPARENT);
        this.getToolbar().setBackgroundColor(Color.TRANSPARENT);
        this.getLayoutRoot().setBackground(drawable);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.setTopbarBackgroundColor(Color.TRANSPARENT);
        this.getToolbar().setBackgroundColor(Color.TRANSPARENT);
        this.getLayoutRoot().setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resid) {
        if(DEBUG) {
            Log.d(TAG, "Layout root id = " + this.getLayoutRoot().getId());
        }
        this.setTopbarBackgroundColor(Color.TRANSPARENT);
        this.getToolbar().setBackgroundColor(Color.TRANSPARENT);
        this.getLayoutRoot().setBackgroundResource(resid);
    }

    @Override
    public void setToolbarTitle(String text) {
        // Blanks the toolbar's built-in title so it does not appear beside the centered one.
        super.setToolbarTitle("");
        mTitleView.setText(text);
    }

    @Override
    public void setToolbarTitle(int resId) {
        super.setToolbarTitle("");
        mTitleView.setText(resId);
    }

    @Override
    public String getToolbarTitle() {
        // Reads the centered view rather than the toolbar, whose title these overrides keep empty.
        return mTitleView.getText().toString();
    }

    @Override
    public void setToolbarTitleColor(int color) {
        // Only the centered view is recolored; the parent's cached color is left unchanged, so
        // getToolbarTitleColor does not reflect this call.
        mTitleView.setTextColor(color);
    }

    private void initUi() {
        setToolbarNavigationIcon(R.drawable.ic_topbar_activity_back);

        // The title view must exist before setToolbarTitle runs, because the overridden setter
        // dereferences it.
        initTitleView(this);
        setToolbarTitle("");
    }

    private void initTitleView(Context context) {
        mTitleView = new TextView(this);
        mTitleView.setText("");
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_SP);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        getToolbarContainer().addView(mTitleView, params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onNavigationClick();
        }

        // Returns true for every item, so all selections are consumed here and not passed on.
        return true;
    }

    protected void onNavigationClick() {
        finish();
    }
}
