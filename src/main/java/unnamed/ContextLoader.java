package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Raw loader base, so MangaCursorLoader overrides loadInBackground, deliverResult and onCanceled
 * with Object and keeps the Cursor in its own members.
 */
public abstract class ContextLoader extends AsyncTaskLoader {

    public ContextLoader(Context context) {
        super(context);
    }
}
