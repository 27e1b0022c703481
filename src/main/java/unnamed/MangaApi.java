/*
 * The calls a manga server answers, and any of them may throw. They cover listing and syncing a
 * source's mangas, one manga's info or its changes since a time, the sources themselves, a
 * chapter's page URLs, the latest updates, batch lookups by id and the country name.
 */
package unnamed;

import com.zalsavel.mangarock.android.lib.model.Manga;
import com.zalsavel.mangarock.android.lib.model.MangaSource;
import com.zalsavel.mangarock.android.lib.model.MangaSyncResult;
import com.zalsavel.mangarock.android.lib.model.MangaUpdateInfo;
import com.zalsavel.mangarock.android.lib.model.wrapper.ListMangaWrapper;
import com.zalsavel.mangarock.android.lib.model.wrapper.MangaInfoWrapper;

import java.util.Date;
import java.util.List;

/**
 * The manga server's API, implemented by MangaApiService.
 */
public interface MangaApi {
    ListMangaWrapper listMangas(Integer sourceId, String country) throws Exception;

    Manga getMangaUpdate(Integer sourceId, Integer mangaId, Date last) throws Exception;

    /**
     * MangaSyncController passes the stored lastUpdate times 1000, or 0 when no chapter is stored.
     */
    MangaInfoWrapper getMangaInfo(Integer sourceId, Integer mangaRockId, long lastUpdatedTime) throws Exception;

    List<MangaSource> getMangaSources() throws Exception;

    MangaSyncResult syncManga(Long lastSyncTime, Integer sourceId, String country) throws Exception;

    List<String> getPageUrls(Integer chapterId, Integer sourceId) throws Exception;

    /**
     * Has the same signature as getPageUrls.
     */
    List<String> reloadPageUrls(Integer chapterId, Integer sourceId) throws Exception;

    List<MangaUpdateInfo> getUpdates(String country, int sourceId) throws Exception;

    List<Manga> getMangasByIds(List<Integer> mangaIds, List<Long> mangaTimestamps) throws Exception;

    String detectCountryName() throws Exception;
}
