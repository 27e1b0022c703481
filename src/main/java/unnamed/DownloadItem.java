/*
 * Maps a download task to its ORMLite table and carries runtime state that is never stored: the
 * control value, the chapter text and the threads working on the task. The create methods build a
 * new task in memory together with one PageRequest per URL. loadFromCursor fills only the stored
 * columns from a raw row, so the page requests and logs of a task read that way stay null until a
 * getter loads them from DownloadTaskDao. startThread hands every thread the same segment and
 * worker, so they share the pages and the count of running threads.
 */
package unnamed;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A download task. A stored task reads its page requests and logs from the store on first use.
 */
@DatabaseTable(tableName = "DownloadItem")
public class DownloadItem implements Model {
    /**
     * The store assigns this on insert, so a task from create keeps 0 until it is saved.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    public long taskId;
    @DatabaseField(columnName = "manga_id")
    public int mangaId;
    @DatabaseField(columnName = "chapter_id")
    public int chapterId;
    @DatabaseField(columnName = "source_id")
    public int sourceId;
    @DatabaseField
    public String title;
    @DatabaseField(columnName = "file_path")
    public String filePath;
    @DatabaseField
    public int status;        // DownloadStatus codes: 190 pending, 192 running, 193 paused, 200 success, 400+ failures, 1 = kept by viewer, 194 waiting
    @DatabaseField
    public int priority;
    @DatabaseField
    public int type;          // 1 single chapter task, 2 batch task
    @DatabaseField
    public boolean hidden;
    @DatabaseField
    public boolean removed;
    @DatabaseField(columnName = "total_pages")
    public int totalPages;
    @DatabaseField(columnName = "start_position")
    public int startPosition;
    @DatabaseField(columnName = "exception_code")
    public int exceptionCode;
    @DatabaseField(columnName = "created_at")
    public long createdAt;

    /**
     * 0 runs, 1 pause, 2 cancel, 3 wait. Read by the task's threads.
     */
    public volatile int control;
    /**
     * Not a stored column: create copies the title into it, and loadFromCursor leaves it null.
     */
    public String chapter;

    /**
     * Null until create fills it or getPageRequests loads it.
     */
    private List<PageRequest> pageRequests;
    private List<DownloadStatus.TaskLog> taskLogs;
    private final transient List<DownloadThread> threads = new ArrayList<>();

    /**
     * Single-chapter task: type 1 and priority 3, where a batch task gets type 2 and priority 2.
     */
    public static DownloadItem createTask(List<String> urls, String title, int chapterId, int mangaId, int sourceId, String filePath) {
        return create(urls, title, chapterId, mangaId, sourceId, filePath, 1, 3);
    }

    public static DownloadItem createBatchTask(List<String> urls, String title, int chapterId, int mangaId, int sourceId, String filePath) {
        return create(urls, title, chapterId, mangaId, sourceId, filePath, 2, 2);
    }

    /**
     * Example: three URLs with filePath "/d" give requests at positions 0, 1 and 2, with files
     * "/d/0", "/d/1" and "/d/2", each pending (190), and totalPages becomes 3.
     */
    private static DownloadItem create(List<String> urls, String title, int chapterId, int mangaId, int sourceId, String filePath, int type, int priority) {
        DownloadItem task = new DownloadItem();
        task.title = title;
        task.chapter = title;
        task.chapterId = chapterId;
        task.mangaId = mangaId;
        task.sourceId = sourceId;
        task.filePath = filePath;
        task.type = type;
        task.priority = priority;
        task.status = 190;
        task.totalPages = urls.size();
        task.createdAt = System.currentTimeMillis();
        task.pageRequests = new ArrayList<>();
        task.taskLogs = new ArrayList<>();
        for (String url : urls) {
            PageRequest request = new PageRequest();
            request.task = task;
            request.url = url;
            // The list size before the add, so positions run 0 to n-1 in URL order and match the
            // index DownloadThread uses with getPageRequests().get(position).
            request.position = task.pageRequests.size();
            request.filePath = filePath + "/" + request.position;
            request.status = 190;
            task.pageRequests.add(request);
        }
        return task;
    }

    /**
     * Reads each column by name, so every listed column must be in the cursor. The runtime fields,
     * chapter and both lists are left untouched, which makes the lists load lazily on first use.
     */
    public void loadFromCursor(Cursor cursor) {
        taskId = cursor.getLong(cursor.getColumnIndex("id"));
        mangaId = cursor.getInt(cursor.getColumnIndex("manga_id"));
        chapterId = cursor.getInt(cursor.getColumnIndex("chapter_id"));
        sourceId = cursor.getInt(cursor.getColumnIndex("source_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        filePath = cursor.getString(cursor.getColumnIndex("file_path"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        priority = cursor.getInt(cursor.getColumnIndex("priority"));
        type = cursor.getInt(cursor.getColumnIndex("type"));
        // SQLite keeps booleans as integers, so any non-zero value reads as true.
        hidden = cursor.getInt(cursor.getColumnIndex("hidden")) != 0;
        removed = cursor.getInt(cursor.getColumnIndex("removed")) != 0;
        totalPages = cursor.getInt(cursor.getColumnIndex("total_pages"));
        startPosition = cursor.getInt(cursor.getColumnIndex("start_position"));
        exceptionCode = cursor.getInt(cursor.getColumnIndex("exception_code"));
        createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
    }

    /**
     * The first call on a task without a list asks the DAO, and later calls return the cached
     * list. A DAO failure is rethrown unchecked and leaves the field null, so the next call tries
     * again.
     */
    public List<PageRequest> getPageRequests() {
        if (pageRequests == null) {
            try {
                pageRequests = DataProvider.getInstance().getDownloadTaskDao().getPageRequests(this);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return pageRequests;
    }

    /**
     * Loads and caches the logs the same way as the page requests.
     */
    public List<DownloadStatus.TaskLog> getTaskLogs() {
        if (taskLogs == null) {
            try {
                taskLogs = DataProvider.getInstance().getDownloadTaskDao().getTaskLogs(this);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return taskLogs;
    }

    /**
     * The new thread shares the segment and worker passed in, so several threads of one task pull
     * distinct pages from the same segment.
     */
    public void startThread(int index, DownloadSegment segment, DownloadTask.DownloadWorker worker) {
        DownloadThread thread = new DownloadThread(this, segment, worker);
        threads.add(thread);
        thread.start();
    }

    public List<DownloadThread> getThreads() {
        return threads;
    }

    /**
     * Pause, cancel and wait (1, 2, 3) all count as stopped.
     */
    public boolean isStopped() {
        return control != 0;
    }

    /**
     * A notification is shown unless the task is hidden.
     */
    public boolean hasNotification() {
        return !hidden;
    }
}
