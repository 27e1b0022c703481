/*
 * Base for the controllers and stores that need an Android Context, a Database obtained from
 * DatabaseFactory for that context, and the shared AndroidLogger instance.
 */
package unnamed;

import android.content.Context;

public class BaseController {
    protected Context context;

    protected Database database;

    protected AppLogger logger = AndroidLogger.getInstance();

    /**
     * The Database is looked up with the constructor's context. A later setContext call replaces
     * only the stored Context, not the database.
     */
    public BaseController(Context context) {
        setContext(context);
        database = DatabaseFactory.getDatabase(context);
    }

    public void setContext(Context ctx) {
        context = ctx;
    }
}
