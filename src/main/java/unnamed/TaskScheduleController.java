/*
 * Stores scheduled tasks as rows of the ScheduledTask table through the DAO that database
 * supplies, with the generated id serving as queue order. getNextScheduledTask peeks at the lowest
 * id without removing it, so a caller must call removeScheduledTask when done. isEmpty and
 * isScheduled both derive from the row count.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.zalsavel.mangarock.android.lib.tasks.ScheduledTask;

import java.util.List;

/**
 * The scheduled task queue in the ScheduledTask table, oldest first. Tasks come back as instances
 * of the class they were stored as.
 */
public class TaskScheduleController extends BaseController implements ScheduledTaskDao {

    public TaskScheduleController(Context context) {
        super(context);
    }

    private RuntimeExceptionDao<ScheduledTask, Object> tasks() {
        return database.dao(ScheduledTask.class);
    }

    @Override
    public void addScheduledTask(ScheduledTask task) {
        tasks().create(task);
    }

    @Override
    public void addScheduledTasks(List<ScheduledTask> taskList) {
        // Each task is inserted separately, so a failure partway through leaves the earlier tasks
        // stored.
        for (ScheduledTask task : taskList) {
            addScheduledTask(task);
        }
    }

    @Override
    public ScheduledTask getNextScheduledTask() {
        try {
            // Ascending id puts the oldest row first; queryForFirst gives null on an empty table.
            ScheduledTask row = tasks().queryBuilder().orderBy("id", true).queryForFirst();
            if (row == null) {
                return null;
            }
            // The stored class needs a public no-argument constructor. Only the id is copied onto
            // the new instance, and any reflection failure is rethrown unchecked.
            ScheduledTask task = (ScheduledTask) Class.forName(row.getTaskClass()).newInstance();
            task.setId(row.getId());
            return task;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean hasPendingTasks() {
        return tasks().countOf() > 0;
    }

    @Override
    public void removeScheduledTask(ScheduledTask task) {
        // Deletes by id alone, so the task passed in must carry the row id, as
        // getNextScheduledTask's result does.
        tasks().deleteById(task.getId());
    }

    @Override
    public void updateScheduledTask(ScheduledTask task) {
        tasks().update(task);
    }

    @Override
    public boolean isEmpty() {
        return !hasPendingTasks();
    }

    @Override
    public boolean isScheduled() {
        return hasPendingTasks();
    }

    @Override
    public Cursor queryAllScheduledTasks() {
        // The _id alias supplies the column name that Android cursor adapters require.
        return database.getReadableDatabase().rawQuery("SELECT *, id AS _id FROM ScheduledTask ORDER BY id", null);
    }
}
