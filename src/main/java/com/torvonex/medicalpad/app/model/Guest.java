/*
 * Member variant that, once Member's constructor has run, resets nickname and id to the defaults
 * and swaps in a family-account icon.
 */
package com.torvonex.medicalpad.app.model;

import android.content.Context;

import com.torvonex.medicalpad.app.R;

public class Guest extends Member {

	private Context mContext; 
	
	public Guest(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	private void init() {
		nickName = "Guest";
		
		// Unlike Member, there is no null check here, so a null context throws
		// NullPointerException.
		icon = mContext.getResources().getDrawable(R.drawable.family_account_icon_default);
		
		id = DEFAULT_ID;
	}
	
}
