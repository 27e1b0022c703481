package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.zalsavel.mangarock.android.app.App;

import java.lang.ref.WeakReference;

/**
 * A cursor loader that also handles errors
 */
public abstract class MangaCursorLoader extends AsyncTaskLoader {
    AppLogger logger = AndroidLogger.getInstance();
    Cursor cursor;
    Loader<Cursor>.ForceLoadContentObserver forceObserver;
    /**
     * Held weakly so the loader does not keep the context alive. It is only checked for
     * ErrorListener on errors.
     */
    private WeakReference<Context> contextRef;

    public MangaCursorLoader(Context context) {
        super(context);
        contextRef = new WeakReference<Context>(context);
        forceObserver = new Loader.ForceLoadContentObserver();
    }

    public void postError(final Throwable error) {
        // Run on main thread
        new Handler(App.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // onError runs first, then the context is told if it is an ErrorListener.
                logger.warn(error.getMessage());
                onError(error);
                if (contextRef.get() != null && contextRef.get() instanceof ErrorListener)
                    ((ErrorListener) contextRef.get()).onError(error);

            }
        });

    }

    public void onError(Throwable error) {

    }

    /**
     * Called from loadInBackground. A failing query is reported through postError and yields null,
     * which onStartLoading treats as no result and loads again.
     */
    public Cursor loadCursor() {
        logger.debug("MRCursorLoader", "load in background called");
        Cursor cursor;
        try {
            cursor = queryCursor();
            if (cursor != null) {
                // Ensure the cursor window is filled.
                cursor.getCount();
                // The observer forces a reload when the cursor's content changes.
                registerObserver(cursor, forceObserver);
            }
        } catch (Exception e) {
            postError(e);
            cursor = null;
        }
        return cursor;
    }

    void registerObserver(Cursor cursor, ContentObserver observer) {
        cursor.registerContentObserver(forceObserver);
    }

    private void closeCursor(Cursor c) {
        if (c != null && !c.isClosed()) {
            logger.debug("MRCursorLoader", "Close cursor with " + c.getCount() + " rows");
            c.close();
        } else if (c == null)
            logger.debug("MRCursorLoader", "Cursor is null");
        else
            logger.debug("MRCursorLoader", "Cursor is closed");
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    public void deliverCursor(Cursor cursor) {
        logger.debug("MRCursorLoader", "Delivering result...");
        if (isReset()) {
            logger.warn("MRCursorLoader", "+++ Warning! An async query came in while the Loader was reset! +++");
            // An async query came in while the loader is stopped
            closeCursor(cursor);
            return;
        }

        // The old cursor is closed only after the new one is delivered. It is never closed when
        // the same cursor is delivered again, as onStartLoading does.
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;

        // While stopped, the cursor is only kept and is delivered on the next start.
        if (isStarted()) {
            super.deliverResult(cursor);
        }

        if (oldCursor != null && oldCursor != cursor) {
            closeCursor(oldCursor);
        }
    }

    /**
     * Starts an asynchronous load of the cursor. If a previous load has
     * been completed, its result is delivered right away; a new load is
     * forced when the content changed or no result is available.
     * <p>
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        logger.debug("MRCursorLoader", "onStartLoading() is called");
        if (cursor != null) {
            deliverCursor(cursor);
        }

        // onReset drops the observer, so it is recreated when loading restarts.
        if (forceObserver == null) {
            forceObserver = new ForceLoadContentObserver();
        }


        // A kept cursor is delivered first. A new load still runs if content changed while
        // stopped.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        logger.debug("MRCursorLoader", "onStopLoading() is called");
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    public void onCursorCanceled(Cursor cursor) {
        logger.debug("MRCursorLoader", "onCanceled() is called");
        super.onCanceled(cursor);
        // A canceled result is never delivered, so it is closed here.
        closeCursor(cursor);
    }


    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        logger.debug("MRCursorLoader", "onForceLoad() is called");
    }

    @Override
    protected void onReset() {
        if (this.contextRef != null && contextRef.get() != null) {
            logger.debug("MRCursorLoader", "onReset() is called");
        }
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // The cursor and observer are dropped after stopping, so the next start loads afresh.
        closeCursor(cursor);
        cursor = null;

        if (forceObserver != null) {
            forceObserver = null;
        }
    }

    public abstract Cursor queryCursor() throws Exception;

    @Override
    public void onCanceled(Object data) {
        onCursorCanceled((Cursor) data);
    }

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public void deliverResult(Object data) {
        deliverCursor((Cursor) data);
    }
}
