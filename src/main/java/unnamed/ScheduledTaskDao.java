/*
 * Contract for a store of ScheduledTask objects: adding one or many, getting the next one,
 * updating or removing one, checking pending, scheduled or empty state, and a cursor over all
 * tasks.
 */
package unnamed;

import android.database.Cursor;

import com.zalsavel.mangarock.android.lib.tasks.ScheduledTask;

import java.util.List;

public interface ScheduledTaskDao {
    void addScheduledTask(ScheduledTask task);

    void addScheduledTasks(List<ScheduledTask> taskList);

    ScheduledTask getNextScheduledTask();

    boolean hasPendingTasks();

    void removeScheduledTask(ScheduledTask task);

    void updateScheduledTask(ScheduledTask task);

    boolean isEmpty();

    boolean isScheduled();

    Cursor queryAllScheduledTasks();
}
