/*
 * Holds fixed download settings and builds, once at class load, a user-agent string from the
 * device's Android release, model and build id. Each part whose value is empty is left out.
 * Metered and roaming downloads are both turned off, and downloads go under the standard Downloads
 * directory name.
 */
package unnamed;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

public class DownloadManagerConstants {
    public static final boolean ALLOW_METERED = false;
    public static final boolean ALLOW_ROAMING = false;

    public static final String USER_AGENT;
    public static final String DOWNLOADS_PATH = "/" + Environment.DIRECTORY_DOWNLOADS;

    static {
        boolean validRelease = !TextUtils.isEmpty(Build.VERSION.RELEASE);
        boolean validBuildId = !TextUtils.isEmpty(Build.ID);
        // The model counts only on final releases, where the codename is "REL"; the build id
        // counts whenever it is non-empty.
        boolean validModel = !TextUtils.isEmpty(Build.MODEL) && "REL".equals(Build.VERSION.CODENAME);

        StringBuilder builder = new StringBuilder();
        builder.append("AndroidDownloadManager");
        if (validRelease) {
            builder.append("/").append(Build.VERSION.RELEASE);
        }

        builder.append(" (Linux; U; Android");

        if (validRelease) {
            builder.append(" ").append(Build.VERSION.RELEASE);
        }

        // Example: release "9", model "X", id "P1" give "AndroidDownloadManager/9 (Linux; U;
        // Android 9; X Build/P1)".
        if (validModel || validBuildId) {
            builder.append(";");
            if (validModel) {
                builder.append(" ").append(Build.MODEL);
            }
            if (validBuildId) {
                builder.append(" Build/").append(Build.ID);
            }
        }
        builder.append(")");
        USER_AGENT = builder.toString();
    }
}
