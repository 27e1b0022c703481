/*
 * Drives ChapterDownloader against the stub server for manga data and page urls. It checks how
 * chapter info is built for new, finished and paused tasks, how a paused task restarts under its
 * own id, and how read flags are stored and copied between chapter lists. setUp resets singletons
 * and opens DownloadManagerTest's gate, which stops the download manager and drains its
 * semaphores. It then starts the stub server and takes the downloader and task DAO. Tests wait for
 * queued tasks through DownloadManagerTest.await.
 */
package unnamed;

import android.database.Cursor;

import com.zalsavel.mangarock.android.lib.model.ChapterDownloadInfo;
import com.zalsavel.mangarock.android.lib.model.MangaChapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import testsupport.TestEnv;

import static org.junit.Assert.*;
import static unnamed.DownloadManagerTest.await;
import static unnamed.DownloadManagerTest.openGate;

@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadControllerTest {
    ChapterDownloader downloader;
    DownloadTaskDao dao;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        openGate();
        TestEnv.server();
        // The downloader and DAO are taken after reset, so they come from fresh singletons and not
        // from ones left by another test.
        downloader = DataProvider.getInstance().getChapterDownloader();
        dao = DataProvider.getInstance().getDownloadTaskDao();
    }

    @Test
    public void chapterInfoForNewCompleteAndPausedTasks() throws Exception {
        // Not stored yet: the manga is fetched, and a task starts from the reload urls
        ChapterDownloadInfo info = downloader.getChapterDownloadInfo(4, 101, 1001, true, 3, false, false);
        assertEquals(3, info.getChaptersInfo().size());
        assertFalse(info.isDownloaded());
        // A new task's urls come from reloadPageUrls, the mirror host, and not from getPageUrls.
        // The chapter list holds all three chapters of the manga.
        assertEquals(downloader.reloadPageUrls(1001, 4), info.getUrls());
        assertTrue(info.getUrls().get(0).startsWith("http://img2.reader.example/"));
        long taskId = info.getTaskId();
        // The task must finish before the next lookup, so that lookup sees it stored as
        // downloaded.
        assertEquals(200, await(taskId));

        // The second lookup reuses the same task id and returns its three stored files. It leaves
        // chaptersInfo null under these flags.
        info = downloader.getChapterDownloadInfo(4, 101, 1001, false, 3, true, false);
        assertEquals("Iron Harbor", info.getManga().getName());
        assertTrue(info.isDownloaded());
        assertEquals(taskId, info.getTaskId());
        assertEquals(3, info.getFiles().size());
        assertNull(info.getChaptersInfo());

        // A paused task is resumed and its stored urls are given
        dao.updateStatus(193, new long[]{taskId});
        info = downloader.getChapterDownloadInfo(4, 101, 1001, false, 3, false, false);
        assertEquals(taskId, info.getTaskId());
        // The resumed task's urls are the paths stored for it in the DAO, not a fresh url list.
        assertEquals(dao.getTaskFilePaths(taskId), info.getUrls());
        assertEquals(200, await(taskId));
    }

    @Test
    public void downloadChapterRestartsAPausedTaskInPlace() throws Exception {
        long taskId = downloader.getChapterDownloadInfo(4, 101, 1001, false, 3, false, false).getTaskId();
        assertEquals(200, await(taskId));
        dao.updateStatus(193, new long[]{taskId});

        // Called with the paused task's id, downloadChapter keeps that id and takes urls from
        // getPageUrls, the primary host. Those urls then replace the task's stored paths. The task
        // count stays at 1, so no second task is created.
        ChapterDownloadInfo info = downloader.downloadChapter(taskId, 4, 101, 1001, 3);
        assertEquals(taskId, info.getTaskId());
        assertEquals(downloader.getPageUrls(1001, 4), info.getUrls());
        assertTrue(info.getUrls().get(0).startsWith("http://img.reader.example/"));
        assertEquals(200, await(taskId));
        assertEquals(info.getUrls(), dao.getTaskFilePaths(taskId));
        assertEquals(1, dao.countTasks());
        // Three files in the task's folder show that every page was written to disk.
        assertEquals(3, FileUtils.listFilePaths(new java.io.File(info.getDirName())).size());
    }

    @Test
    public void readFlagsAndChapterQueries() throws Exception {
        downloader.getChapterDownloadInfo(4, 101, 1001, false, 3, false, false);
        // Only chapter 1002 is marked read. The cursor for manga 101 has it at position 1, between
        // the other two chapters.
        downloader.markChapterRead(1002);
        Cursor cursor = downloader.queryChaptersByManga(101, false, true);
        assertEquals(3, cursor.getCount());
        cursor.moveToPosition(1);
        MangaChapter second = new MangaChapter().fromCursor(cursor);
        assertEquals(1002, second.getId());
        assertTrue(second.isRead());
        // The task started at the top of this test is awaited so it does not keep running into the
        // next test's reset.
        await(dao.getLatestTaskForChapter(1001).taskId);

        MangaChapter read = chapter(9), unread = chapter(9), other = chapter(12);
        read.setRead(true);
        List<MangaChapter> target = Arrays.asList(unread, other);
        // Read flags are copied by chapter id. The read source chapter 9 marks target chapter 9
        // read. Chapter 12 has no read match, and source chapter 7 has no target.
        downloader.syncReadStatus(Arrays.asList(chapter(7), read), target);
        assertTrue(unread.isRead());
        assertFalse(other.isRead());
    }

    static MangaChapter chapter(int id) throws Exception {
        // Builds a chapter from JSON holding only an id, which is all the read-status copying
        // above compares.
        return new MangaChapter().fromJson(new JSONObject().put("id", id));
    }
}
