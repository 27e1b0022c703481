/*
 * Exposes MangaSyncController through a constructor that only passes the context on.
 */
package unnamed;

import android.content.Context;

public class SourceDataStore extends MangaSyncController {
    public SourceDataStore(Context context) {
        super(context);
    }
}
