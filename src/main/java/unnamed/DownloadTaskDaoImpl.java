/*
 * Database-backed store for download tasks. Most methods hand the work to the matching Database
 * query, save, update or remove call. The group methods go through the rows of a task cursor and
 * pass the selected task ids to DownloadManager. Saves and deletes cover a task together with its
 * PageRequest and TaskLog children, and the order of those steps differs between methods.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalsavel.mangarock.android.lib.model.MangaDownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Task storage backed by Database. Child page requests and logs are linked to a task through
 * task_id.
 */
public class DownloadTaskDaoImpl extends BaseController implements DownloadTaskDao {

    public DownloadTaskDaoImpl(final Context ctx) {
        super(ctx);

    }

    /**
     * Builds one DownloadItem per row. The list is presized with the row count. moveToPosition(-1)
     * puts the cursor before the first row so that the first moveToNext reads row 0.
     */
    @Override
    public List<DownloadItem> getTasksByManga(final int mangaId) throws Exception {
        final Cursor cursor = database.queryByManga(mangaId);
        List<DownloadItem> taskList = new ArrayList<>(cursor.getCount());
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            DownloadItem task = new DownloadItem();
            task.loadFromCursor(cursor);
            taskList.add(task);
        }
        cursor.close();
        return taskList;
    }

    @Override
    public void saveDownloadInfo(final MangaDownloadInfo downloadInfo) {
        database.save(downloadInfo);
    }

    /**
     * Returns the first task in the order Database gives that is not type 2, not removed, and
     * whose status is neither 1 nor 194. It returns null when the list is null or no task matches.
     */
    @Override
    public DownloadItem getLatestTaskForChapter(final int chapterId) {
        List<DownloadItem> taskList = database.getTasksByChapter(chapterId);
        if (taskList != null) {
            for (DownloadItem task : taskList) {
                if (task.type != 2
                        && !task.removed
                        && task.status != 1
                        && task.status != 194) {
                    return task;
                }
            }
        }
        return null;
    }

    @Override
    public int countTasks() {
        return database.count();
    }

    /**
     * For each id, it collects the ids of rows in that group that are not paused and passes them
     * to pauseAll. pauseAll is called once per id, even with an empty array.
     */
    @Override
    public void pauseTasks(final List<Integer> chapterIds) throws Exception {
        for (final int chapterId : chapterIds) {
            final Cursor cursor = database.queryByGroup(chapterId);
            final List<Long> changeStatusIds = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final int status = cursor.getInt(cursor.getColumnIndex("status"));
                final long taskId = cursor.getLong(cursor.getColumnIndex("id"));
                if (!DownloadStatus.isPaused(status)) {
                    changeStatusIds.add(taskId);
                }
                cursor.moveToNext();
            }
            cursor.close();
            DownloadManager.getInstance().pauseAll(changeStatusIds.toArray(new Long[changeStatusIds.size()]));
        }
    }

    /**
     * The mirror of pauseTasks: only rows that are already paused are collected, and those are
     * passed to startAll.
     */
    @Override
    public void resumeTasks(final List<Integer> chapterIds) throws Exception {
        for (final int chapterId : chapterIds) {
            final Cursor cursor = database.queryByGroup(chapterId);
            final List<Long> startIds = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final int status = cursor.getInt(cursor.getColumnIndex("status"));
                final long taskId = cursor.getLong(cursor.getColumnIndex("id"));
                if (DownloadStatus.isPaused(status)) {
                    startIds.add(taskId);
                }
                cursor.moveToNext();
            }
            cursor.close();
            DownloadManager.getInstance().startAll(startIds.toArray(new Long[startIds.size()]));
        }
    }

    @Override
    public DownloadItem getTaskById(final long id) {
        return database.findById(id, DownloadItem.class);
    }

    @Override
    public int getTaskProgress(final long taskId) throws Exception {
        return 0;
    }

    /**
     * Completed tasks leave a null in their slot, so the array keeps one entry per task. For
     * example, [complete, paused id 8] becomes [null, 8], and that array goes to startAll.
     */
    @Override
    public void startTasks(final List<Integer> chapterIds) throws Exception {
        final List<DownloadItem> tasks = database.getDownloadsByIds(chapterIds);
        if (tasks != null) {
            final Long[] taskIds = new Long[tasks.size()];
            for (int j = 0; j < tasks.size(); j++) {
                final DownloadItem task = tasks.get(j);
                boolean isComplete = DownloadStatus.isComplete(task.status);
                taskIds[j] = isComplete ? null : task.taskId;
            }
            DownloadManager.getInstance().startAll(taskIds);
        }
    }

    @Override
    public Cursor queryAllTasksForUI() {
        return database.queryAllForUI();
    }

    @Override
    public Cursor queryAllTasks() {
        return database.queryAll();
    }

    @Override
    public Cursor queryActiveTasks() {
        return database.queryActive();
    }

    @Override
    public Cursor queryTasksByChapter(final int chapterId) throws Exception {
        return database.queryByChapter(chapterId);
    }

    @Override
    public Cursor queryByManga(final int mangaId) throws Exception {
        return database.queryByManga(mangaId);
    }

    @Override
    public List<PageRequest> getPageRequests(final DownloadItem item) throws Exception {
        return database.findByField(item, PageRequest.class, "task_id");
    }

    @Override
    public List<DownloadStatus.TaskLog> getTaskLogs(final DownloadItem item) throws Exception {
        return database.findByField(item, DownloadStatus.TaskLog.class, "task_id");
    }

    @Override
    public void deleteTaskChildren(final DownloadItem item) throws Exception {
        // The child lists come from the item itself, so only children already attached to it are
        // removed.
        database.removeAll(item.getPageRequests());
        database.removeAll(item.getTaskLogs());
    }

    @Override
    public void deleteTask(final DownloadItem item) throws Exception {
        database.removeAll(item.getPageRequests());
        database.removeAll(item.getTaskLogs());
        database.removeById(item.taskId, DownloadItem.class);
    }

    @Override
    public void deleteTasks(final List<DownloadItem> items) throws Exception {
        // The task rows are removed first, and then the children gathered from each item are
        // removed. Null child lists are skipped, so an item with none adds nothing.
        final List<DownloadStatus.TaskLog> logItems = new ArrayList();
        final List<PageRequest> pageRequests = new ArrayList();
        database.removeAll(items);
        for (final DownloadItem item : items) {
            List<DownloadStatus.TaskLog> taskLogs = item.getTaskLogs();
            if (taskLogs != null) {
                logItems.addAll(taskLogs);
            }
            List<PageRequest> requests = item.getPageRequests();
            if (requests != null) {
                pageRequests.addAll(requests);
            }
        }
        database.removeAll(logItems);
        database.removeAll(pageRequests);
    }

    @Override
    public void saveTaskWithChildren(final DownloadItem item) throws Exception {
        // The parent is saved before its logs and page requests. Either child list is skipped when
        // it is null.
        database.save(item);
        final List<DownloadStatus.TaskLog> logItems = item.getTaskLogs();
        if (logItems != null) {
            database.saveAll(logItems);
        }
        final List<PageRequest> pageRequests = item.getPageRequests();
        if (pageRequests != null) {
            database.saveAll(pageRequests);
        }
    }

    @Override
    public int deleteByIds(final int mangaId, final long... ids) throws Exception {
        return database.deleteRows(mangaId, ids);
    }

    @Override
    public void updateTasks(final ContentValues newValues, final Long... items) throws Exception {
        database.updateRows(newValues, items);
    }

    @Override
    public int updateTask(final long id, final ContentValues values) throws Exception {
        return database.updateRow(id, values);
    }

    /**
     * Keeps the type already stored for this taskId and overwrites whatever the caller set. When
     * no record exists, the item is saved as given. downloadChapter relies on this when it
     * rebuilds a task under the same id.
     */
    @Override
    public void updateTaskFields(final DownloadItem item) throws Exception {
        final DownloadItem existingItem = database.findById(item.taskId, DownloadItem.class);
        if (existingItem != null) {
            item.type = existingItem.type;
        }
        database.save(item);
    }

    @Override
    public List<String> getTaskFilePaths(final long taskId) throws Exception {
        return database.getFilePaths(taskId);
    }

    /**
     * Boxes each long id into a Long so that the varargs updateTasks can take them. An empty array
     * becomes an empty update list.
     */
    @Override
    public void updateStatus(final int status, final long[] ids) throws Exception {
        final ContentValues newValues = new ContentValues();
        newValues.put("status", status);
        final Long[] taskIds = new Long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            taskIds[i] = ids[i];
        }
        updateTasks(newValues, taskIds);
    }
}
