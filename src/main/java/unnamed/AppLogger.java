package unnamed;

/**
 * Logging contract used across the app. Tagless calls log under the default tag.
 */
public interface AppLogger {
    void debug(String message);

    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String message);

    void warn(String tag, String message);

    void warn(String tag, String message, Throwable error);

    void trace(String message);

    void trace(String tag, String message);
}
