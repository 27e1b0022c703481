package unnamed;

public class DownloadTask {

    /**
     * Signals the threads of a running task through the task's control value.
     */
    public static class DownloadWorker {
        private final DownloadItem task;
        private int runningThreads;

        public DownloadWorker(DownloadItem task, int threadCount) {
            this.task = task;
            this.runningThreads = threadCount;
        }

        /**
         * 1 pause, 2 cancel, 3 wait.
         */
        public void setControl(int control) {
            task.control = control;
        }

        /**
         * True for the last of the task's threads to end.
         */
        synchronized boolean threadFinished() {
            return --runningThreads == 0;
        }
    }
}
