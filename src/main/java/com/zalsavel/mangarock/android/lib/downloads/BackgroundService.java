/*
 * Handles each start command on its own and returns at once; the notification branch works on the
 * main thread, while draining the queue is handed to a BaseTask bound to this service.
 */
package com.zalsavel.mangarock.android.lib.downloads;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.zalsavel.mangarock.android.app.R;
import com.zalsavel.mangarock.android.lib.tasks.ScheduledTask;

import unnamed.BaseTask;
import unnamed.ChapterRepository;
import unnamed.DataProvider;
import unnamed.DefaultNotificationProvider;
import unnamed.ScheduledTaskDao;

/**
 * ACTION_NOTIFICATIONS posts the count of active downloads. ACTION_SCHEDULE_TASK runs the queued
 * scheduled tasks on a worker thread, each removed once it has run.
 */
public class BackgroundService extends Service {
    public static final String ACTION_NOTIFICATIONS = "com.zalsavel.mangarock.android.lib.downloads.ACTION_NOTIFICATIONS";
    public static final String ACTION_SCHEDULE_TASK = "com.zalsavel.mangarock.android.lib.downloads.ACTION_SCHEDULE_TASK";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_NOTIFICATIONS.equals(intent.getAction())) {
            Cursor cursor = DataProvider.getInstance().getDownloadTaskDao().queryActiveTasks();
            int active = cursor.getCount();
            // The cursor is needed only for its count, so it is closed straight away.
            cursor.close();
            // The count picks the plural form and also fills its placeholder.
            String message = getResources().getQuantityString(R.plurals.downloads_active, active, active);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // A fixed id of 1 makes each post replace the previous notification.
            manager.notify(1, new DefaultNotificationProvider().buildNotification(message, null));
        } else if (ACTION_SCHEDULE_TASK.equals(intent.getAction())) {
            new ScheduleRunner(this).execute();
        }
        // Not sticky: the system does not restart the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    static class ScheduleRunner extends BaseTask<BackgroundService, Void, Void, Void> {

        public ScheduleRunner(BackgroundService service) {
            super(service);
        }

        @Override
        public Void runInBackground(Void... args) throws Exception {
            ScheduledTaskDao dao = ChapterRepository.getTaskQueue();
            // A task is removed only after run returns; if run throws, the loop ends with that
            // task still queued.
            while (dao.hasPendingTasks()) {
                ScheduledTask task = dao.getNextScheduledTask();
                task.run(getCaller());
                dao.removeScheduledTask(task);
            }
            return null;
        }
    }
}
