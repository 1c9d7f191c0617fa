package com.torvonex.medicalpad.app.ui.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the app's framework fragments (they live in the framework FragmentManager, also as
 * pages of MainActivity's pager). A is the host's type; it is bound to Activity only, since
 * TestActivity, an AppCompatActivity, hosts HealthIndicatorsFragment (typed for MainActivity).
 * <p>
 * lazyLoad() runs once per created view, as soon as that view is there and the fragment is seen:
 * its user-visible hint is set (a pager sets it for the current page only) and it is not hidden.
 * onShow()/onHide() follow the fragment's visibility while it is resumed; subclasses may also call
 * them, since each one only records whether the fragment is shown.
 */
public class BaseFragment<A extends Activity> extends Fragment {
    protected String TAG = getClass().getSimpleName();
    protected static boolean DEBUG = true;

    /** The host activity, set on attach. */
    protected A mActivity;

    private boolean viewCreated = false;
    private boolean loaded = false;
    private boolean shown = false;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (A) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loaded = false;
        tryLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
        dispatchVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        tryLazyLoad();
        dispatchVisibility();
    }

    /** Loads the fragment's data; called when it is first seen after its view was created. */
    protected void lazyLoad() {
    }

    /** The fragment has become visible. */
    protected void onShow() {
        shown = true;
    }

    /** The fragment is no longer visible. */
    protected void onHide() {
        shown = false;
    }

    /** Refreshes the fragment after the shared state changed (MainActivity calls it on each page). */
    public void update() {
    }

    private boolean isSeen() {
        return getUserVisibleHint() && !isHidden();
    }

    private void tryLazyLoad() {
        if (viewCreated && !loaded && isSeen()) {
            loaded = true;
            lazyLoad();
        }
    }

    private void dispatchVisibility() {
        if (!isResumed()) {
            return;
        }
        if (isSeen() && !shown) {
            onShow();
        } else if (!isSeen() && shown) {
            onHide();
        }
    }
}
