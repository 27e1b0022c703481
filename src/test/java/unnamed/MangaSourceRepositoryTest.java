/*
 * Checks that MangaSourceDao downloads sources from the stub server, stores them and reads them
 * back with the server down. It also checks that a new download keeps the user's own settings and
 * rewrites each source's categories and headers. The second test checks that SourceListTask hands
 * its callback either a list of source ids or an error. ids reduces a source list to its ids so
 * whole lists compare as strings.
 */
package unnamed;

import com.zalsavel.mangarock.android.lib.model.MangaSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MangaSourceRepositoryTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.server();
    }

    static List<Integer> ids(List<MangaSource> sources) {
        List<Integer> ids = new ArrayList<Integer>();
        for (MangaSource source : sources) {
            ids.add(source.getId());
        }
        return ids;
    }

    @Test
    public void downloadsStoresAndReloadsSources() throws Exception {
        MangaSourceDao dao = DataProvider.getInstance().getMangaSourceDao();
        // enabled and selected, English first, then by language
        assertEquals("[4, 7, 9]", ids(dao.getAllMangaSources()).toString());
        // The current source is 4, and it is also written to preferences.
        assertEquals(4, dao.getCurrentMangaSource().getId());
        assertEquals(4, AppPreferences.getMangaSource());
        assertEquals("Referer", dao.getSourceHeaders(4).get(0).getName());

        MangaSource spanish = dao.getMangaSourceById(7);
        spanish.setUserSelected(false);
        List<MangaSource> changed = new ArrayList<MangaSource>();
        changed.add(spanish);
        // Source 7 is unselected and source 4 given lastUpdate 123, so the later reloads can show
        // that these user values survive.
        dao.saveMangaSources(changed);
        MangaSource english = dao.getMangaSourceById(4);
        english.setLastUpdate(123);
        dao.saveMangaSource(english);

        // from the database, without the server
        TestEnv.stopServer();
        // With the server stopped, refreshSources leaves hasSources false. getMangaSources(false)
        // then reads all four sources from the database, with source 7 now left out of the
        // selected list.
        dao.refreshSources();
        assertFalse(dao.hasSources());
        List<MangaSource> stored = dao.getMangaSources(false);
        assertEquals(4, stored.size());
        assertEquals("[4, 9]", ids(dao.getAllMangaSources()).toString());
        assertEquals(123, dao.getMangaSourceById(4).getLastUpdate());
        assertEquals(5, dao.getMangaSourceById(4).getCategoryMap().size());

        // a refresh downloads again, keeps the user's settings and rewrites the children
        TestEnv.server();
        // Downloading again keeps source 7 unselected and source 4's lastUpdate at 123.
        dao.getMangaSources(true);
        assertFalse(dao.getMangaSourceById(7).isUserSelected());
        assertEquals(123, dao.getMangaSourceById(4).getLastUpdate());
        dao.refreshSources();
        dao.getMangaSources(false);
        assertEquals(5, dao.getMangaSourceById(4).getCategoryMap().size());
        // After another refresh the children are replaced rather than added twice, so there are
        // still five categories and one header.
        assertEquals(1, dao.getSourceHeaders(4).size());
    }

    @Test
    public void sourceListTaskGivesSelectedSourcesOrError() throws Exception {
        final List<Object> answers = new ArrayList<Object>();
        SourceListTask.ResultCallback callback = new SourceListTask.ResultCallback() {
            public void onSourcesLoaded(List<MangaSource> sourceList) {
                answers.add(ids(sourceList));
            }

            public void onError(Throwable error) {
                answers.add(error);
            }
        };
        // Sources are loaded first so that source 9 can be unselected on the object the DAO
        // returns.
        DataProvider.getInstance().getMangaSourceDao().getMangaSources(false);
        DataProvider.getInstance().getMangaSourceDao().getMangaSourceById(9).setUserSelected(false);
        // The three tasks differ only in their arguments. settle waits for all of them and for
        // their callbacks on the main looper.
        new SourceListTask(callback).execute(true, false);
        new SourceListTask(callback).execute(false, false);
        new SourceListTask(callback).execute(true);
        TestEnv.settle();
        // Answers arrive in execute order because AsyncTask.execute runs tasks one after another.
        // The first list leaves out 9, the second includes it, and passing a single argument ends
        // in ArrayIndexOutOfBoundsException sent to onError.
        assertEquals("[4, 7, 12]", answers.get(0).toString());
        assertEquals("[4, 7, 9, 12]", answers.get(1).toString());
        assertTrue(answers.get(2) instanceof ArrayIndexOutOfBoundsException);
    }
}
