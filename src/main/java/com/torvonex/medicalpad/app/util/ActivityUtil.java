/*
 * Two window helpers for an activity: one hides the system bars in sticky immersive mode, and the
 * other closes the soft keyboard for the focused view.
 */
package com.torvonex.medicalpad.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtil {

	/** Hides the status and navigation bars; a swipe shows them only for a moment. */
	public static void hideStatusbarPersistance(Activity activity) {
		// The flags replace the decor view's whole system UI visibility value instead of adding to
		// it.
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Does nothing for a null activity or when no view has focus, because the keyboard is closed
	 * through the focused view's window token.
	 */
	public static void hideSoftwareInput(Activity activity) {
		if (activity == null) {
			return;
		}
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
