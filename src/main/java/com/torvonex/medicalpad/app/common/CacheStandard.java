/*
 * Builds cache folder paths and per-item keys for ACache: each folder has a matching tag method,
 * and member and nursing icons are keyed by their model's id.
 */
package com.torvonex.medicalpad.app.common;

import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.model.NursingInformation;

import java.io.File;

/**
 * Folders (under the app's cache dir) and keys of the disk caches used with ACache.
 */
public class CacheStandard {

	/**
	 * Reads applicationContext from GlobalObject, which must be set before any path method runs;
	 * the name "member_icon" gives <cacheDir>/member_icon.
	 */
	private static String path(String name) {
		return new File(GlobalObject.getInstance().applicationContext.getCacheDir(), name).getPath();
	}

	public static String getLauncherMemberIconPath() {
		return path("member_icon");
	}

	public static String getLauncherMemberIconTag(Member member) {
		return "member_icon_" + member.id;
	}

	public static String getHealthServiceAdInfoPath() {
		return path("health_service_ad");
	}

	public static String getHealthServiceAdInfoTag() {
		return "health_service_ad_info";
	}

	public static String getNursingInformationIconPath() {
		return path("nursing_icon");
	}

	public static String getNursingInformationIconTag(NursingInformation nursingInformation) {
		return "nursing_icon_" + nursingInformation.id;
	}
}
