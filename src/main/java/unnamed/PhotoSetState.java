/*
 * Serializable record of a reader's place in a chapter: its page lists, page index, task and
 * chapter ids, names and download status. The constructor fills every field, using setters where
 * they exist. Chapter count, manga and chapter names and the downloaded page count have no
 * setters, so they stay as constructed. The other fields can be changed later through their
 * setters.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoSetState implements Serializable {
    private long taskId;
    private int chapterIndex;
    /**
     * Both lists start as ArrayLists; setUrls can replace urls with any list, and serializing
     * needs that list to be serializable too.
     */
    private List<String> urls = new ArrayList<String>();
    private List<String> files = new ArrayList<String>();
    /**
     * Page position within the chapter, stored as given without range checks.
     */
    private int pageIndex;

    private int chapterCount;
    private String mangaName;
    private String chapterName;
    private int chapterId;
    private boolean downloaded;
    /**
     * Set only by the constructor.
     */
    private int downloadedPageCount;

    public PhotoSetState(int chapterCount, String mangaName, String chapterName, List<String> urls, List<String> files, int pageIndex, long taskId, int chapterIndex, int chapterId, boolean downloaded, int downloadedPageCount) {
        // urls is stored by reference, so later changes to the caller's list show here. files
        // are copied into the state's own list.
        setUrls(urls);
        addFiles(files);
        setPageIndex(pageIndex);
        setTaskId(taskId);
        setChapterIndex(chapterIndex);
        this.chapterCount = chapterCount;
        this.mangaName = mangaName;
        this.chapterName = chapterName;
        setChapterId(chapterId);
        setDownloaded(downloaded);
        this.downloadedPageCount = downloadedPageCount;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public List<String> getFiles() {
        return files;
    }

    /**
     * Appends to the existing files rather than replacing them. A null list throws.
     */
    public void addFiles(List<String> files) {
        // Each element is added in order, so duplicates and nulls in the argument are kept.
        for (String s : files) this.files.add(s);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getMangaName() {
        return mangaName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public int getDownloadedPageCount() {
        return downloadedPageCount;
    }
}
