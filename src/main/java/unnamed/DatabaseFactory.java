package unnamed;

import android.content.Context;

/**
 * Holds the one Database of the process, built on first call.
 */
public class DatabaseFactory {
    private static Database database;

    public static synchronized Database getDatabase(Context context) {
        if (database == null) {
            database = new Database(context.getApplicationContext());
        }
        return database;
    }
}
