package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * Handler on the context's main looper.
 */
public class ViewerHandler extends Handler {
    public ViewerHandler(Context context) {
        super(context.getMainLooper());
    }
}
