/*
 * Each thread loops, taking the next page position from the shared segment for as long as the
 * task's control value stays 0. It fetches that page and records any code other than 200 on the
 * task. When its loop ends, the thread counts itself out on the worker, and only the thread that
 * brings the count to zero maps control and exceptionCode to a final status.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the pages the segment hands out into the task's folder, one file per page named by its
 * position. A page whose file exists is not fetched again. The last thread of the task stores the
 * final status and tells the queue.
 */
public class DownloadThread extends Thread {
    private static AppLogger logger = AndroidLogger.getInstance();
    private final DownloadItem task;
    private final DownloadSegment segment;
    private final DownloadTask.DownloadWorker worker;

    public DownloadThread(DownloadItem task, DownloadSegment segment, DownloadTask.DownloadWorker worker) {
        this.task = task;
        this.segment = segment;
        this.worker = worker;
    }

    @Override
    public void run() {
        int position;
        // Control is checked before a page is taken, so after a pause the untaken pages stay free
        // in the segment. Because of short-circuiting, nextRequest is called only while control is
        // 0, and -1 ends the loop once every page has been handed out.
        while (task.control == 0 && (position = segment.nextRequest()) >= 0) {
            PageRequest request = task.getPageRequests().get(position);
            try {
                // The page status is the raw HTTP code, so a 404 stays 404 and counts as a
                // failure.
                request.status = fetch(request);
            } catch (IOException e) {
                logger.warn("DownloadService", "Failed to download " + request.url, e);
                request.status = 495;
            }
            if (request.status != 200) {
                // Shared by every thread of the task, so when several pages fail, the code written
                // last wins.
                task.exceptionCode = request.status;
            }
        }
        // Each thread calls this exactly once, so finishTask runs once provided the worker was
        // built with the number of threads started.
        if (worker.threadFinished()) {
            finishTask();
        }
    }

    private int fetch(PageRequest request) throws IOException {
        File file = new File(request.filePath);
        // An existing file counts as done without a request, which is what lets a resumed task
        // skip pages it already has.
        if (file.exists()) {
            return 200;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setRequestProperty("User-Agent", DownloadManagerConstants.USER_AGENT);
        int code = connection.getResponseCode();
        if (code == 200) {
            // Writing to a temporary file and renaming it means the page file exists only after a
            // full copy, and the exists check ignores a leftover temporary file.
            File temp = new File(request.filePath + ".temp");
            FileUtils.copyStream(connection.getInputStream(), new FileOutputStream(temp));
            temp.renameTo(file);
        }
        return code;
    }

    /**
     * Paused 193, canceled 490, waiting 194; otherwise 200, or the code of the last failed page.
     */
    private void finishTask() {
        int status;
        switch (task.control) {
            case 1:
                status = 193;
                break;
            case 2:
                status = 490;
                break;
            case 3:
                status = 194;
                break;
            default:
                // Example: with no failed page the status is 200, and if a page failed with 404 it
                // is 404.
                status = task.exceptionCode == 0 ? 200 : task.exceptionCode;
        }
        task.status = status;
        try {
            // The store is updated before the queue is told, and a failure in either step is
            // logged, not thrown.
            DataProvider.getInstance().getDownloadTaskDao().updateStatus(status, new long[]{task.taskId});
            DownloadQueue.getInstance().onTaskFinished(task.mangaId, task.chapterId, task.taskId, status, task.exceptionCode);
        } catch (Exception e) {
            logger.warn("DownloadService", "Failed to finish task#" + task.taskId, e);
        }
    }

    public int findRequest(int firstReq) {
        return segment.findRequest(firstReq);
    }

    /**
     * A value of -1 leaves the segment's position unchanged.
     */
    public void moveToRequest(int request) {
        segment.moveTo(request);
    }
}
