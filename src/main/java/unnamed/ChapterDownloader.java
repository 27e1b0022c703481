package unnamed;

import android.database.Cursor;

import com.zalsavel.mangarock.android.lib.model.ChapterDownloadInfo;
import com.zalsavel.mangarock.android.lib.model.MangaChapter;

import java.util.List;

public interface ChapterDownloader {
    List<String> getPageUrls(int mangaId, int id) throws Exception;

    void updateChapterTasks(int sourceId, int mangaId, int chapterId, List<PageRequest> chaptersInfos, boolean isPaged) throws Exception;

    List<String> getDownloadedPages(int sourceId, int chapterId) throws Exception;

    void syncReadStatus(List<MangaChapter> cachedChapters, List<MangaChapter> cachedChapterList);

    ChapterDownloadInfo downloadChapter(long taskId, int sourceId, int mangaId, int chapterId, int priority) throws Exception;

    void markChapterRead(int id) throws Exception;

    ChapterDownloadInfo getChapterDownloadInfo(int sourceId, int mangaId, int chapterId, boolean isPaged, int priority, boolean hasContinue, boolean isCache) throws Exception;

    Cursor queryChaptersByManga(int mangaId, boolean ascending, boolean filter) throws Exception;
}
