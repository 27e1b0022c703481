/*
 * Declares the chapter operations the reader and the download code rely on. These cover page URL
 * lookup and reload, rebuilding a chapter's page requests, downloading with a priority, marking
 * and syncing read state, and cursor queries of a manga's chapters. Every method except
 * syncReadStatus may throw.
 */
package unnamed;

import android.database.Cursor;

import com.zalsavel.mangarock.android.lib.model.ChapterDownloadInfo;
import com.zalsavel.mangarock.android.lib.model.MangaChapter;

import java.util.List;

public interface ChapterDownloader {
    List<String> getPageUrls(int chapterId, int sourceId) throws Exception;

    void updateChapterTasks(int sourceId, int mangaId, int chapterId, List<PageRequest> chaptersInfos, boolean isPaged) throws Exception;

    List<String> reloadPageUrls(int chapterId, int sourceId) throws Exception;

    void syncReadStatus(List<MangaChapter> cachedChapters, List<MangaChapter> updatedChapters);

    ChapterDownloadInfo downloadChapter(long taskId, int sourceId, int mangaId, int chapterId, int priority) throws Exception;

    void markChapterRead(int id) throws Exception;

    /**
     * The flags choose whether the chapter list and the manga are included and whether a cache
     * request is queued.
     */
    ChapterDownloadInfo getChapterDownloadInfo(int sourceId, int mangaId, int chapterId, boolean withChapterList, int priority, boolean withManga, boolean enqueueCacheRequest) throws Exception;

    Cursor queryChaptersByManga(int mangaId, boolean ascending, boolean filter) throws Exception;
}
