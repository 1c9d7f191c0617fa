/*
 * Wraps the support library's permission check and request, and sorts the results.
 * onRequestPermissionsResult takes the arrays the system delivers to an activity's result callback
 * and collects each permission not granted. It then reports either granted with the full array or
 * denied with only the refused names.
 */
package com.torvonex.medicalpad.app.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permissions. onRequestPermissionsResult reports all asked permissions as granted, or
 * the refused ones as denied.
 */
public class PermissionUtil {

	public interface RuntimePermissionListener {
		void onRuntimePermissionGranted(int requestCode, String[] permission);

		void onRuntimePermissionDenied(int requestCode, String[] permission);
	}

	public static boolean hasPermission(Activity activity, String permission) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
			RuntimePermissionListener listener) {
		ArrayList<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			// A permission with no matching result counts as refused. For example, [CAMERA,
			// STORAGE] with results [GRANTED] reports STORAGE denied. An empty permissions array
			// leaves the list empty and so reports granted.
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permissions[i]);
			}
		}
		if (denied.isEmpty()) {
			listener.onRuntimePermissionGranted(requestCode, permissions);
		} else {
			listener.onRuntimePermissionDenied(requestCode, denied.toArray(new String[denied.size()]));
		}
	}
}
