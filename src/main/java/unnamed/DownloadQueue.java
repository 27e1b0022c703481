/*
 * Keeps the single process-wide queue of manga chapter downloads in two lanes, normal and
 * high-priority, each with a waiting map and an in-progress map keyed by task id. Tasks enter
 * through enqueue and are started in insertion order by the two start methods. Starting marks a
 * task running in the database, builds a URL-to-index map and launches worker threads. Tasks leave
 * through onTaskFinished, which clears every per-task record, reports the status and refills both
 * lanes. Pause, cancel, wait, priority changes and session filters act on this same state, and
 * every public method that touches it locks on the instance.
 */
package unnamed;

import android.content.Intent;
import android.util.LongSparseArray;

import com.zalsavel.mangarock.android.app.App;
import com.zalsavel.mangarock.android.lib.downloads.BackgroundService;
import com.zalsavel.mangarock.android.lib.downloads.DownloadReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadQueue {
    private static final DownloadQueue instance = new DownloadQueue();
    /**
     * Workers of started tasks, by task id. A task present here gets control signals through its
     * worker instead of through its item's control field.
     */
    private final LinkedHashMap<Long, DownloadTask.DownloadWorker> runningTasks =
            new LinkedHashMap<Long, DownloadTask.DownloadWorker>();
    private final LinkedHashMap<Long, DownloadItem> queuedTasks = new LinkedHashMap<Long, DownloadItem>();
    private final LinkedHashMap<Long, DownloadItem> highPriorityQueue = new LinkedHashMap<Long, DownloadItem>();
    private final HashMap<Long, DownloadItem> inProgressTasks = new HashMap<Long, DownloadItem>();
    private final HashMap<Long, DownloadItem> highPriorityInProgress = new HashMap<Long, DownloadItem>();
    /**
     * Statuses recorded through setTaskStatus; onTaskFinished drops the entry of a finished task.
     */
    private final LongSparseArray<Integer> taskStatuses = new LongSparseArray<Integer>();
    /**
     * Per-task map from page URL to its index in the task's page list, built when the task starts
     * and removed when it finishes.
     */
    private final LongSparseArray<PositionMap> requestPositions = new LongSparseArray<PositionMap>();
    private DownloadFilter filter;
    private AppLogger logger = AndroidLogger.getInstance();
    private List<Long> pendingIds = new ArrayList<Long>();
    /**
     * Negative means no session has set a limit, so getMaxConcurrent falls back to 2; startSession
     * sets 1 and endSession sets 2.
     */
    private int concurrencyLimit = -1;

    public static DownloadQueue getInstance() {
        return instance;
    }

    /**
     * Sends control value 2 to the task's running worker, or writes the same value onto a task
     * that has not started. Ids that no lane holds are ignored.
     */
    public void cancelTask(long taskId) {
        synchronized (this) {
            DownloadItem task = findTask(taskId);
            if (task != null) {
                DownloadTask.DownloadWorker worker = this.runningTasks.get(taskId);
                if (worker != null) {
                    logger.info("Cleanup", "Task#" + taskId + " is running. Canceling it...");
                    worker.setControl(2);
                } else {
                    logger.info("Cleanup", "Task#" + taskId + " is in queue. Canceling it anyway...");
                    task.control = 2;
                }
            }
        }
    }

    /**
     * Searches all four lanes, high-priority in-progress first, and returns null when none holds
     * the id; callers hold the instance lock.
     */
    private DownloadItem findTask(long taskId) {
        DownloadItem task = highPriorityInProgress.get(taskId);
        if (task == null) {
            task = inProgressTasks.get(taskId);
        }
        if (task == null) {
            task = highPriorityQueue.get(taskId);
        }
        if (task == null) {
            task = queuedTasks.get(taskId);
        }
        return task;
    }

    /**
     * Applies control value 1 in the same way as cancelTask, but stops at the first id that no
     * lane holds, so later ids in the call are left as they are. Example: for ids 5, 9, 7 where 9
     * is unknown, only 5 gets the value.
     */
    public synchronized void pauseTasks(Long... taskIds) {
        for (long taskId : taskIds) {
            DownloadItem task = findTask(taskId);
            if (task != null) {
                synchronized (this) {
                    DownloadTask.DownloadWorker worker = this.runningTasks.get(taskId);
                    if (worker != null) {
                        this.logger.info("DownloadService:DownloadHandler", "Task#" + taskId + " is running. Pausing it...");
                        worker.setControl(1);
                    } else {
                        this.logger.info("DownloadService:DownloadHandler", "Task#" + taskId + " is in queue. Prevent it to start.");
                        task.control = 1;
                    }
                }
            } else {
                break;
            }
        }
    }

    /**
     * Only a running worker receives value 3; a waiting task is left unchanged. updatePriority
     * calls this when a demoted task pushes the normal lane past its limit.
     */
    public void waitTask(Long taskId) {
        synchronized (this) {
            DownloadTask.DownloadWorker worker = this.runningTasks.get(taskId);
            if (worker != null) {
                this.logger.trace("DownloadService:DownloadHandler", "Task#" + taskId + " is running. Force it to wait...");
                worker.setControl(3);
            }
        }
    }

    /**
     * A priority above 1 sends the task to the high-priority queue, which has no size cap. Other
     * tasks join the normal queue only while it holds fewer than 10 entries. Stopped tasks, ids
     * already waiting in the chosen queue and tasks turned away by a full normal queue are dropped
     * without an error, so getFreeSlots tells callers how many will fit.
     */
    public void enqueue(DownloadItem task) throws Exception {
        synchronized (this) {
            if (!task.isStopped()) {
                if (task.priority > 1) {
                    if (!highPriorityQueue.containsKey(task.taskId)) {
                        logger.debug("DownloadService:DownloadHandler", "enqueued high-priority download. id: " + task.taskId + ", chapter: " + task.chapter);
                        logger.debug("DownloadService:DownloadHandler", "task's status is: " + DownloadStatus.statusToString(task.status));
                        highPriorityQueue.put(task.taskId, task);
                        startHighPriorityQueue();
                    }
                } else if (!queuedTasks.containsKey(task.taskId) && queuedTasks.size() < 10) {
                    logger.debug("DownloadService:DownloadHandler", "enqueued download. id: " + task.taskId + ", chapter: " + task.chapter);
                    logger.debug("DownloadService:DownloadHandler", "task's status is: " + DownloadStatus.statusToString(task.status));
                    queuedTasks.put(task.taskId, task);
                    startNormalTasks();
                }
            }
        }
    }

    /**
     * Broadcasts the task start, and wakes the background service for notifications only when the
     * task asks for one.
     */
    private void startTaskNotification(DownloadItem task) {
        DownloadReceiver.sendTaskStarted(App.getContext(), task.mangaId, task.chapterId, task.taskId);
        if (task.hasNotification()) {
            Intent intent = new Intent(App.getContext(), BackgroundService.class);
            intent.setAction("com.zalsavel.mangarock.android.lib.downloads.ACTION_NOTIFICATIONS");
            App.getContext().startService(intent);
        }
    }

    /**
     * Unlike the start notice, every status report wakes the background service.
     */
    private void notifyStatus(int mangaId, int chapterId, long taskId, int status) {
        DownloadReceiver.sendTaskStatus(App.getContext(), mangaId, chapterId, taskId, status);
        Intent intent = new Intent(App.getContext(), BackgroundService.class);
        intent.setAction("com.zalsavel.mangarock.android.lib.downloads.ACTION_NOTIFICATIONS");
        App.getContext().startService(intent);
    }

    /**
     * Starts waiting normal tasks in insertion order while fewer than min(2, current limit) are
     * running, so a session limit of 1 allows one. Started keys leave the queue only after the
     * loop, because removing them through the map while its key iterator is live would make the
     * next iteration step throw.
     */
    private void startNormalTasks() throws Exception {
        Iterator<Long> keyIterator = queuedTasks.keySet().iterator();
        ArrayList<Long> startedKeys = new ArrayList<Long>();

        while (inProgressTasks.size() < Math.min(2, getMaxConcurrent())
                && keyIterator.hasNext()) {

            Long key = keyIterator.next();
            DownloadItem task = queuedTasks.get(key);
            // A stopped or filtered-out task is removed and finished at once, and its stored
            // status and exception code are reported unchanged.
            if (task.isStopped() || isFilteredOut(task)) {
                queuedTasks.remove(key);
                // Keys started in this pass leave the queue first, so the nested pass in
                // onTaskFinished does not start them again; it starts the rest of the queue, so this
                // pass ends here.
                queuedTasks.keySet().removeAll(startedKeys);
                onTaskFinished(task.mangaId, task.chapterId, key, task.status, task.exceptionCode);
                break;
            }

            // min(1, size) yields 0 or 1, and 0 is raised to 1, so a normal task always runs on
            // one thread.
            int threadCount = Math.min(1, task.getPageRequests().size());
            if (threadCount <= 0) {
                threadCount = 1;
            }

            // 192 marks the task as running
            if (task.status != 192) {
                task.status = 192;
                DataProvider.getInstance().getDownloadTaskDao().updateStatus(task.status, new long[]{task.taskId});
            }
            // Built before any thread is launched, so the task's URL positions can be looked up
            // from the moment it runs.
            buildPositionMap(task);

            DownloadTask.DownloadWorker worker = new DownloadTask.DownloadWorker(task, threadCount);
            runningTasks.put(task.taskId, worker);
            // Normal tasks always begin at page index 0, whereas startTask begins high-priority
            // tasks at their startPosition.
            DownloadSegment segment = new DownloadSegment(task, threadCount, 0);
            for (int i = 0; i < threadCount; i++) {
                task.startThread(i, segment, worker);
            }
            startTaskNotification(task);
            startedKeys.add(key);
            // The item is read from the queue here, before the removal loop below takes the key
            // out.
            inProgressTasks.put(key, queuedTasks.get(key));
            logger.debug("DownloadService:DownloadHandler", "started download for : " + key);
            logger.debug("DownloadService:DownloadHandler", "" + new Date(System.currentTimeMillis()));
        }
        for (Long startedKey : startedKeys) {
            queuedTasks.remove(startedKey);
        }
    }

    /**
     * Maps each page URL to its index in the task's page list; with duplicate URLs the later index
     * wins. Example: URLs a, b, a give a→2 and b→1.
     */
    private void buildPositionMap(DownloadItem task) {
        PositionMap map = new PositionMap();
        int pos = 0;
        for (PageRequest request : task.getPageRequests()) {
            map.putPosition(request.url, pos++);
        }
        requestPositions.put(task.taskId, map);
    }

    /**
     * Creates and registers the worker, then launches threadCount threads that share one segment
     * starting at the task's startPosition.
     */
    private void startTask(DownloadItem task, int threadCount) {
        DownloadTask.DownloadWorker worker = new DownloadTask.DownloadWorker(task, threadCount);
        runningTasks.put(task.taskId, worker);
        DownloadSegment segment = new DownloadSegment(task, threadCount, task.startPosition);
        for (int i = 0; i < threadCount; i++) {
            task.startThread(i, segment, worker);
        }
        startTaskNotification(task);
    }

    /**
     * Starts waiting high-priority tasks in insertion order while fewer than 10 are running.
     * Example thread counts: priority 3 with 5 pages gets min(2,5)=2, priority 2 with 5 pages gets
     * 1, and 0 pages gets max(1,0)=1.
     */
    private void startHighPriorityQueue() throws Exception {
        Iterator<Long> keyIterator = highPriorityQueue.keySet().iterator();
        ArrayList<Long> startedKeys = new ArrayList<Long>();

        while (highPriorityInProgress.size() < 10
                && keyIterator.hasNext()) {
            Long key = keyIterator.next();
            DownloadItem task = highPriorityQueue.get(key);
            if (task.status != 192) {
                task.status = 192;
                DataProvider.getInstance().getDownloadTaskDao().updateStatus(task.status, new long[]{task.taskId});
            }

            // Priority 3 tasks may use two threads, the others one; a task with no pages still gets
            // one, which finishes it.
            int threadCount = Math.max(1, task.priority == 3 ? Math.min(2, task.getPageRequests().size()) : Math.min(1, task.getPageRequests().size()));
            buildPositionMap(task);
            startTask(task, threadCount);

            startedKeys.add(key);
            highPriorityInProgress.put(key, highPriorityQueue.get(key));
            logger.debug("DownloadService:DownloadHandler", "started download for : " + key);
            logger.debug("DownloadService:DownloadHandler", "" + new Date(System.currentTimeMillis()));
        }
        for (Long startedKey : startedKeys) {
            highPriorityQueue.remove(startedKey);
        }
    }

    /**
     * Affects only high-priority tasks in progress.
     */
    public synchronized void moveThreads(long taskId, int firstRequest) {
        // Each thread of the task finds its request for firstRequest and moves there; a task
        // outside the high-priority in-progress lane is ignored.
        DownloadItem task = highPriorityInProgress.get(taskId);
        if (task != null) {
            int threadNumber = 0;
            for (DownloadThread thread : task.getThreads()) {
                int request = thread.findRequest(firstRequest);

                logger.debug("DownloadService:DownloadHandler", "Moving thread#" + threadNumber
                        + " to request " + request);

                thread.moveToRequest(request);
                threadNumber++;
            }
        }
    }

    /**
     * Returns the index of requestUrl in the task's page list. It returns null when the task has
     * no map or the URL is not in it, and logs each miss together with which lane, if any, holds
     * the task.
     */
    public Integer getRequestPosition(long taskId, String requestUrl) {
        synchronized (this) {
            if (requestPositions.get(taskId) == null) {
                logger.warn("DownloadService:DownloadHandler", "No request position map for task#" + taskId);
                if (queuedTasks.containsKey(taskId)) {
                    logger.trace("DownloadService:DownloadHandler", "task#" + taskId + " is in mDowloadsQueue");

                } else if (inProgressTasks.containsKey(taskId)) {
                    logger.trace("DownloadService:DownloadHandler", "task#" + taskId + " is in mDownloadsInProgress");

                } else if (highPriorityQueue.containsKey(taskId)) {
                    logger.trace("DownloadService:DownloadHandler", "task#" + taskId + " is in mHighPriorityDownloadsQueue");

                } else if (highPriorityInProgress.containsKey(taskId)) {
                    logger.trace("DownloadService:DownloadHandler", "task#" + taskId + " is in mHighPriorityDownloadsInProgress");

                } else {
                    logger.trace("DownloadService:DownloadHandler", "task#" + taskId + " is not in queue!!!");
                }
                return null;
            }

            if (requestPositions.get(taskId).getPosition(requestUrl) == null) {

                logger.warn("DownloadService:DownloadHandler", "No position map for request " + requestUrl
                        + " of task#" + taskId);

                if (queuedTasks.containsKey(taskId)) {
                    logger.trace("DownloadService:DownloadHandler", "task#" + taskId + " is in mDowloadsQueue");

                } else if (inProgressTasks.containsKey(taskId)) {
                    logger.trace("DownloadService:DownloadHandler", "task#" + taskId + " is in mDownloadsInProgress");

                } else if (highPriorityQueue.containsKey(taskId)) {
                    logger.trace("DownloadService:DownloadHandler", "task#" + taskId + " is in mHighPriorityDownloadsQueue");

                } else if (highPriorityInProgress.containsKey(taskId)) {
                    logger.trace("DownloadService:DownloadHandler", "task#" + taskId + " is in mHighPriorityDownloadsInProgress");

                } else {
                    logger.trace("DownloadService:DownloadHandler", "task#" + taskId + " is not in queue!!!");
                }
            }
            return requestPositions.get(taskId).getPosition(requestUrl);
        }
    }

    /**
     * True while the task is waiting or running in either lane, so a running task also counts as
     * queued.
     */
    public boolean isTaskQueued(long taskId) {

        synchronized (this) {

            return queuedTasks.containsKey(taskId) || highPriorityQueue.containsKey(taskId)
                    || inProgressTasks.containsKey(taskId) || highPriorityInProgress.containsKey(taskId);
        }
    }

    /**
     * Clears every per-task record before reporting, then refills the normal lane before the
     * high-priority lane. The lock is reentrant, so the nested call from startNormalTasks for a
     * skipped task runs inside the outer pass.
     */
    public void onTaskFinished(int mangaId, int chapterId, long taskId, int status, int exceptionCode) throws Exception {
        synchronized (this) {
            inProgressTasks.remove(taskId);
            highPriorityInProgress.remove(taskId);
            requestPositions.remove(taskId);
            taskStatuses.remove(taskId);
            runningTasks.remove(taskId);
            notifyStatus(mangaId, chapterId, taskId, status);

            startNormalTasks();
            startHighPriorityQueue();

            // Once all four lanes are empty, threads waiting on this instance's monitor are woken.
            if (inProgressTasks.size() == 0 && queuedTasks.size() == 0
                    && highPriorityQueue.size() == 0 && highPriorityInProgress.size() == 0) {
                notifyAll();
            }
        }
    }

    /**
     * Only lowers the priority of a high-priority task; an equal or higher value is ignored, and a
     * new value of 2 or 3 just changes the field. Below 2, a running task stays running in the
     * normal lane but is told to wait if the lane exceeds the limit. A waiting task joins the
     * normal queue regardless of its 10-entry cap. Example: limit 2 with two normal tasks running,
     * demoting a running one makes three, so it gets the wait value.
     */
    public void updatePriority(long taskId, int newPriority) throws Exception {
        synchronized (this) {
            DownloadItem task = highPriorityInProgress.get(taskId);
            boolean isInProgress = task != null;
            if (!isInProgress) {
                task = highPriorityQueue.get(taskId);
            }
            if (task != null) {
                if (newPriority < task.priority) {
                    task.priority = newPriority;
                    if (newPriority != 2
                            && newPriority != 3) {
                        highPriorityQueue.remove(task.taskId);
                        highPriorityInProgress.remove(task.taskId);

                        if (isInProgress) {
                            inProgressTasks.put(task.taskId, task);
                            if (inProgressTasks.size() > getMaxConcurrent()) {
                                waitTask(taskId);
                            }
                        } else {
                            queuedTasks.put(task.taskId, task);
                            startNormalTasks();
                        }
                    }
                }
            }
        }
    }

    /**
     * With newPriority above 1, a normal task moves to the high-priority lane. A running task
     * moves to the high-priority in-progress map without restarting its threads, while a waiting
     * one is queued there and the lane is started. A task already in the high-priority lane keeps
     * its place with the new priority, and a value of 1 or less does nothing.
     */
    public void promoteTask(long taskId, int newPriority) throws Exception {
        synchronized (this) {
            if (newPriority > 1) {
                DownloadItem task = inProgressTasks.get(taskId);
                boolean isInProgress = false;
                if (task != null) {
                    isInProgress = true;
                }
                if (!isInProgress) {
                    task = highPriorityInProgress.get(taskId);
                    if (task != null) {
                        isInProgress = true;
                    }
                }
                if (!isInProgress) {
                    task = highPriorityQueue.get(taskId);
                    if (task == null) {
                        task = queuedTasks.get(taskId);
                    }
                }
                if (task != null) {
                    task.priority = newPriority;
                    inProgressTasks.remove(task.taskId);
                    queuedTasks.remove(task.taskId);
                    if (isInProgress) {
                        highPriorityInProgress.put(task.taskId, task);
                    } else {
                        highPriorityQueue.put(task.taskId, task);
                        startHighPriorityQueue();
                    }
                }
            }
        }
    }

    public void setTaskStatus(long id, int status) {
        synchronized (this) {
            taskStatuses.put(id, status);
        }
    }

    /**
     * Counts only the normal waiting queue against its cap of 10. Example: 7 waiting gives 3.
     */
    public int getFreeSlots() {
        synchronized (this) {
            return 10 - queuedTasks.size();
        }
    }

    public void setFilter(DownloadFilter filter) {
        synchronized (this) {
            this.filter = filter;
        }
    }

    public void clearFilter() {
        synchronized (this) {
            this.filter = null;
        }
    }

    /**
     * Installs the filter, clears pendingIds and limits the normal lane to one running task until
     * endSession removes the filter and sets the limit to 2.
     */
    public void startSession(DownloadFilter filter) {
        synchronized (this) {
            setFilter(filter);
            pendingIds.clear();
            concurrencyLimit = 1;
        }
    }

    public void endSession() {
        synchronized (this) {
            clearFilter();
            concurrencyLimit = 2;
        }
    }

    /**
     * With no filter set, no task is filtered out.
     */
    private boolean isFilteredOut(DownloadItem task) {
        return this.filter != null && this.filter.shouldSkip(task);
    }

    private int getMaxConcurrent() {
        return concurrencyLimit < 0 ? 2 : concurrencyLimit;
    }

    /**
     * Wrapper around a URL-to-index hash map; one instance is built for each started task.
     */
    class PositionMap {
        private Map<String, Integer> positions = new HashMap<String, Integer>();

        public void putPosition(String request, Integer position) {
            positions.put(request, position);
        }

        public Integer getPosition(String request) {
            return positions.get(request);
        }
    }


}
