/*
 * Static checks that sort the status codes into paused, complete and failed groups, plus the
 * ORMLite-mapped log row of a task.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Status codes of a download task: 190 pending, 192 running, 193 paused, 194 waiting, 200 success,
 * 400 and above failures.
 */
public class DownloadStatus {

    public static boolean isPaused(int status) {
        return status == 193;
    }

    public static boolean isComplete(int status) {
        return status == 200;
    }

    public static boolean isFailure(int status) {
        // Also covers the codes DownloadThread stores: 490 for cancel, 495 for an I/O error and
        // any HTTP error code.
        return status >= 400;
    }

    public static String statusToString(int status) {
        switch (status) {
            case 190:
                return "PENDING";
            case 192:
                return "RUNNING";
            case 193:
                return "PAUSED";
            case 194:
                return "WAITING";
            case 200:
                return "SUCCESS";
            default:
                // Codes 400 and above read as FAILED, so 404 and 495 both give "FAILED", while an
                // unknown code such as 191 is shown as its number, "191".
                return isFailure(status) ? "FAILED" : Integer.toString(status);
        }
    }

    @DatabaseTable(tableName = "TaskLog")
    public static class TaskLog implements Model {
        @DatabaseField(columnName = "id", generatedId = true)
        public long id;
        /**
         * Foreign field: only the task's id is kept in the task_id column.
         */
        @DatabaseField(columnName = "task_id", foreign = true)
        public DownloadItem task;
        @DatabaseField
        public String message;
        @DatabaseField
        public long time;
    }
}
