/*
 * Exercises DownloadTaskDao. A task saved with its page requests and log is read back through each
 * query. It is then updated field by field and by status, and deleted alone, in a batch and by
 * manga and task id. A second test drives pause, resume and start by chapter id against the gate
 * from DownloadManagerTest, whose helpers are imported statically. setUp resets singletons and
 * opens the gate before taking the DAO.
 */
package unnamed;

import android.content.ContentValues;

import com.zalsavel.mangarock.android.app.App;
import com.zalsavel.mangarock.android.lib.model.MangaDownloadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testsupport.TestEnv;

import static org.junit.Assert.*;
import static unnamed.DownloadManagerTest.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskDaoImplTest {
    DownloadTaskDao dao;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        openGate();
        dao = DataProvider.getInstance().getDownloadTaskDao();
    }

    @Test
    public void tasksAreStoredQueriedUpdatedAndDeletedWithTheirChildren() throws Exception {
        // Two urls give two page requests, which getTaskFilePaths also returns for this task.
        DownloadItem task = DownloadItem.createTask(Arrays.asList("u0", "u1"), "Chapter 1", 1001, 101, 4, "/d");
        DownloadStatus.TaskLog log = new DownloadStatus.TaskLog();
        log.task = task;
        log.message = "queued";
        task.getTaskLogs().add(log);
        // Stores the task together with its page requests and the attached log, and sets the
        // taskId used below.
        dao.saveTaskWithChildren(task);
        // A batch task for the same chapter and manga counts in every query below but not in
        // getLatestTaskForChapter.
        DownloadItem batch = DownloadItem.createBatchTask(Arrays.asList("u2"), "Chapter 1", 1001, 101, 4, "/b");
        dao.saveTaskWithChildren(batch);

        DownloadItem stored = dao.getTaskById(task.taskId);
        assertEquals(2, dao.getPageRequests(stored).size());
        assertEquals("queued", dao.getTaskLogs(stored).get(0).message);
        assertEquals(Arrays.asList("u0", "u1"), dao.getTaskFilePaths(task.taskId));
        assertEquals(2, dao.countTasks());
        assertEquals(2, dao.queryAllTasks().getCount());
        // Both stay active until updateStatus sets them to 200 further down.
        assertEquals(2, dao.queryActiveTasks().getCount());
        assertEquals(2, dao.queryTasksByChapter(1001).getCount());
        assertEquals(2, dao.queryByManga(101).getCount());
        assertEquals("Chapter 1", dao.getTasksByManga(101).get(0).title);
        // The newer batch task is passed over
        assertEquals(task.taskId, dao.getLatestTaskForChapter(1001).taskId);
        // No page is done, so progress is 0.
        assertEquals(0, dao.getTaskProgress(task.taskId));

        ContentValues hidden = new ContentValues();
        hidden.put("hidden", 1);
        dao.updateTasks(hidden, batch.taskId);
        // The hidden flag takes the batch task out of the UI query only.
        assertEquals(1, dao.queryAllTasksForUI().getCount());
        ContentValues removed = new ContentValues();
        removed.put("removed", 1);
        // updateTask returns the number of rows changed, 1 here. A removed task is no longer the
        // chapter's latest.
        assertEquals(1, dao.updateTask(task.taskId, removed));
        assertNull(dao.getLatestTaskForChapter(1001));
        dao.updateStatus(200, new long[]{task.taskId, batch.taskId});
        assertEquals(0, dao.queryActiveTasks().getCount());
        stored.type = 2;
        stored.title = "Renamed";
        // updateTaskFields writes the new title but leaves type at 1, even though the item says 2.
        dao.updateTaskFields(stored);
        assertEquals(1, dao.getTaskById(task.taskId).type);
        assertEquals("Renamed", dao.getTaskById(task.taskId).title);

        // Deleting the children clears the stored file paths, while the task row stays until
        // deleteTask.
        dao.deleteTaskChildren(dao.getTaskById(task.taskId));
        assertTrue(dao.getTaskFilePaths(task.taskId).isEmpty());
        dao.deleteTask(dao.getTaskById(task.taskId));
        assertNull(dao.getTaskById(task.taskId));
        // deleteTasks also removes the batch task's children.
        dao.deleteTasks(Collections.singletonList(dao.getTaskById(batch.taskId)));
        assertEquals(0, dao.countTasks());
        assertTrue(dao.getTaskFilePaths(batch.taskId).isEmpty());

        dao.saveTaskWithChildren(task = DownloadItem.createTask(Arrays.asList("u3"), "Chapter 2", 1002, 101, 4, "/e"));
        // Both manga id and task id must match: manga 102 deletes nothing, and 101 deletes the one
        // task.
        assertEquals(0, dao.deleteByIds(102, task.taskId));
        assertEquals(1, dao.deleteByIds(101, task.taskId));
        // The saved MangaDownloadInfo row shows up in the database's findAll.
        dao.saveDownloadInfo(new MangaDownloadInfo());
        assertEquals(1, DatabaseFactory.getDatabase(App.getContext()).findAll(MangaDownloadInfo.class).size());
    }

    @Test
    public void chapterTasksArePausedResumedAndStarted() throws Exception {
        // A three-page task on the gate, whose chapter id drives the chapter-level calls below.
        long id = gated(101, 1, 3);
        List<Integer> chapter = Collections.singletonList(dao.getTaskById(id).chapterId);
        take(1);
        // The first page is held while the chapter is paused; releasing it lets the task stop with
        // status 193.
        dao.pauseTasks(chapter);
        permits.release();
        assertEquals(193, await(id));

        dao.resumeTasks(chapter);
        take(1);
        // Resuming sends one more request, and the task is paused again the same way.
        dao.pauseTasks(chapter);
        permits.release();
        assertEquals(193, await(id));

        // startTasks starts the chapter's unfinished task
        dao.startTasks(chapter);
        // Each earlier round saved one page, so only the third page is requested now. One permit
        // then finishes the task with all three files.
        take(1);
        permits.release();
        assertEquals(200, await(id));
        assertEquals(3, FileUtils.listFilePaths(new File(dao.getTaskById(id).filePath)).size());
    }
}
