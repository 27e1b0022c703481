/*
 * Sends the app's log calls to android.util.Log through one shared instance. Each overload without
 * a tag logs under the fixed tag. Every message goes through String.valueOf, so a null message is
 * logged as the text null and never passed to Log as null. Debug, info and warn map to the
 * matching levels, and trace maps to verbose.
 */
package unnamed;

import android.util.Log;

/**
 * AppLogger over android.util.Log; trace goes to verbose.
 */
public class AndroidLogger implements AppLogger {
    private static final String TAG = "MangaRock";
    private static final AndroidLogger instance = new AndroidLogger();

    public static AndroidLogger getInstance() {
        return instance;
    }

    @Override
    public void debug(String message) {
        debug(TAG, message);
    }

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    @Override
    public void warn(String message) {
        warn(TAG, message);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    @Override
    public void warn(String tag, String message, Throwable error) {
        // The throwable is handed to Log, which prints its stack trace after the message.
        Log.w(tag, String.valueOf(message), error);
    }

    @Override
    public void trace(String message) {
        trace(TAG, message);
    }

    @Override
    public void trace(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }
}
