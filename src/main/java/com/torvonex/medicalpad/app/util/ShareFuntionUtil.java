/*
 * Builds a plain-text ACTION_SEND intent with theme as subject and theme, a newline and url as
 * text, and starts it through a chooser titled 分享到.
 */
package com.torvonex.medicalpad.app.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a page through the system's share chooser.
 */
public class ShareFuntionUtil {

	public static void initShareIntent(Activity activity, String theme, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, theme);
		intent.putExtra(Intent.EXTRA_TEXT, theme + "\n" + url);
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
