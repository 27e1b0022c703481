/*
 * Robolectric tests of the manga DAO, run after TestEnv.reset() and TestEnv.server(). A list fetch
 * for source 4 and country "United States" stores mangas and the source's last update. Then each
 * filter, sort, tag and keyword query is checked by the order of the _id values it returns. Other
 * tests read manga info and chapters, record reading progress, compare chapter lists and page
 * through latest updates. The steps within a test build on the rows that earlier steps stored, so
 * their order matters.
 */
package unnamed;

import android.database.Cursor;

import com.zalsavel.mangarock.android.app.fragments.MangaLatestFragment;
import com.zalsavel.mangarock.android.lib.model.Manga;
import com.zalsavel.mangarock.android.lib.model.MangaChapter;
import com.zalsavel.mangarock.android.lib.model.MangaSource;
import com.zalsavel.mangarock.android.lib.model.wrapper.MangaInfoWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import testsupport.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MangaSyncControllerTest {
    MangaDao dao;
    MangaSource source;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.server();
        dao = DataProvider.getInstance().getMangaDao();
        source = DataProvider.getInstance().getMangaSourceDao().getCurrentMangaSource();
    }

    /**
     * Collects the _id of every row in cursor order into a string such as "[101, 900, 102]", so
     * one assertEquals checks both membership and order; it closes the cursor, so a cursor can be
     * passed here only once.
     */
    static String ids(Cursor cursor) {
        List<Integer> ids = new ArrayList<Integer>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
        }
        cursor.close();
        return ids.toString();
    }

    /**
     * Builds the Manga through its own fromJson, so test rows are parsed the same way as any JSON
     * given to Manga.
     */
    static Manga manga(String json) throws Exception {
        return new Manga().fromJson(new JSONObject(json));
    }

    @Test
    public void fetchesStoresAndQueriesTheList() throws Exception {
        // The manga is not saved before getMangaBySource and is saved after it, so that call both
        // fetches and stores; 2 is the number of source 4 mangas listed for this country.
        assertFalse(dao.isMangaSaved(4, "United States"));
        assertEquals(2, dao.getMangaBySource(source, "United States", true).size());
        assertTrue(dao.isMangaSaved(4, "United States"));
        assertEquals(1700003000L, source.getLastUpdate());
        // A third manga with rank 0, last_update 1, status 1 and category Drama is saved beside
        // the two fetched ones, so each sort and filter shows where it places a known row.
        Manga middle = manga("{\"id\":900,\"name\":\"Middle\",\"status\":1,\"rank\":0,\"last_update\":1,\"categories\":\"Drama\"}");
        middle.setSourceId(4);
        dao.saveManga(middle);

        // status 0 is any, 1 ongoing, 2 completed; sort 0 name, 1 rank, 2 newest first
        assertEquals("[101, 900, 102]", ids(dao.queryMangaByFilters(source, "", 0, null, 0, null)));
        // Under rank sort, 900's rank 0 puts it ahead of both fetched mangas.
        assertEquals("[900, 101, 102]", ids(dao.queryMangaByFilters(source, "", 0, null, 1, null)));
        // Under newest first, 900's last_update of 1 is older than either fetched manga, so it
        // comes last.
        assertEquals("[101, 102, 900]", ids(dao.queryMangaByFilters(source, "", 0, null, 2, null)));
        // Completed keeps only 102, and ongoing keeps 101 and the status-1 manga 900.
        assertEquals("[102]", ids(dao.queryMangaByFilters(source, "", 2, null, 0, null)));
        assertEquals("[101, 900]", ids(dao.queryMangaByFilters(source, "", 1, null, 0, null)));
        // The category list narrows the rows to 101 alone, so neither 102 nor 900 matches Action
        // and Adventure.
        assertEquals("[101]", ids(dao.queryMangaByFilters(source, "", 0, Arrays.asList("Action", "Adventure"), 0, null)));
        assertEquals("[102]", ids(dao.queryMangaByFilters(source, "", 0, null, 0, "moon")));
        assertEquals("[900]", ids(dao.queryByTag("Drama")));
        assertEquals("[102]", ids(dao.queryByKeyword("Sato")));
        // The source's last update comes back as text here, against the long from
        // source.getLastUpdate().
        assertEquals("1700003000", dao.getLastUpdate());

        // update since a time stores only what changed after it, and keeps the new timestamp
        dao.syncManga("Vietnam", 4, 1700001500L);
        // Syncing since 1700001500 does not store manga 103, but syncing since 1700000500 does, so
        // 103's change time lies between the two.
        assertNull(dao.findManga(103));
        dao.syncManga("Vietnam", 4, 1700000500L);
        assertEquals("Quiet Blade", dao.findManga(103).getName());
        // Neither sync moves source 4's stored time away from the value that the first list fetch
        // left.
        assertEquals(1700003000L, DataProvider.getInstance().getMangaSourceDao().getMangaSourceById(4).getLastUpdate());

        // clearAll removes both the saved mark for the source and country and every manga row.
        dao.clearAll();
        assertFalse(dao.isMangaSaved(4, "United States"));
        assertEquals("[]", ids(dao.queryAllManga()));
    }

    @Test
    public void mangaInfoChaptersAndProgress() throws Exception {
        // The first call fetches the three chapters and stores their ids in order. The second call
        // for the same manga reports isNotUpdated but still returns the three stored chapters.
        MangaInfoWrapper info = dao.getMangaInfo(101, 4);
        assertEquals(3, info.manga.getChapters().size());
        assertEquals(Arrays.asList(1001, 1002, 1003), dao.getChapterIds(101));
        info = dao.getMangaInfo(101, 4);
        assertTrue(info.isNotUpdated);
        assertEquals(3, info.manga.getChapters().size());
        // Asking through source 7 gives isNotAvailable, and an unknown manga id gives isInvalid.
        assertTrue(dao.getMangaInfo(101, 7).isNotAvailable);
        assertTrue(dao.getMangaInfo(999, 4).isInvalid);

        Manga manga = dao.getMangaById(101);
        // Saving page 5 of the second chapter makes it the recent entry, with that chapter and
        // page. It marks only that chapter as read, and the first chapter stays unread.
        dao.updateChapter(manga, manga.getChapters().get(1), 5);
        assertEquals(1002, dao.getRecentManga(101).getChapterId());
        assertEquals(5, dao.getRecentManga(101).getPage());
        assertTrue(dao.getMangaById(101).getChapters().get(1).isRead());
        assertFalse(dao.getMangaById(101).getChapters().get(0).isRead());

        // A since time at the epoch stores 102's chapters, 1011 and 1012, in order.
        dao.getMangaUpdatedSince(102, 4, new Date(0), true);
        assertEquals(Arrays.asList(1011, 1012), dao.getChapterIds(102));

        // Ids and times are paired by position; 102 yields null in its own slot instead of being
        // dropped, so the results stay aligned with the ids.
        List<Manga> favorites = dao.getMangasByIds(Arrays.asList(101, 102), Arrays.asList(1700002500L, 1700002500L));
        assertEquals("Iron Harbor", favorites.get(0).getName());
        assertNull(favorites.get(1));

        List<MangaChapter> old = manga("{\"chapters\":[{\"id\":1},{\"id\":2}]}").getChapters();
        List<MangaChapter> fresh = manga("{\"chapters\":[{\"id\":2},{\"id\":3}]}").getChapters();
        // Only ids in the fresh list that are missing from the old one are returned: from 1, 2 to
        // 2, 3 that is 3, and the dropped 1 is not reported.
        assertEquals(Arrays.asList(3), dao.diffChapterIds(old, fresh));
    }

    @Test
    public void latestUpdatesComeInPages() throws Exception {
        // The second argument is null for the first page and the previous page's last for the
        // next. With 1 as the fourth number, each page here yields a single entry, first chapter
        // 1003 and then Paper Moon Cafe.
        MangaLatestFragment.LatestPage page = dao.getLatestMangaPage(4, null, false, 0, 1, "United States");
        assertEquals(1003, page.updates.get(0).getChapterId());
        page = dao.getLatestMangaPage(4, page.last, false, 0, 1, "United States");
        assertEquals("Paper Moon Cafe", page.updates.get(0).getName());
        assertEquals(2, dao.getUpdateInfos(4, "United States").size());
    }
}
