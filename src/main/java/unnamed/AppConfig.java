/*
 * Supplies build-wide settings from compile-time string constants: a version label and the query
 * and search endpoints. Each getter compares one constant against fixed literals, so editing a
 * constant switches what every caller gets without touching the callers.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppConfig {

	private static final String APP_VERSION = "1.0.4";
	private static final String INTERNAL_BUILD = "false";
	private static final String BUILD_TYPE = "live";
	private static final String DEV_API_BASE_URL = "http://dev.company.example/mr2crawler/queryv2/mrdodquery100.php";
	private static final String DEV_SEARCH_URL = "http://dev.company.example/mr2crawler/queryv2/mrdodsearch.php";

	private static final String LIVE_API_BASE_URL = "http://api.reader.example/queryv2/mrdodquery104.php";
	private static final String LIVE_SEARCH_URL = "http://api.reader.example/queryv2/mrdodsearch.php";

	/**
	 * Only the exact string "false" gives false; any other value, including different casing or a
	 * typo, counts as an internal build.
	 */
	public static boolean isInternalBuild() {
		boolean internal = true;
		if ("false".equals(INTERNAL_BUILD)) {
			internal = false;
		}
		return internal;
	}

	/**
	 * If the version constant still contains the placeholder text, the name is read from the
	 * installed package and suffixed "-eclipse"; with a null context or an unknown package it
	 * becomes "Unknown-eclipse". Otherwise an internal build appends "-internal", e.g.
	 * "1.0.4-internal", and a release returns the constant as is.
	 */
	public static String getVersionName(Context context) {
		if (APP_VERSION.contains("CONFIG.VERSION")) {
			String versionName = "Unknown";
			if (context != null) {
				try {
					PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					versionName = pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
			return versionName + "-eclipse";
		}

		if (isInternalBuild()) {
			return APP_VERSION + "-internal";
		}
		return APP_VERSION;
	}

	/**
	 * Any build type other than "dev" falls through to the live endpoint, so an unrecognised value
	 * still gives a live URL.
	 */
	public static String getApiBaseUrl() {
		if ("dev".equals(BUILD_TYPE)) {
			return DEV_API_BASE_URL;
		}

		if ("live".equals(BUILD_TYPE)) {
			return LIVE_API_BASE_URL;
		}

		return LIVE_API_BASE_URL;
	}

	/**
	 * Same selection as getApiBaseUrl, applied to the search endpoint.
	 */
	public static String getSearchUrl() {
		if ("dev".equals(BUILD_TYPE)) {
			return DEV_SEARCH_URL;
		}

		if ("live".equals(BUILD_TYPE)) {
			return LIVE_SEARCH_URL;
		}

		return LIVE_SEARCH_URL;
	}

}
