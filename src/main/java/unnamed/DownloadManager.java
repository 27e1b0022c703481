package unnamed;

/**
 * Stores download tasks through DownloadTaskDao and runs them through DownloadQueue.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    private DownloadTaskDao getDao() {
        return DataProvider.getInstance().getDownloadTaskDao();
    }

    /**
     * Stores the task with its page requests, then queues it. Returns the stored id.
     */
    public long enqueue(DownloadItem task) throws Exception {
        getDao().saveTaskWithChildren(task);
        DownloadQueue.getInstance().enqueue(task);
        return task.taskId;
    }

    /**
     * Starts a session for the manga: normal tasks run one at a time, other mangas' tasks are
     * skipped. stop ends it.
     */
    public void enqueue(ChapterCacheRequest request) {
        DownloadQueue.getInstance().startSession(request);
    }

    public void stop() {
        DownloadQueue.getInstance().endSession();
    }

    public void lowerPriority(long taskId, int priority) throws Exception {
        DownloadQueue.getInstance().updatePriority(taskId, priority);
    }

    public void raisePriority(long taskId, int priority) throws Exception {
        DownloadQueue.getInstance().promoteTask(taskId, priority);
    }

    public void pauseTask(long taskId) {
        DownloadQueue.getInstance().pauseTasks(taskId);
    }

    public void pauseAll(Long[] taskIds) {
        DownloadQueue.getInstance().pauseTasks(taskIds);
    }

    /**
     * Reloads the task from the store and queues it again.
     */
    public void resumeTask(long taskId) throws Exception {
        DownloadQueue.getInstance().enqueue(getDao().getTaskById(taskId));
    }

    public void resumeTasks(Long[] taskIds) throws Exception {
        for (Long taskId : taskIds) {
            resumeTask(taskId);
        }
    }

    /**
     * Null ids are skipped.
     */
    public void startAll(Long[] taskIds) throws Exception {
        for (Long taskId : taskIds) {
            if (taskId != null) {
                resumeTask(taskId);
            }
        }
    }

    /**
     * Cancels the task, then deletes its row, its children and its folder.
     */
    public void removeTask(long taskId) throws Exception {
        DownloadQueue.getInstance().cancelTask(taskId);
        DownloadItem task = getDao().getTaskById(taskId);
        if (task != null) {
            getDao().deleteTask(task);
            FileUtils.deleteFile(task.filePath);
        }
    }

    public void updateTaskStatus(long taskId, int status) throws Exception {
        getDao().updateStatus(status, new long[]{taskId});
    }
}
