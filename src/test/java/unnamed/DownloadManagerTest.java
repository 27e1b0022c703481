/*
 * Tests DownloadManager and DownloadQueue against a local HTTP gate. The gate counts each page
 * request, then blocks it until the test releases a permit, so a test can hold a download mid-page
 * and decide when each page finishes. gated builds and enqueues a task of gate urls. take asserts
 * that a number of requests reached the gate. await polls until a task leaves the queue and
 * returns its stored status. The tests cover a full fetch with its broadcast, notification and
 * removal; pause and resume; slot limits across priority tiers; stopping a queued task; and a
 * one-at-a-time cache session. Other test classes in the package reuse these helpers.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zalsavel.mangarock.android.app.App;
import com.zalsavel.mangarock.android.lib.downloads.BackgroundService;
import com.zalsavel.mangarock.android.lib.downloads.DownloadReceiver;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import testsupport.TestEnv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    // Page host on 127.0.0.1 (not proxied): each request is counted in arrived, then held until a permit.
    static final Semaphore arrived = new Semaphore(0);
    /**
     * Tests release permits to let held requests finish; each permit lets exactly one blocked
     * handler answer.
     */
    static final Semaphore permits = new Semaphore(0);
    /**
     * Created on the first openGate and kept across tests until closeGate, so its port stays the
     * same while it lives.
     */
    static HttpServer gate;
    /**
     * Grows with every gated task, so each task gets its own chapter id and folder.
     */
    static int chapterId = 1;

    static void openGate() throws Exception {
        // The manager is stopped before draining, so leftover tasks from an earlier test neither
        // use fresh permits nor add arrivals after the counts are reset.
        DownloadManager.getInstance().stop();
        arrived.drainPermits();
        permits.drainPermits();
        if (gate == null) {
            gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A cached pool gives each request its own thread, so many handlers can block on
            // permits at once while new requests are still counted.
            gate.setExecutor(Executors.newCachedThreadPool());
            gate.createContext("/", exchange -> {
                arrived.release();
                // The client is left waiting mid-request here. acquireUninterruptibly keeps the
                // handler waiting even if its thread is interrupted.
                permits.acquireUninterruptibly();
                // Each page is one byte, which is enough for one file per page.
                exchange.sendResponseHeaders(200, 1);
                exchange.getResponseBody().write(1);
                exchange.close();
            });
            gate.start();
        }
    }

    @AfterClass
    public static void closeGate() {
        // stop(0) closes at once without waiting for exchanges still blocked on permits.
        gate.stop(0);
        gate = null;
    }

    /** Queues a task of pages on the gate, in a folder of its own. */
    static long gated(int mangaId, int priority, int pages) throws Exception {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < pages; i++) {
            // The port is the one the system picked when the gate was bound to port 0. Each page
            // gets its own path by index.
            urls.add("http://127.0.0.1:" + gate.getAddress().getPort() + "/" + i);
        }
        // Source 4 and title "t" are fixed. The folder is resolved from the new chapter id, so no
        // two tasks share a directory.
        DownloadItem task = DownloadItem.createTask(urls, "t", chapterId, mangaId, 4,
                ChapterFileResolver.resolvePath(4, mangaId, "t", chapterId++));
        // Priority is set before enqueue, so the queue places the task in its tier from the start.
        task.priority = priority;
        return DownloadManager.getInstance().enqueue(task);
    }

    /** Waits until the task has left the queue and returns its stored status. */
    static int await(long id) throws Exception {
        // Polls every 10 ms for up to 1000 rounds, about 10 seconds. If the task is still queued
        // after that, the status read below is whatever is stored at that moment.
        for (int i = 0; i < 1000 && DownloadQueue.getInstance().isTaskQueued(id); i++) {
            Thread.sleep(10);
        }
        // Running the main looper lets work posted there finish before the stored status is read.
        shadowOf(Looper.getMainLooper()).idle();
        return DataProvider.getInstance().getDownloadTaskDao().getTaskById(id).status;
    }

    static void take(int requests) throws Exception {
        // Waits up to 5 seconds for that many arrivals and consumes them, so a later take or
        // availablePermits check sees only newer requests.
        assertTrue(arrived.tryAcquire(requests, 5, TimeUnit.SECONDS));
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        openGate();
    }

    @Test
    public void chapterIsFetchedIntoItsFolderThenReportedAndRemoved() throws Exception {
        // Page urls here come from the stub server, not the gate, so pages return without any
        // permit.
        TestEnv.server();
        List<String> urls = ApiProvider.getInstance().getApi().getPageUrls(1001, 4);
        String dir = ChapterFileResolver.resolvePath(4, 101, "Chapter 1", 1001);
        long id = DownloadManager.getInstance().enqueue(DownloadItem.createTask(urls, "Chapter 1", 1001, 101, 4, dir));

        assertEquals(200, await(id));
        // Each page is stored as a file named by its index, 0, 1 and 2, in the chapter's folder.
        assertEquals(Arrays.asList(dir + "/0", dir + "/1", dir + "/2"), FileUtils.listFilePaths(new File(dir)));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> broadcasts = app.getBroadcastIntents();
        // The last broadcast is the task's status report, carrying its id, manga id and final
        // status 200.
        Intent status = broadcasts.get(broadcasts.size() - 1);
        assertEquals(DownloadReceiver.ACTION_TASK_STATUS, status.getAction());
        assertEquals(id, status.getLongExtra("task_id", 0));
        assertEquals(101, status.getIntExtra("manga_id", 0));
        assertEquals(200, status.getIntExtra("status", 0));

        Intent service = app.getNextStartedService();
        assertEquals(BackgroundService.ACTION_NOTIFICATIONS, service.getAction());
        // Robolectric only records started services, so the service is built by hand from the
        // recorded intent. With no task running, the notification counts 0.
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("0 downloads in progress", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Removing a task deletes its row, its stored file paths and its folder on disk.
        DownloadManager.getInstance().removeTask(id);
        assertNull(DataProvider.getInstance().getDownloadTaskDao().getTaskById(id));
        assertTrue(DataProvider.getInstance().getDownloadTaskDao().getTaskFilePaths(id).isEmpty());
        assertFalse(new File(dir).exists());
    }

    @Test
    public void pausedTaskResumesFromItsFirstMissingPage() throws Exception {
        long id = gated(101, 1, 2);
        // take(1) confirms the first page is held in the gate before the pause. The released
        // permit then lets that page finish, and the task stops with status 193.
        take(1);
        DownloadManager.getInstance().pauseTask(id);
        permits.release();
        assertEquals(193, await(id));

        // Resuming requests only the second page: one arrival is taken and none is left
        // afterwards, so the first page is not fetched again.
        DownloadManager.getInstance().resumeTask(id);
        take(1);
        permits.release();
        assertEquals(200, await(id));
        assertEquals(0, arrived.availablePermits());
        String dir = DataProvider.getInstance().getDownloadTaskDao().getTaskById(id).filePath;
        assertEquals(2, FileUtils.listFilePaths(new File(dir)).size());
    }

    @Test
    public void tiersCapAndPriorities() throws Exception {
        DownloadQueue queue = DownloadQueue.getInstance();
        long a = gated(101, 1, 1), b = gated(101, 1, 1), c = gated(101, 1, 1);
        long high = gated(101, 3, 1);
        take(3); // a, b and the high-priority task run; c waits
        // c waits while a and b run, so only two normal-priority tasks run at once here, while the
        // priority-3 task starts beside them.
        assertEquals(9, queue.getFreeSlots());

        DownloadManager.getInstance().raisePriority(c, 2);
        take(1);
        // Raising c to priority 2 starts it at once, and the free slot count now reads 10.
        assertEquals(10, queue.getFreeSlots());
        // Back in the normal tier, a third running task is told to wait
        DownloadManager.getInstance().lowerPriority(c, 1);

        // Ten more normal tasks bring the free slots to 0, after which enqueue leaves a further
        // task out of the queue.
        List<Long> queued = new ArrayList<>(Arrays.asList(a, b, high));
        for (int i = 0; i < 10; i++) {
            queued.add(gated(101, 1, 1));
        }
        assertEquals(0, queue.getFreeSlots());
        assertFalse(queue.isTaskQueued(gated(101, 1, 1)));

        permits.release(100);
        // Once lowered back, c ends with status 194, not 200, while every other queued task
        // finishes after 100 permits let their pages through.
        assertEquals(194, await(c));
        for (long id : queued) {
            assertEquals(200, await(id));
        }
        // A high-priority task with no pages finishes too
        assertEquals(200, await(gated(101, 3, 0)));
    }

    @Test
    public void aStoppedQueuedTaskLeavesTheOthersToStartOnce() throws Exception {
        long a = gated(101, 1, 1), b = gated(101, 1, 1);
        // a and b take both normal slots. started and stopped then wait in the queue, and stopped
        // is paused while still waiting.
        take(2);
        long started = gated(101, 1, 1), stopped = gated(101, 1, 1);
        DownloadManager.getInstance().pauseTask(stopped);
        // Raised running tasks free both normal slots without a start pass
        DownloadManager.getInstance().raisePriority(a, 2);
        DownloadManager.getInstance().raisePriority(b, 2);
        // started and last take the freed slots. take(2) and the final zero arrival count show
        // each gets one request, the paused task none, and nothing starts twice.
        long last = gated(101, 1, 1);
        take(2);
        permits.release(100);
        for (long id : new long[]{a, b, started, last}) {
            assertEquals(200, await(id));
        }
        assertEquals(0, arrived.availablePermits());
    }

    @Test
    public void sessionRunsOneAtATimeAndSkipsOtherMangas() throws Exception {
        DownloadManager.getInstance().enqueue(new ChapterCacheRequest(101));
        long x = gated(101, 1, 1), y = gated(101, 1, 1), other1 = gated(202, 1, 1), other2 = gated(202, 1, 1);
        // With the cache session and four tasks enqueued, free slots read 7.
        assertEquals(7, DownloadQueue.getInstance().getFreeSlots());

        permits.release(10);
        assertEquals(200, await(x));
        assertEquals(200, await(y));
        // Tasks for manga 202 end with status 190 without reaching the gate, so only the two
        // requests of x and y arrive.
        assertEquals(190, await(other1));
        assertEquals(190, await(other2));
        assertEquals(2, arrived.availablePermits());
        // The session must not log a ConcurrentModificationException while it skips tasks.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.throwable instanceof ConcurrentModificationException);
        }
    }
}
