package unnamed;

import android.content.Context;

/**
 * Holds the one Database2 of the process, built on first call.
 */
public class DatabaseFactory {
    private static Database2 database;

    public static synchronized Database2 getDatabase(Context context) {
        if (database == null) {
            database = new Database2(context.getApplicationContext());
        }
        return database;
    }
}
