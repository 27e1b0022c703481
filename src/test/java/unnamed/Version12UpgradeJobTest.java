/*
 * Robolectric test of the upgrade that App.onCreate runs when the stored version code is below 12.
 * With 12 already stored, the chosen source stays 7. After the version is set to 11, a second
 * onCreate resets the source to -1, deletes saved manga 5 and the 4/101 folder, sets the country
 * and the detected flag, and stores version 12.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zalsavel.mangarock.android.app.App;
import com.zalsavel.mangarock.android.lib.model.Manga;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import testsupport.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Version12UpgradeJobTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.server();
    }

    @Test
    public void appStartRunsUpgradeOnceThenStoresVersion() throws Exception {
        Context context = App.getContext();
        // Source 7, manga 5 and folder 4/101 are markers that the first onCreate must leave in
        // place and the upgrade must remove.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("manga-source", 7).commit();
        MangaDao dao = DataProvider.getInstance().getMangaDao();
        dao.saveManga(new Manga().fromJson(new JSONObject("{\"id\":5,\"name\":\"Kept\"}")));
        File folder = new File(context.getExternalFilesDir(null), "4/101");
        assertTrue(folder.mkdirs());

        // stored version 12: nothing runs
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        // settle lets any work that onCreate posted finish before the assertions read its results.
        TestEnv.settle();
        assertEquals(7, AppPreferences.getMangaSource());

        AppPreferences.setVersionCode(11);
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        TestEnv.settle();
        // Only lowering the stored version to 11 makes this second onCreate change the stored
        // data.
        assertEquals(-1, AppPreferences.getMangaSource());
        assertNull(dao.findManga(5));
        assertFalse(folder.exists());
        assertEquals("Vietnam", AppPreferences.getAppCountry());
        assertTrue(AppPreferences.isUserLocationDetected());
        assertEquals(12, AppPreferences.getVersionCode(context));
    }
}
