package unnamed;

/**
 * Result of a job. A cancelled job still ends, and its callback still runs; the job should stop
 * early when it sees isCancelled.
 */
public class TaskFuture<T> implements Runnable, TaskExecutor.JobContext {
    private final TaskExecutor.Job<T> job;
    private final TaskCallback<T> callback;
    private volatile boolean cancelled;
    private boolean done;
    private T result;

    TaskFuture(TaskExecutor.Job<T> job, TaskCallback<T> callback) {
        this.job = job;
        this.callback = callback;
    }

    @Override
    public void run() {
        T value = null;
        try {
            if (!cancelled) value = job.run(this);
        } catch (RuntimeException e) {
            AndroidLogger.getInstance().warn("TaskFuture", "Job failed", e);
        }
        synchronized (this) {
            result = value;
            done = true;
            notifyAll();
        }
        if (callback != null) callback.onFutureDone(this);
    }

    /**
     * Waits for the job to end and returns its result, null when it failed.
     */
    public synchronized T get() {
        while (!done) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return result;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
