/*
 * Family subtype that adds no state or behavior and only forwards the context to Family.
 */
package com.torvonex.medicalpad.app.model;

import android.content.Context;

public class GuestFamily extends Family {

	public GuestFamily(Context context) {
		super(context);
	}

}
