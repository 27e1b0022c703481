/*
 * Contract for manga data. It saves and deletes manga and their chapters, queries manga as cursors
 * by tag, keyword, filters or search text, and builds the latest-manga page. It syncs and
 * refreshes data from a source and reports update information and favorites. DataProvider supplies
 * SourceDataStore in MOCK mode and MangaSyncController in other modes apart from FAILED.
 */
package unnamed;

import android.database.Cursor;

import com.zalsavel.mangarock.android.app.fragments.MangaLatestFragment;
import com.zalsavel.mangarock.android.lib.model.Manga;
import com.zalsavel.mangarock.android.lib.model.MangaChapter;
import com.zalsavel.mangarock.android.lib.model.MangaSource;
import com.zalsavel.mangarock.android.lib.model.MangaSyncResult;
import com.zalsavel.mangarock.android.lib.model.MangaUpdateInfo;
import com.zalsavel.mangarock.android.lib.model.RecentManga;
import com.zalsavel.mangarock.android.lib.model.wrapper.MangaInfoWrapper;

import java.util.Date;
import java.util.List;

public interface MangaDao {
    void saveMangaList(List<Object> mangaList) throws Exception;

    void saveManga(Manga manga) throws Exception;

    void deleteManga(Manga manga) throws Exception;

    void deleteMangaList(List<Object> all) throws Exception;

    Cursor queryAllManga() throws Exception;

    Cursor queryByTag(String tag) throws Exception;

    Cursor queryByKeyword(String keyword) throws Exception;

    Cursor queryMangaByFilters(MangaSource source, String country, int status, List<String> categories, int sortBy, String keyword) throws Exception;

    Cursor searchManga(String query) throws Exception;

    MangaInfoWrapper getMangaInfo(final int mangaId, int sourceId) throws Exception;

    void saveChapter(Manga manga, MangaChapter chapter) throws Exception;

    MangaLatestFragment.LatestPage getLatestMangaPage(int source, String last, boolean asc, int sortBy, int quantity, String country) throws Exception;

    List<Integer> getChapterIds(int mangaId) throws Exception;

    void refreshAll() throws Exception;

    MangaSyncResult syncManga(String country, int sourceId, long since) throws Exception;

    Manga getMangaById(int mangaId) throws Exception;

    Manga findManga(int mangaId) throws Exception;

    List<Manga> getMangaBySource(MangaSource source, String country, boolean store) throws Exception;

    List<MangaUpdateInfo> getUpdateInfos(int sourceId, String country) throws Exception;

    List<Integer> diffChapterIds(List<MangaChapter> oldChapters, List<MangaChapter> newChapters);

    /**
     * ChapterDownloadController calls this with the epoch as the timestamp and includeChapters set
     * to true, so that a chapter missing locally gets stored before it is read again by id.
     */
    Manga getMangaUpdatedSince(int mangaId, int sourceId, Date timestamp, boolean includeChapters) throws Exception;

    List<Manga> getMangasByIds(List<Integer> mangaIds, List<Long> timestamps) throws Exception;

    String getLastUpdate() throws Exception;

    void clearAll() throws Exception;

    void updateChapter(Manga manga, MangaChapter chapter, int page) throws Exception;

    RecentManga getRecentManga(int mangaId);

    boolean isMangaSaved(int sourceId, String country);

    boolean isFavorite(int mangaId);
}
