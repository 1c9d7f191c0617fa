package com.torvonex.medicalpad.app.ui.base;

import android.support.v4.app.DialogFragment;

/**
 * This class provides a handy
 * {@link android.app.Dialog}
 * integrated with a
 * {@link android.view.View}
 * that can be shown, hidden, or dismissed according to the life-cycle of its
 * containing {@link android.support.v4.app.FragmentActivity}.
*/
public class BaseSupportDialogFragment extends DialogFragment {

    /**
     * Public and non-final, so callers may reassign it per instance. It is not static.
     */
    public String DIALOG_TAG = "base_support_dialog";
}
