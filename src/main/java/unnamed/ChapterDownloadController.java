/*
 * Serves chapter reading and downloading. It asks the API for page URLs and reads chapters and
 * download tasks from the Database. It then either reuses an existing DownloadManager task or
 * enqueues a new one, and packs the outcome into a ChapterDownloadInfo. When a chapter is not
 * stored locally, both entry points first ask the MangaDao to refresh the manga with its chapters,
 * and then read the chapter again. Helper calls go through ChapterRepository and DataProvider
 * rather than through this instance, so they reach whatever implementations those return. All
 * methods work on shared state in the Database and DownloadManager, and none of it is held here.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;

import com.zalsavel.mangarock.android.lib.model.ChapterDownloadInfo;
import com.zalsavel.mangarock.android.lib.model.Manga;
import com.zalsavel.mangarock.android.lib.model.MangaChapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChapterDownloadController extends BaseController implements ChapterDownloader {
    public ChapterDownloadController(Context context) {
        super(context);
    }

    /**
     * Passes straight through to the API object from ApiProvider. Any failure comes back to the
     * caller as the declared Exception.
     */
    @Override
    public List<String> getPageUrls(int chapterId, int sourceId) throws Exception {
        return ApiProvider.getInstance().getApi().getPageUrls(chapterId, sourceId);
    }

    @Override
    public void updateChapterTasks(int sourceId, int mangaId, int chapterId, List<PageRequest> chaptersInfos, boolean isPaged) throws Exception {
    }

    /**
     * Like getPageUrls, but calls the API's reloadPageUrls. resolveChapterDownload uses this when
     * it has to start a fresh task.
     */
    @Override
    public List<String> reloadPageUrls(int chapterId, int sourceId) throws Exception {
        return ApiProvider.getInstance().getApi().reloadPageUrls(chapterId, sourceId);
    }

    /**
     * Copies each cached chapter's read flag onto the updated chapter with the same id. It changes
     * nothing if either list is null or empty. For example, with cached [id 5 read, id 7 unread],
     * the index is {5→0, 7→1}. An updated id 7 is then marked unread, and an updated id 9 is left
     * as it is. If cached ids repeat, the later position overwrites the earlier one, so the last
     * duplicate wins.
     */
    @Override
    public void syncReadStatus(List<MangaChapter> cachedChapters, List<MangaChapter> updatedChapters) {
        if (cachedChapters == null || cachedChapters.size() == 0) {
            return;
        }
        if (updatedChapters == null || updatedChapters.size() == 0) {
            return;
        }
        final SparseIntArray chapterPositions = new SparseIntArray();
        int count = 0;
        for (MangaChapter chapter : cachedChapters) {
            chapterPositions.put(chapter.getId(), count);
            count++;
        }
        for (MangaChapter chapter : updatedChapters) {
            // count is reused here as the looked-up index. The default of -1 marks an id that has
            // no cached match.
            count = chapterPositions.get(chapter.getId(), -1);
            if (count >= 0) {
                chapter.setRead(cachedChapters.get(count).isRead());
            }
        }

    }

    /**
     * Restarts a task in place when one qualifies under the check below. Otherwise it starts a new
     * single-chapter task. Either way, page URLs are fetched anew. The result has no downloaded
     * pages, is marked not downloaded and has 0 total pages. The priority argument is not read.
     */
    @Override
    public ChapterDownloadInfo downloadChapter(long taskId, int sourceId, int mangaId,
                                               int chapterId, int priority) throws Exception {
        MangaChapter chapter = database.findById(chapterId, MangaChapter.class);
        if (chapter == null) {
            // A Date of 0 (the epoch) asks for every update since then, and true asks for chapters
            // to be included. This should store the missing chapter so that the second findById
            // can see it.
            ChapterRepository.getMangaDao().getMangaUpdatedSince(mangaId, sourceId, new Date(0L), true);
            chapter = database.findById(chapterId, MangaChapter.class);
        }

        DownloadItem task = database.findById(taskId, DownloadItem.class);
        // Only a paused, non-batch task that was not removed is restarted in place
        if (task != null && (task.removed || task.type == 2 || !DownloadStatus.isPaused(task.status))) {
            task = null;
        }
        boolean hidden = false;
        long newTaskId = -1;
        String filePath = "";
        if (task != null) {
            newTaskId = task.taskId;
            filePath = task.filePath;
        }
        // The URLs are fetched before the branch, so the restarted task and the new task both use
        // this same list.
        final List<String> pageUrls = ChapterRepository.getChapterDownloader().getPageUrls(chapter.getId(), sourceId);
        List<String> downloadedPages = null;
        if (task != null) {
            hidden = task.hidden;
            ChapterRepository.getDownloadTaskDao().deleteTaskChildren(task);
            // The old files are deleted and the directory is created again at the same path.
            // File.mkdir creates only the last path segment, so its parent must already exist.
            FileUtils.deleteFile(task.filePath);
            File dest = new File(filePath);
            dest.mkdir();
            final DownloadItem anotherTask = DownloadItem.createTask(pageUrls, task.title, task.chapterId, task.mangaId, task.sourceId, filePath);
            anotherTask.hidden = task.hidden;
            // Keeping the old taskId and filePath makes updateTaskFields save over the existing
            // record. That call also copies back the stored type, instead of creating a second
            // task.
            anotherTask.taskId = task.taskId;
            anotherTask.filePath = task.filePath;
            ChapterRepository.getDownloadTaskDao().updateTaskFields(anotherTask);
            DownloadManager.getInstance().enqueue(anotherTask);
        } else {
            // A new task gets a path from ChapterFileResolver. The value 3 selects a
            // single-chapter task in startNewTask.
            filePath = ChapterFileResolver.resolvePath(sourceId, mangaId, chapter.getTitle(), chapter.getId());
            newTaskId = startNewTask(chapter, sourceId, mangaId, 3, pageUrls, filePath);
        }
        return new ChapterDownloadInfo(chapter, newTaskId, pageUrls, downloadedPages, hidden, filePath, false, 0);

    }

    /**
     * Writes read = 1 on the MangaChapter row whose _id matches. The in-memory chapter objects are
     * not touched.
     */
    @Override
    public void markChapterRead(int id) throws Exception {
        ContentValues values = new ContentValues();
        values.put("read", Integer.valueOf(1));
        database.update("MangaChapter", "_id", id, values);

    }

    /**
     * withManga loads the manga and withChapterList builds the chapter list. If the cursor is null
     * or already closed, that list stays null. The priority is forwarded as resolveChapterDownload's
     * type argument, where it both sets the task priority and selects the task kind for
     * startNewTask.
     */
    @Override
    public ChapterDownloadInfo getChapterDownloadInfo(int sourceId, int mangaId, int chapterId, boolean withChapterList, int priority, boolean withManga, boolean enqueueCacheRequest) throws Exception {
        Manga manga = null;
        List<ChapterDownloadInfo.ChapterInfo> chapterInfos = null;
        if (withManga) {
            manga = database.findById(mangaId, Manga.class);
        }
        // The same refresh-then-reread step as in downloadChapter, used when the chapter is not
        // yet stored.
        MangaChapter chapter = database.findById(chapterId, MangaChapter.class);
        if (chapter == null) {
            ChapterRepository.getMangaDao().getMangaUpdatedSince(mangaId, sourceId, new Date(0), true);
            chapter = database.findById(chapterId, MangaChapter.class);
        }
        if (withChapterList) {
            // Chapters come newest-first here (ascending false) and with filter set.
            Cursor cursor = queryChaptersByManga(mangaId, false, true);

            if (cursor == null || cursor.isClosed()) {
            } else {
                try {
                    // On an empty cursor, isAfterLast is true right after moveToFirst. The loop is
                    // skipped and chapterInfos becomes an empty list, not null.
                    cursor.moveToFirst();
                    chapterInfos = new ArrayList<>();
                    while (!cursor.isAfterLast()) {
                        MangaChapter chapterItem = new MangaChapter().fromCursor(cursor);
                        ChapterDownloadInfo.ChapterInfo info = new ChapterDownloadInfo.ChapterInfo(chapterItem.getId(), chapterItem.getTitle());
                        chapterInfos.add(info);
                        cursor.moveToNext();
                    }
                } finally {
                    // The finally block closes the cursor even if fromCursor or the ChapterInfo
                    // build throws.
                    cursor.close();
                }
            }
        }

        if (enqueueCacheRequest) {
            // The cache request for the whole manga is enqueued before the chapter's own task is
            // resolved.
            ChapterCacheRequest request = new ChapterCacheRequest(mangaId);
            DownloadManager.getInstance().enqueue(request);
        }

        // resolveChapterDownload returns null when the chapter is still missing after the refresh.
        ChapterDownloadInfo downloadInfo = resolveChapterDownload(chapter, sourceId, mangaId, priority);
        downloadInfo.setChaptersInfo(chapterInfos);
        downloadInfo.setManga(manga);
        return downloadInfo;

    }

    @Override
    public Cursor queryChaptersByManga(int mangaId, boolean ascending, boolean filter) throws Exception {
        return database.queryChapters(mangaId, ascending, filter);

    }

    /**
     * Moves a task to a new priority through DownloadManager. If the old value is less than or
     * equal to the new one, lowerPriority is called; otherwise raisePriority is called. For
     * example, old 1 and new 3 calls lowerPriority(id, 3), and old 5 and new 2 calls
     * raisePriority(id, 2). Only the in-memory priority field is updated here.
     */
    private void changeTaskPriority(DownloadItem task, int priority) throws Exception {
        logger.debug("DownloadService", "Change priority of task " + task.taskId);
        logger.debug("DownloadService", "Old priority: " + task.priority);
        if (task.priority <= priority) {
            DownloadManager.getInstance().lowerPriority(task.taskId, priority);
        } else {
            DownloadManager.getInstance().raisePriority(task.taskId, priority);
        }
        task.priority = priority;
        logger.debug("DownloadService", "New priority: " + priority);
        // Only a task whose status is 193 is resumed after the priority change.
        if (task.status == 193) {
            logger.debug("DownloadService", "Resume paused task " + task.taskId);
            DownloadManager.getInstance().resumeTask(task.taskId);
        }
    }

    /**
     * Returns the id that DownloadManager.enqueue gives back. For any type other than 3 or 2,
     * nothing is enqueued, -1 is returned, and the log line is still written.
     */
    private long startNewTask(MangaChapter chapter, int sourceId, int mangaId, int type, List<String> pageUrls, String filePath) throws Exception {
        long taskId = -1;
        // 3 builds a single chapter task, 2 a batch task
        if (type == 3) {
            taskId = DownloadManager.getInstance().enqueue(DownloadItem.createTask(pageUrls, chapter.getTitle(), chapter.getId(), mangaId, sourceId, filePath));
        } else if (type == 2) {
            taskId = DownloadManager.getInstance().enqueue(DownloadItem.createBatchTask(pageUrls, chapter.getTitle(), chapter.getId(), mangaId, sourceId, filePath));
        }

        logger.debug("ChapterController", "Start new task#" + taskId + " for chapter " + chapter.getTitle());
        return taskId;
    }

    /**
     * Finds or creates the task for a chapter. A null chapter gives null. If the latest task is
     * complete, its directory listing becomes downloadedPages and pageUrls stays empty. If it is
     * incomplete, its priority is changed and its stored file paths become pageUrls. If there are
     * none, the task is read again: when it is now complete, its files are listed; otherwise it is
     * dropped. With no task, fresh URLs, a new path and startNewTask with this type are used.
     */
    private ChapterDownloadInfo resolveChapterDownload(MangaChapter chapter, int sourceId, int mangaId, int type) throws Exception {
        ChapterDownloadInfo downloadInfo;
        if (chapter == null) {
            downloadInfo = null;
        } else {
            List<String> pageUrls = new ArrayList<>();
            List<String> downloadedPages = null;
            DownloadItem task = ChapterRepository.getDownloadTaskDao().getLatestTaskForChapter(chapter.getId());
            // isDownloaded is fixed here from the first lookup. It stays false even if the re-read
            // at the empty-paths step finds the task complete.
            boolean isDownloaded = task != null && DownloadStatus.isComplete(task.status);

            long taskId = (task != null) ? task.taskId : -1;
            // hidden comes from the first lookup and is kept even when that task is dropped and a
            // new one is started.
            boolean hidden = task != null ? task.hidden : false;
            String filePath = task != null ? task.filePath : "";
            if (task != null) {
                if (isDownloaded) {
                    downloadedPages = FileUtils.listFilePaths(new File(task.filePath));
                } else {
                    changeTaskPriority(task, type);
                    pageUrls = DataProvider.getInstance().getDownloadTaskDao().getTaskFilePaths(task.taskId);
                    if (ListUtils.isEmpty(pageUrls)) {
                        // The task is read again by id, so the check below sees the status
                        // currently stored in the database.
                        task = database.findById(taskId, DownloadItem.class);
                        if (DownloadStatus.isComplete(task.status)) {
                            downloadedPages = FileUtils.listFilePaths(new File(task.filePath));
                        } else {
                            task = null;
                        }
                    }
                }
            }
            if (task == null) {
                pageUrls = ChapterRepository.getChapterDownloader().reloadPageUrls(chapter.getId(), sourceId);
                filePath = ChapterFileResolver.resolvePath(sourceId, mangaId, chapter.getTitle(), chapter.getId());
                taskId = startNewTask(chapter, sourceId, mangaId, type, pageUrls, filePath);
            }
            downloadInfo = new ChapterDownloadInfo(chapter, taskId, pageUrls, downloadedPages, hidden, filePath,
                    isDownloaded, task != null ? task.totalPages : 0);
        }
        return downloadInfo;
    }
}
