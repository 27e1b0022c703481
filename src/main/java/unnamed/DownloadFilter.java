/*
 * A single yes-or-no check, shouldSkip, applied to one download task.
 */
package unnamed;

public interface DownloadFilter {
    boolean shouldSkip(DownloadItem task);
}
