/*
 * Holds the filter choices as process-wide static state. The three integer modes are kept in
 * AtomicIntegers that are read and written one at a time. The category list is stored as a copy by
 * setCategories and returned as the stored list itself by getCategories. Its contents are logged
 * on every get and set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * User's filter settings.
 */
public class FilterSettings {

    static final AppLogger logger = AndroidLogger.getInstance();
    static AtomicInteger statusMode = new AtomicInteger(0);
    static AtomicInteger sortMode = new AtomicInteger(0);
    /**
     * The status filter starts at 2; the status and sort modes start at 0.
     */
    static AtomicInteger statusFilter = new AtomicInteger(2);
    /**
     * Null means no category list is set; setCategories(null) returns to that state.
     */
    static List<String> categories;

    public static int getStatusMode() {
        return statusMode.get();
    }

    public static void setStatusMode(int mode) {
        statusMode.set(mode);
    }

    public static int getSortMode() {
        return sortMode.get();
    }

    public static void setSortMode(int mode) {
        sortMode.set(mode);
    }

    public static int getStatusFilter() {
        return statusFilter.get();
    }

    public static void setStatusFilter(int filter) {
        statusFilter.set(filter);
    }

    public static List<String> getCategories() {
        logCategories("get");
        return categories;
    }

    public static synchronized void setCategories(List<String> filterCategories) {
        if (filterCategories == null)
            categories = null;
        else {
            // Copies the list so later changes to the caller's list do not alter the stored
            // categories.
            categories = new ArrayList<String>(filterCategories);
        }
        logCategories("set");
    }

    static void logCategories(String msg) {
        if (categories != null) {
            StringBuilder sb = new StringBuilder();
            // Each name is followed by a comma, so ["a","b"] is logged as "a,b,".
            for (String category : categories)
                sb.append(category).append(",");
            logger.debug("FilterSettings", msg + " categories: " + sb.toString());
        } else {
            logger.debug("FilterSettings", msg + " categories: NULL");
        }
    }
}
