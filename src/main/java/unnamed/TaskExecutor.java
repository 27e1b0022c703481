/*
 * Runs submitted jobs on two worker threads fed by an unbounded queue. submit wraps each job and
 * its callback in a TaskFuture, which is both the queued Runnable and the JobContext the job
 * polls.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs viewer jobs on worker threads. Idle workers end after a few seconds.
 */
public class TaskExecutor {
    private static final int WORKERS = 2;

    private final ThreadPoolExecutor pool;

    public TaskExecutor() {
        pool = new ThreadPoolExecutor(WORKERS, WORKERS, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Without this, core threads never time out; with it, both workers end after 5 s idle and
        // restart on the next submit.
        pool.allowCoreThreadTimeOut(true);
    }

    public <T> TaskFuture<T> submit(Job<T> job, TaskCallback<T> callback) {
        TaskFuture<T> future = new TaskFuture<T>(job, callback);
        pool.execute(future);
        return future;
    }

    public interface Job<T> {
        T run(JobContext jc);
    }

    public interface JobContext {
        boolean isCancelled();
    }
}
