/*
 * Robolectric tests of the scheduled-task DAO and SyncMangasTask. Tasks are queued, read back in
 * the order they were added as instances of their own class, and then removed. Running the sync
 * task stores the mangas of source 4 for the United States.
 */
package unnamed;

import com.zalsavel.mangarock.android.app.App;
import com.zalsavel.mangarock.android.lib.tasks.ScheduledTask;
import com.zalsavel.mangarock.android.lib.tasks.SyncMangasTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import testsupport.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskScheduleControllerTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void queuesTasksOldestFirstAsTheirOwnClass() throws Exception {
        ScheduledTaskDao dao = DataProvider.getInstance().getScheduledTaskDao();
        assertTrue(dao.isEmpty());
        assertNull(dao.getNextScheduledTask());
        // The subclass task is added first, so it comes back first and as a SyncMangasTask, not as
        // the base class.
        dao.addScheduledTasks(Arrays.asList(new SyncMangasTask(), new ScheduledTask()));
        assertTrue(dao.hasPendingTasks());
        assertTrue(dao.isScheduled());
        assertEquals(2, dao.queryAllScheduledTasks().getCount());

        ScheduledTask first = dao.getNextScheduledTask();
        assertSame(SyncMangasTask.class, first.getClass());
        dao.updateScheduledTask(first);
        dao.removeScheduledTask(first);
        // Once the first task is removed, the second becomes next; after both are removed nothing
        // is pending.
        ScheduledTask second = dao.getNextScheduledTask();
        assertSame(ScheduledTask.class, second.getClass());
        dao.removeScheduledTask(second);
        assertFalse(dao.hasPendingTasks());
    }

    @Test
    public void syncTaskSyncsTheCurrentSource() throws Exception {
        TestEnv.server();
        // Runs the task directly on the test thread with the app context; afterwards source 4's
        // United States mangas are saved and its last update is set.
        new SyncMangasTask().run(App.getContext());
        MangaDao mangas = DataProvider.getInstance().getMangaDao();
        assertTrue(mangas.isMangaSaved(4, "United States"));
        assertEquals(1700003000L, DataProvider.getInstance().getMangaSourceDao().getMangaSourceById(4).getLastUpdate());
    }
}
