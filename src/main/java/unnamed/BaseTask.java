/*
 * Runs subclass work off the main thread through AsyncTask and routes the outcome back. A value
 * returned or an exception thrown by runInBackground is held until onPostExecute, which calls
 * beforeResult, then either onError or onResult, then onComplete. The caller is held weakly, so
 * getCaller can return null once the caller has been collected.
 */
package unnamed;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class BaseTask<Caller, Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

    AppLogger logger = AndroidLogger.getInstance();
    private WeakReference<Caller> callerRef;
    /**
     * Set only when runInBackground throws; onPostExecute checks it to pick onError over onResult.
     */
    private Throwable error = null;

    public BaseTask(Caller caller) {
        this.callerRef = new WeakReference<Caller>(caller);
    }

    protected Caller getCaller() {
        if (callerRef != null)
            return callerRef.get();
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Result doInBackground(Params... params) {
        Result result = null;
        try {
            result = runInBackground(params);
        } catch (Exception e) {
            error = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        beforeResult();

        if (error != null) {
            onError(error);
        } else {
            onResult(result);
        }

        onComplete();
    }

    public abstract Result runInBackground(Params... args) throws Exception;

    public void onError(Throwable error) {
        logger.warn(error.getMessage());

        // Forwards to the caller only while it is still reachable and implements ErrorListener.
        if (callerRef.get() != null && callerRef.get() instanceof ErrorListener)
            ((ErrorListener) callerRef.get()).onError(error);
    }

    public void beforeResult() {}

    public void onResult(Result result) {}

    public void onComplete() {}

}
