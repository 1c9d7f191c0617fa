/*
 * Member variant that replaces the default member icon with the guest icon after either Member
 * constructor finishes; Member sets the family when one is given.
 */
package com.torvonex.medicalpad.app.model;

import android.content.Context;

import com.torvonex.medicalpad.app.R;

public class GuestMember extends Member {

	public GuestMember(Context context) {
		super(context);
		init(context);
	}
	
	public GuestMember(Context context, Family family) {
		super(context, family);
		init(context);
	}
	
	private void init(Context context) {
		// A null context leaves icon null, because Member's own init has already skipped loading
		// one.
		if (context == null) {
			return ;
		}
		icon = context.getResources().getDrawable(R.drawable.launcher_member_icon_guest);
	}

}
