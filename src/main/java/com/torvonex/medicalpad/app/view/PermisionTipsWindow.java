package com.torvonex.medicalpad.app.view;

import android.content.Context;

import com.torvonex.medicalpad.app.R;

/**
 * 权限被拒后的提示框: PositiveAndNegativeDialogPopWindow with the permission tip as its text
 */
public class PermisionTipsWindow extends PositiveAndNegativeDialogPopWindow {

    public PermisionTipsWindow(Context mContext) {
        super(mContext);
        setTextSubjectText(mContext.getString(R.string.views_permision_tips));
    }
}
