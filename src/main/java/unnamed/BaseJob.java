/*
 * Base for one-off jobs tied to an app version: a subclass sets versionCode in its constructor,
 * may override getDescription, and implements execute using the stored context.
 */
package unnamed;

import android.content.Context;

public abstract class BaseJob {
    protected int versionCode;
    private String description = "";
    private Context context;

    public BaseJob(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDescription() {
        return description;
    }

    public abstract void execute();
}
