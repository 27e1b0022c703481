/*
 * Stores the premium state in default shared preferences as a SHA-256 hex digest of the package
 * name and the flag. checkKey recomputes the digest for true and compares. A missing entry, or one
 * written with false, fails the check.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalsavel.mangarock.android.app.App;

import java.security.MessageDigest;

/**
 * Keeps the premium flag as a digest bound to this app, so only what encryptAndStore(true) wrote
 * passes checkKey.
 */
public class CryptoUtils {
    private static final String KEY = "premium-key";

    public static boolean checkKey() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        String stored = prefs.getString(KEY, null);
        // stored != null comes first, so a missing key returns false without computing the digest.
        return stored != null && stored.equals(digest(App.getContext(), true));
    }

    public static void encryptAndStore(boolean premium) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // commit writes the preference synchronously before returning.
        prefs.edit().putString(KEY, digest(App.getContext(), premium)).commit();
    }

    private static String digest(Context context, boolean premium) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // For a flag of true the input is the package name followed by :premium:true, encoded
            // as UTF-8.
            byte[] hash = md.digest((context.getPackageName() + ":premium:" + premium).getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // %02x writes each byte as two lowercase hex digits, giving 64 characters for the
                // 32-byte hash.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest or the encoding are rethrown as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
