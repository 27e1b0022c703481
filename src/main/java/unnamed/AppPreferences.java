/*
 * Wraps the default SharedPreferences as static getters and setters, one pair per key, each
 * fetching the preferences from App.getContext() on every call. Every setter writes with commit(),
 * which writes synchronously, so the value is persisted when the call returns but the calling
 * thread waits for the disk write. Getters pass their defaults inline, so a key that was never
 * written, or was removed, reads as that default. A few entries combine state: setAppCountry also
 * marks the location as detected, the language falls back to a match on the device locale, and
 * premium status is answered through CryptoUtils.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalsavel.mangarock.android.app.App;
import com.zalsavel.mangarock.android.app.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("All")
public class AppPreferences {
	/**
	 * Shared logger, used only for the reading-direction trace messages.
	 */
	static AppLogger logger = AndroidLogger.getInstance();

	private static String country = "United States";

	/**
	 * Constant false; no preference backs it.
	 */
	public static boolean isDisabledFeature() {
		return false;
	}

	public static String getPremiumSku() {
		return "sku_premium";
	}

	/**
	 * False until setUserLocationDetected(true) or setAppCountry has run, since setAppCountry
	 * writes the same key.
	 */
	public static boolean isUserLocationDetected() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getBoolean("is-user-location-detected", false);
	}

	public static void setUserLocationDetected(boolean val) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is-user-location-detected", val);
		editor.commit();
	}

	/**
	 * Compares the device locale's language code case-insensitively with each entry of the
	 * available_languages resource array and returns the array's own spelling; a device language
	 * that is not listed, or an empty array, gives "en".
	 */
	public static String getDefaultAppLanguage(Context context) {
        String currentLang = Locale.getDefault().getLanguage();
		String[] availableLanguages = context.getApplicationContext().getResources().getStringArray(R.array.available_languages);

        for (String language : availableLanguages) {
           if (language.equalsIgnoreCase(currentLang)) {
               return language;
           }
        }
        return "en";
	}

	/**
	 * Defaults to true, so a fresh install, or one whose key was removed, reports first run.
	 */
	public static boolean isFirstTime() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getBoolean("is-first-time", true);
	}

	public static void setFirstTime(boolean val) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is-first-time", val);
		editor.commit();
	}

	public static boolean isReadingDirectionDetected() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getBoolean("viewer-detect-reading-direction", false);
	}

	public static void setReadingDirectionDetected(boolean val) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("viewer-detect-reading-direction", val);
		editor.commit();
	}

	/**
	 * Defaults to true when never set.
	 */
	public static boolean isAutoDownloadNextChapter() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getBoolean("viewer-auto-download-next-chap", true);
	}

	public static void setAutoDownloadNextChapter(boolean val) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("viewer-auto-download-next-chap", val);
		editor.commit();
	}


	/**
	 * Defaults to true; the downloaded list has its own separate key below.
	 */
	public static boolean isFavoriteGroupedBySources() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getBoolean("favorite-group-by-sources", true);
	}

	public static void setFavoriteGroupedBySources(boolean val) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("favorite-group-by-sources", val);
		editor.commit();
	}

	public static boolean isDownloadedGroupedBySources() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getBoolean("downloaded-group-by-sources", true);
	}

	public static void setDownloadedGroupedBySources(boolean val) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("downloaded-group-by-sources", val);
		editor.commit();
	}

	/**
	 * Defaults to false.
	 */
	public static boolean isDownloadedSortedByLatestRead() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getBoolean("downloaded-sort-by-latest-read", false);
	}

	public static void setDownloadedSortedByLatestRead(boolean val) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("downloaded-sort-by-latest-read", val);
		editor.commit();
	}

	public static boolean isDownloadedAutoDeleteReadChapters() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getBoolean("downloaded-auto-delete-read-chap", false);
	}

	public static void setDownloadedAutoDeleteReadChapters(boolean val) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("downloaded-auto-delete-read-chap", val);
		editor.commit();
	}

	/**
	 * Defaults to true.
	 */
	public static boolean isFavoriteSortedByLatestUpdate() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getBoolean("favorite-sort-by-latest-update", true);
	}
	
	public static void setFavoriteSortedByLatestUpdate(boolean val) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("favorite-sort-by-latest-update", val);
		editor.commit();
	}

	/**
	 * The fallback is computed on every call from the current device locale, so until a language
	 * is saved the result can change when the system language changes.
	 */
	public static String getAppLanguage() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getString("app-language", getDefaultAppLanguage(App.getContext()));
	}

	public static void setAppLanguage(String language) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("app-language", language);
		editor.commit();
	}

	/**
	 * -1 means no source has been chosen yet.
	 */
	public static int getMangaSource() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getInt("manga-source", -1);
	}

	public static void setMangaSource(int mangaSource) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("manga-source", mangaSource);
		editor.commit();
	}

	/**
	 * Defaults to 0 when never written.
	 */
	public static int getNumberOfLatestUpdates() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getInt("number-of-latest-updates", 0);
	}

	public static void setNumberOfLatestUpdates(int numberOfLatestUpdates) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("number-of-latest-updates", numberOfLatestUpdates);
		editor.commit();
	}

	public static int getNumberOfLatestFavorites() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getInt("number-of-latest-favorites", 0);
	}

	public static void setNumberOfLatestFavorites(int numberOfLatestFavorites) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("number-of-latest-favorites", numberOfLatestFavorites);
		editor.commit();
	}

	/**
	 * Reads storage, not the static country field; "United States" is both the default and the
	 * value the version 12 upgrade treats as never detected.
	 */
	public static String getAppCountry() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getString("app-country", "United States");
	}

	/**
	 * The detected flag and the country are written in a single commit, so a reader never sees one
	 * updated without the other.
	 */
	public static void setAppCountry(String country) {
		AppPreferences.country = country;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is-user-location-detected", true);
		editor.putString("app-country", country);
		editor.commit();
	}

	/**
	 * 0 when never set.
	 */
	public static float getViewerBrightness() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getFloat("viewer-brightness", 0);
	}

	public static void setViewerBrightness(float viewerBrightness) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("viewer-brightness", viewerBrightness);
		editor.commit();
	}

	public static void setViewerReadingDirection(boolean readingDirection) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("viewer-reading-direction", readingDirection);
        logger.trace("setViewerReadingDirection " + readingDirection);
		editor.commit();
	}

	/**
	 * Reads the key twice, once for the trace message and once for the result; the default is
	 * true.
	 */
	public static boolean getViewerReadingDirection() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        logger.trace("getViewerReadingDirection " + prefs.getBoolean("viewer-reading-direction", true));
		return prefs.getBoolean("viewer-reading-direction", true);
	}

	/**
	 * Nothing in this class reads this key.
	 */
	public static void setViewerReadingMode(boolean readingMode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("viewer-reading-mode", readingMode);
		editor.commit();
	}

	/**
	 * Uses the supplied context instead of App.getContext(); 0 when no version has been recorded.
	 */
	public static int getVersionCode(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("version-code", 0);
	}

	public static void setVersionCode(int versionCode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("version-code", versionCode);
		editor.commit();
	}

	/**
	 * Answers from CryptoUtils.checkKey(), not from the "premium-version" boolean that
	 * setPremiumVersion also stores.
	 */
	public static boolean isPremiumVersion() {
		return CryptoUtils.checkKey();
	}

	/**
	 * Passes the flag to CryptoUtils before saving the plain boolean; isPremiumVersion reads only
	 * the CryptoUtils side.
	 */
	public static void setPremiumVersion(boolean premiumVersion) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		CryptoUtils.encryptAndStore(premiumVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("premium-version", premiumVersion);
		editor.commit();
	}

	/**
	 * Defaults to "3.99 US$" until a price is stored.
	 */
	public static String getPremiumPrice() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getString("premium-price", "3.99 US$");
	}

	/**
	 * Takes the first run of digits and dots, with an optional leading minus, and parses it: "3.99
	 * US$" gives 3.99, "3,99 €" stops at the comma and gives 3, and a price with no digits gives
	 * 0.
	 */
	public static float getPremiumPriceAmount() {
		String price = getPremiumPrice();
		Pattern pattern = Pattern.compile("-?[0-9.]+");
		Matcher matcher = pattern.matcher(price);
		if (matcher.find()) {
			return Float.parseFloat(matcher.group(0));
		}
		return 0;
	}

	public static void setPremiumPrice(String price) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("premium-price", price);
		editor.commit();
	}

	/**
	 * 0 when never written.
	 */
	public static long getStorageUsed() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		return prefs.getLong("storage-used", 0);
	}

	public static void setStorageUsed(long storageUsed) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("storage-used", storageUsed);
		editor.commit();
	}

	/**
	 * Uses the supplied context rather than App.getContext(); 0 when never written.
	 */
	public static int getNumEnqueuedChapters(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("num-enqueued-chapters", 0);
	}

	public static void setNumEnqueuedChapters(int numEnqueuedChapters) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("num-enqueued-chapters", numEnqueuedChapters);
		editor.commit();
	}
}
