package unnamed;

/**
 * Called on the worker thread when a job ends, cancelled or not.
 */
public interface TaskCallback<T> {
    void onFutureDone(TaskFuture<T> future);
}
