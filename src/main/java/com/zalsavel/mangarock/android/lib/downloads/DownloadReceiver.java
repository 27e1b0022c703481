/*
 * Builds explicit broadcasts addressed to this receiver for a download task's start and final
 * status, carrying the manga, chapter and task ids; on receipt it only logs the action and the
 * task id.
 */
package com.zalsavel.mangarock.android.lib.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AndroidLogger;

/**
 * Receives the start and the end of each download task.
 */
public class DownloadReceiver extends BroadcastReceiver {
    public static final String ACTION_TASK_STARTED = "com.zalsavel.mangarock.android.lib.downloads.ACTION_TASK_STARTED";
    public static final String ACTION_TASK_STATUS = "com.zalsavel.mangarock.android.lib.downloads.ACTION_TASK_STATUS";

    public static void sendTaskStarted(Context context, int mangaId, int chapterId, long taskId) {
        // The explicit component means only this receiver gets the broadcast.
        Intent intent = new Intent(context, DownloadReceiver.class);
        intent.setAction(ACTION_TASK_STARTED);
        intent.putExtra("manga_id", mangaId);
        intent.putExtra("chapter_id", chapterId);
        // The task id is a long, so readers must use getLongExtra, as onReceive does.
        intent.putExtra("task_id", taskId);
        context.sendBroadcast(intent);
    }

    /**
     * DownloadQueue passes the manga id, chapter id, task id and final status in this order.
     */
    public static void sendTaskStatus(Context context, int mangaId, int chapterId, long taskId, int status) {
        Intent intent = new Intent(context, DownloadReceiver.class);
        intent.setAction(ACTION_TASK_STATUS);
        intent.putExtra("manga_id", mangaId);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("task_id", taskId);
        // The status is carried as given; its values are not interpreted here.
        intent.putExtra("status", status);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing task id is logged as -1.
        AndroidLogger.getInstance().debug("DownloadReceiver", intent.getAction() + " task#" + intent.getLongExtra("task_id", -1));
    }
}
