/*
 * Contract for storing download tasks (DownloadItem) together with their child PageRequest and
 * TaskLog records. It covers reading tasks as lists, cursors or single items, saving, updating and
 * deleting them with or without children, and pausing, resuming or starting groups of tasks by
 * chapter id. DataProvider supplies DownloadTaskDaoImpl outside FAILED and MOCK modes.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalsavel.mangarock.android.lib.model.MangaDownloadInfo;

import java.util.List;

public interface DownloadTaskDao {

    List<PageRequest> getPageRequests(DownloadItem item) throws Exception;

    List<DownloadStatus.TaskLog> getTaskLogs(DownloadItem item) throws Exception;

    Cursor queryAllTasks();

    void deleteTask(DownloadItem item) throws Exception;

    DownloadItem getTaskById(long id) ;

    void deleteTasks(List<DownloadItem> items) throws Exception;

    int updateTask(long id, ContentValues updateValues) throws Exception;

    List<String> getTaskFilePaths(long id) throws Exception;

    void updateTasks(ContentValues updateValues, Long... ids) throws Exception;

    void updateTaskFields(DownloadItem item) throws Exception;

    void saveTaskWithChildren(DownloadItem item) throws Exception;

    Cursor queryActiveTasks();

    void saveDownloadInfo(MangaDownloadInfo info);

    /**
     * DownloadTaskDaoImpl returns null when no task for the chapter passes its filter.
     */
    DownloadItem getLatestTaskForChapter(int chapterId);

    int getTaskProgress(long taskId) throws Exception;

    void resumeTasks(List<Integer> chapterIds) throws Exception;

    int countTasks();

    List<DownloadItem> getTasksByManga(int mangaId) throws Exception;

    Cursor queryAllTasksForUI();

    void pauseTasks(List<Integer> chapterIds) throws Exception;

    Cursor queryTasksByChapter(int chapterId) throws Exception;

    Cursor queryByManga(int mangaId) throws Exception;

    void startTasks(List<Integer> chapterIds) throws Exception;

    int deleteByIds(int mangaId, long... ids) throws Exception;

    /**
     * Removes only the child records and leaves the task row in place, unlike deleteTask.
     */
    void deleteTaskChildren(DownloadItem item) throws Exception;

    void updateStatus(int status, long[] ids) throws Exception;
}
