/*
 * Calls each MangaApi method through ApiProvider against the stub server and checks the parsed
 * results. These cover manga lists per source and country, manga info with its plain-text
 * outcomes, updates, sources with headers and categories, sync results, page urls from the primary
 * and mirror hosts, lookups by id, country detection, and the NetworkException once the server is
 * gone. setUp resets singletons and starts the server before taking the api.
 */
package unnamed;

import com.zalsavel.mangarock.android.lib.model.Manga;
import com.zalsavel.mangarock.android.lib.model.MangaSource;
import com.zalsavel.mangarock.android.lib.model.MangaSourceStatus;
import com.zalsavel.mangarock.android.lib.model.MangaSyncResult;
import com.zalsavel.mangarock.android.lib.model.MangaUpdateInfo;
import com.zalsavel.mangarock.android.lib.model.wrapper.ListMangaWrapper;
import com.zalsavel.mangarock.android.lib.model.wrapper.MangaInfoWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import testsupport.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

// Every MangaApiService call against the stand-in (stubs/data.json), through ApiProvider.
@RunWith(RobolectricTestRunner.class)
public class MangaApiServiceTest {
    private MangaApi api;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.server();
        // The api is taken after singletons are cleared and the server is up, so each test gets a
        // fresh one.
        api = ApiProvider.getInstance().getApi();
    }

    @Test
    public void listMangasGivesTheSourcesMangasForTheCountry() throws Exception {
        // Source 4 with a country yields that country's list and the data's timestamp: two mangas
        // for the United States, three for Vietnam.
        ListMangaWrapper us = api.listMangas(4, "United States");
        assertEquals(1700003000L, us.timestamp);
        assertEquals(2, us.mangas.size());
        assertEquals("Iron Harbor", us.mangas.get(0).getName());
        assertEquals(3, api.listMangas(4, "Vietnam").mangas.size());
    }

    @Test
    public void getMangaInfoGivesTheMangaOrOneOfThePlainTextAnswers() throws Exception {
        // last = 0 is older than any update, so the full manga with its three chapters comes back.
        MangaInfoWrapper info = api.getMangaInfo(4, 101, 0);
        assertEquals(101, info.manga.getId());
        assertEquals(3, info.manga.getChapters().size());
        assertEquals("Chapter 3", info.manga.getChapters().get(2).getTitle());
        // last is in milliseconds; the manga's last_update (seconds) is not after it
        assertTrue(api.getMangaInfo(4, 101, 1700003000000L).isNotUpdated);
        // Source 7 gives the not-available answer for the same manga, and unknown manga 999 gives
        // the invalid one. Each is a flag on the wrapper, not an exception.
        assertTrue(api.getMangaInfo(7, 101, 0).isNotAvailable);
        assertTrue(api.getMangaInfo(4, 999, 0).isInvalid);
    }

    @Test
    public void getMangaUpdateGivesTheMangaWithChapters() throws Exception {
        // Date(0) asks for changes since the epoch, so the whole manga with both chapters comes
        // back.
        Manga manga = api.getMangaUpdate(4, 102, new Date(0));
        assertEquals("Paper Moon Cafe", manga.getName());
        assertEquals(2, manga.getStatus());
        assertEquals(2, manga.getChapters().size());
    }

    @Test
    public void getMangaSourcesGivesEverySourceWithHeadersAndCategories() throws Exception {
        List<MangaSource> sources = api.getMangaSources();
        // All four sources are listed, including the disabled last one. The first has five
        // categories and a Referer header.
        assertEquals(4, sources.size());
        assertEquals(4, sources.get(0).getId());
        assertEquals(MangaSourceStatus.ENABLED, sources.get(0).getStatus());
        assertEquals(5, sources.get(0).getCategoryMap().size());
        assertEquals("Referer", sources.get(0).getHeaders().get(0).getName());
        assertEquals(MangaSourceStatus.DISABLED, sources.get(3).getStatus());
    }

    @Test
    public void syncMangaGivesTheMangasChangedSinceTheTimestamp() throws Exception {
        // From timestamp 1700001500 two changed mangas come back. The result carries the newest
        // timestamp, 1700003000, and the second manga's last update, 1700002000.
        MangaSyncResult result = api.syncManga(1700001500L, 4, "Vietnam");
        assertEquals(1700003000L, result.getTimestamp());
        assertEquals(2, result.getMangas().size());
        assertEquals(1700002000L, result.getMangas().get(1).getSyncingLastUpdate());
    }

    @Test
    public void getPageUrlsGivesTheChaptersPageUrls() throws Exception {
        // The chapter's three pages come from the primary image host, in page order.
        assertEquals(Arrays.asList("http://img.reader.example/4/1001/1.png",
                "http://img.reader.example/4/1001/2.png", "http://img.reader.example/4/1001/3.png"),
                api.getPageUrls(1001, 4));
    }

    @Test
    public void reloadPageUrlsReadsThePageUrlsFromTheMirror() throws Exception {
        // The mirror host gives chapter 1002's two page urls.
        assertEquals(Arrays.asList("http://img2.reader.example/4/1002/1.png",
                "http://img2.reader.example/4/1002/2.png"), api.reloadPageUrls(1002, 4));
    }

    @Test
    public void getUpdatesGivesTheNewestChaptersOrNullOnATextReply() throws Exception {
        List<MangaUpdateInfo> updates = api.getUpdates("Vietnam", 4);
        assertEquals(3, updates.size());
        assertEquals(101, updates.get(0).getMangaId());
        assertEquals(1003, updates.get(0).getChapterId());
        // Source 99 gets a plain-text reply, which becomes null rather than a list.
        assertNull(api.getUpdates("Vietnam", 99));
    }

    @Test
    public void getMangasByIdsPostsThePairsAndGivesNullForUnchanged() throws Exception {
        // Ids and last-update times pair up by position. 101 comes back with chapters, 102's time
        // matches so it is null, and unknown 999 is null too.
        List<Manga> mangas = api.getMangasByIds(Arrays.asList(101, 102, 999),
                Arrays.asList(1700000000L, 1700002000L, 0L));
        assertEquals(101, mangas.get(0).getId());
        assertEquals(3, mangas.get(0).getChapters().size());
        assertNull(mangas.get(1));
        assertNull(mangas.get(2));
    }

    @Test
    public void detectCountryNameGivesTheCallersCountry() throws Exception {
        // The country comes from the server's reply to the caller.
        assertEquals("Vietnam", api.detectCountryName());
    }

    @Test
    public void callsFailWithNetworkExceptionWhenTheServerIsDown() throws Exception {
        // With the server stopped, the request fails and surfaces as NetworkException; fail() is
        // reached only if nothing is thrown.
        TestEnv.stopServer();
        try {
            api.listMangas(4, "Vietnam");
            fail();
        } catch (NetworkException expected) {
        }
    }
}
