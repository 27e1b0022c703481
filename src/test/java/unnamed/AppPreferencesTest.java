/*
 * Checks that stored settings read back what was written, that the default language follows the
 * JVM locale only when the tests expect that language to be offered, that the premium price amount
 * is parsed out of its price text, and that premium status is set only through its setter and not
 * by the raw preference flag. Each test starts from TestEnv.reset, so no singleton keeps state
 * from an earlier test.
 */
package unnamed;

import android.preference.PreferenceManager;

import com.zalsavel.mangarock.android.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import testsupport.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void settingsAreStoredAndReadBack() {
        AppPreferences.setMangaSource(7);
        AppPreferences.setAppCountry("Vietnam");
        AppPreferences.setViewerReadingDirection(false);
        assertEquals(7, AppPreferences.getMangaSource());
        assertEquals("Vietnam", AppPreferences.getAppCountry());
        // Storing a country also records that the location is known.
        assertTrue(AppPreferences.isUserLocationDetected());
        assertFalse(AppPreferences.getViewerReadingDirection());
    }

    @Test
    public void defaultLanguageComesFromAvailableLanguages() {
        // The default locale is global to the JVM, so it is saved here and restored in finally;
        // otherwise later tests would run under Japanese.
        Locale previous = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRENCH);
            assertEquals("fr", AppPreferences.getDefaultAppLanguage(App.getContext()));
            Locale.setDefault(Locale.JAPANESE);
            // Japanese is expected to fall back to English, and getAppLanguage with nothing stored
            // gives the same English default.
            assertEquals("en", AppPreferences.getDefaultAppLanguage(App.getContext()));
            assertEquals("en", AppPreferences.getAppLanguage());
        } finally {
            Locale.setDefault(previous);
        }
    }

    @Test
    public void priceAmountIsParsedFromThePriceText() {
        // With nothing stored the amount is 3.99. "US$ 12.50" yields 12.5, so the number is taken
        // from inside the text. Text with no number gives 0.
        assertEquals(3.99f, AppPreferences.getPremiumPriceAmount(), 0.001f);
        AppPreferences.setPremiumPrice("US$ 12.50");
        assertEquals(12.5f, AppPreferences.getPremiumPriceAmount(), 0.001f);
        AppPreferences.setPremiumPrice("free");
        assertEquals(0f, AppPreferences.getPremiumPriceAmount(), 0f);
    }

    @Test
    public void premiumIsUnpaidUntilAPurchaseStoresIt() {
        assertFalse(AppPreferences.isPremiumVersion());
        // The plain flag alone does not pass the check.
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
                .putBoolean("premium-version", true).commit();
        assertFalse(AppPreferences.isPremiumVersion());
        // Only setPremiumVersion(true) makes the check pass, and setPremiumVersion(false) undoes
        // it.
        AppPreferences.setPremiumVersion(true);
        assertTrue(AppPreferences.isPremiumVersion());
        AppPreferences.setPremiumVersion(false);
        assertFalse(AppPreferences.isPremiumVersion());
    }
}
