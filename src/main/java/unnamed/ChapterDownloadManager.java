/*
 * Drives chapter loading for a reader screen, keeping one shared manager that holds the open
 * manga, its chapter list and the index of the chapter being read. Navigation and open calls start
 * background loader tasks. Their results come back through handleCurrentChapter and
 * handleNextChapter, which drop results for chapters that are no longer current or next, record
 * task ids per chapter, move the kept window of chapter indexes and pass a PhotoSetState to the
 * weakly held listener. Accepting a current chapter also saves progress and prefetches the
 * following chapter. close hands the window's unpersisted tasks and the paused and persisted ids
 * to a stop-and-cleanup task, then drops the session state, so openManga or loadChapters must run
 * again before navigating.
 */
package unnamed;

import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseIntArray;

import com.zalsavel.mangarock.android.lib.model.ChapterDownloadInfo;
import com.zalsavel.mangarock.android.lib.model.Manga;
import com.zalsavel.mangarock.android.lib.model.MangaChapter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChapterDownloadManager {
  /**
   * Shared by the nested static task classes for their log messages.
   */
  static AppLogger logger = AndroidLogger.getInstance();

  /**
   * Created on the first getInstance call and kept for the life of the process.
   */
  private static ChapterDownloadManager instance;
  private static Object instanceLock = new Object();

  /**
   * A weak reference does not keep the listener alive, so notifyViewer and notifyError check both
   * the reference and its referent before calling it.
   */
  private WeakReference<ViewerListener> listener;

  private Manga manga;
  /**
   * List positions are the chapter indexes that currentIndex, the window bounds and isInWindow
   * work with.
   */
  private List<ChapterDownloadInfo.ChapterInfo> chapters;

  // Cache for current chapter task index
  private SparseIntArray chapterIndexMap;
  /**
   * Maps each task id to the chapter index it was started for; filled by both result handlers and
   * cleared on close.
   */
  private LongSparseArray<Integer> taskIndexMap;
  /**
   * Changed under indexLock, the same lock CleanupTask holds while it checks isInWindow for each
   * task.
   */
  private int currentIndex;
  /**
   * When true, the next accepted current-chapter result opens at its last page instead of at
   * pageIndex.
   */
  private boolean reloadPending;
  /**
   * When false, a chapter with no files and no urls reaches the listener with one placeholder path
   * and url instead of empty lists.
   */
  private boolean fileCheckEnabled;

  // Sliding window - We only keep a window of 3 along with current chapter for download
  private int windowStart;
  /**
   * The window is start-inclusive and end-exclusive: windowStart 5 and windowEnd 6 cover chapter 5
   * only.
   */
  private int windowEnd;

  /**
   * Results that arrive while this is false cancel their task instead of being shown.
   */
  private boolean viewerOpen;

  /**
   * Last accepted result for currentIndex; pauseTask and reloadChapter act on its task.
   */
  private ChapterDownloadInfo currentChapter;
  /**
   * Last accepted prefetch result for currentIndex + 1.
   */
  private ChapterDownloadInfo nextChapter;

  private int mangaId;
  private int sourceId;
  /**
   * Page at which the next displayed chapter opens; reset to 0 after each display.
   */
  private int pageIndex;
  private Object indexLock;

  // Manage Caching Task
  private Set<Long> pausedTaskIds;
  /**
   * pausedTaskIds holds persisted tasks paused when leaving a chapter, which close resumes;
   * persistedTaskIds holds tasks of persisted results, whose status close sets to 1.
   */
  private Set<Long> persistedTaskIds;

  /**
   * chapterIndexMap stays null until openManga or the first handleCurrentChapter result builds it.
   */
  private ChapterDownloadManager() {
    this.viewerOpen = false;
    this.windowStart = this.windowEnd = 0;
    this.taskIndexMap = new LongSparseArray<Integer>();
    this.indexLock = new Object();
    this.reloadPending = false;
    this.pausedTaskIds = new HashSet<>();
    this.persistedTaskIds = new HashSet<>();
  }

  public static ChapterDownloadManager getInstance(){
    if(instance == null){
      synchronized (instanceLock){
        instance = new ChapterDownloadManager();
      }
    }
    return instance;
  }

  /**
   * Starts an InitialChapterLoader with priority 3 and a cache request; its result goes to
   * handleCurrentChapter, or notifyError on failure.
   */
  public void loadChapters(int chapterId, int mangaId, int sourceId, int pageIndex, boolean fileCheckEnabled){
    this.viewerOpen = true;
    this.mangaId = mangaId;
    this.sourceId = sourceId;
    this.pageIndex = pageIndex;
    this.fileCheckEnabled = fileCheckEnabled;
    // The chapter list is built only when none is held, and the manga is loaded only when none is
    // held.
    new InitialChapterLoader(this, chapterId, mangaId, sourceId, this.chapters == null, this.manga == null, true).execute();
  }
  /**
   * Builds the chapter list and id-to-index map locally, so the loader started by loadChapters
   * skips the chapter list and the manga. For sorted ids 10, 12, 15 the map is 10→0, 12→1, 15→2;
   * opening 12 gives currentIndex 1 and window [1, 2). SparseIntArray.get returns 0 for an id it
   * does not hold.
   */
  public void openManga(int chapterId, Manga manga, int sourceId, int pageIndex, boolean fileCheckEnabled) {
    this.viewerOpen = true;
    this.manga = manga;
    if (manga.getChapters() != null) {
      // Sorts the manga's own chapter list in place, by the natural ordering of MangaChapter.
      Collections.sort(manga.getChapters());
      this.chapters = new ArrayList<>();
      this.chapterIndexMap = new SparseIntArray();
      for (MangaChapter chapter : manga.getChapters()) {
        this.chapterIndexMap.put(chapter.getId(), this.chapters.size());
        this.chapters.add(new ChapterDownloadInfo.ChapterInfo(chapter.getId(), chapter.getTitle()));
      }
      // Seeded as handleCurrentChapter seeds the first result: the window is the current chapter.
      this.currentIndex = this.chapterIndexMap.get(chapterId);
      this.windowStart = this.currentIndex;
      this.windowEnd = this.currentIndex + 1;
    }
    loadChapters(chapterId, manga.getId(), sourceId, pageIndex, fileCheckEnabled);
  }

  /**
   * Saves the given page of the current chapter as reading progress
   */
  public void saveChapterProgress(int chapterId, int page){
    // Progress is written for currentChapter's chapter object, so nothing is saved until a
    // current-chapter result has been accepted.
    if(this.manga != null && this.chapters != null && this.currentChapter != null && this.currentChapter.getChapter() != null){
      new ProgressSaver(this).execute(this.manga, this.currentChapter.getChapter(), page);
    }
  }

  /**
   * viewerOpen is cleared first, so loader results still in flight are cancelled by the handlers
   * instead of displayed, even when no session is loaded.
   */
  public void close(int mangaId, int chapterId){
    this.viewerOpen = false;
    if(this.manga != null && this.chapters != null){
      List<Long> taskIds = new ArrayList<>();
      List<Integer> chapterIds = new ArrayList<>();
      // Clean up task in window
      for(int i = this.windowStart-1; i < this.windowEnd+1; i++){
        // The scan runs from one below windowStart to windowEnd, and this check drops positions
        // outside the list; window [4, 7) over 10 chapters visits 3 through 7.
        if(i<0 || i>=this.chapters.size()){
          continue;
        }
        // Only unpersisted chapters' tasks are queued for removal; persisted downloads stay.
        if(this.chapters.get(i) != null && !this.chapters.get(i).persisted){
          taskIds.addAll(this.chapters.get(i).taskIds);
        }
        if(this.chapters.get(i) != null && !TextUtils.isEmpty(this.chapters.get(i).dirName)){
          chapterIds.add(this.chapters.get(i).id);
        }
      }
      // Pause Task
      // Delete not-persisted cached data
      new StopCleanupTask(this).execute(null, taskIds, this.pausedTaskIds.toArray(new Long[this.pausedTaskIds.size()]), this.persistedTaskIds.toArray(new Long[this.persistedTaskIds.size()]));
      // The task lists and toArray copies above are new objects, so clearing the sets and dropping
      // the state below leaves the stop task's input intact. Nulling chapters and manga makes the
      // next loadChapters request both again.
      this.chapters = null;
      this.currentChapter = null;
      this.nextChapter = null;
      this.manga = null;
      this.listener = null;
      this.taskIndexMap.clear();
      this.chapterIndexMap.clear();
      this.pausedTaskIds.clear();
      this.persistedTaskIds.clear();
    }
  }

  /**
   * Downloads the current chapter again under its existing task id; the result goes through
   * handleCurrentChapter, which opens it at the stored pageIndex.
   */
  public void reloadChapter(int pageIndex){
    if(this.currentChapter != null && this.currentChapter.getChapter() != null && this.chapters != null) {
      logger.info("DownloadService", "Reloading chapter " + this.currentChapter.getChapter().getTitle());
      new ChapterReloader(this, this.currentChapter.getTaskId(), this.currentChapter.getChapter().getId(), this.chapters.get(this.currentIndex).dirName, this.mangaId, this.sourceId, pageIndex).execute();
      this.pageIndex = pageIndex;
    }
  }

  /**
   * Moves to the next chapter
   */
  public void goToNextChapter(){
    // Needs a following chapter; the index moves under indexLock so a running CleanupTask never
    // checks its window halfway through a change.
    if(this.chapters != null && this.currentIndex < this.chapters.size()-1 && this.chapters.get(this.currentIndex+1) != null){
      synchronized(this.indexLock) {
        this.currentIndex++;
      }

      this.reloadPending = false;
      // Stretches the window to cover the new chapter: window [3, 5) moving from 4 to 5 gives
      // windowEnd max(6, 5) = 6. currentChapter still holds the chapter being left, so that task
      // is the one paused.
      this.windowEnd = Math.max(this.currentIndex+1, this.windowEnd);
      // Pause current task
      pauseTask(this.currentChapter);

      // The list is already held, so no chapter list is requested; the manga is requested only if
      // missing, and no cache request is queued.
      new InitialChapterLoader(this, this.chapters.get(this.currentIndex).id, this.mangaId, this.sourceId, false, this.manga == null, false).execute();
    }
  }

  /**
   * FlushTask removes an unpersisted task and sets a persisted one's status to 1; a task id of 0
   * or less means there is nothing to flush.
   */
  private void cancelTask(ChapterDownloadInfo chapterDownloadInfo){
    if(chapterDownloadInfo != null && chapterDownloadInfo.getTaskId() > 0){
      logger.debug("DownloadService", "Canceling task " + chapterDownloadInfo.getTaskId() + " of chapter " + chapterDownloadInfo.getChapter().getTitle());
      new FlushTask(this, chapterDownloadInfo.getTaskId()).execute(chapterDownloadInfo.isPersisted());
    }
  }

  /**
   * Downloaded chapters and ones without a task are left alone; persisted tasks are remembered so
   * close can resume them.
   */
  private void pauseTask(ChapterDownloadInfo chapterDownloadInfo){
    if(chapterDownloadInfo != null && chapterDownloadInfo.getTaskId() > 0 && !chapterDownloadInfo.isDownloaded()){
      if(chapterDownloadInfo.isPersisted()){
        this.pausedTaskIds.add(chapterDownloadInfo.getTaskId());
      }
      logger.debug("DownloadService", "Pause task " + chapterDownloadInfo.getTaskId() + " of chapter " + chapterDownloadInfo.getChapter().getTitle());
      new PauseTask(this).execute(chapterDownloadInfo.getTaskId());
    }
  }

  /**
   * Moves to the previous chapter
   */
  public void goToPreviousChapter(boolean requestReload){
    if(this.currentIndex > 0 && this.chapters != null && this.chapters.get(this.currentIndex-1) != null){
      synchronized (this.indexLock) {
        this.currentIndex--;
      }

      // With requestReload set, the previous chapter opens at its last page, as when paging
      // backwards past its first page.
      this.reloadPending = requestReload;

      // Lowers the window start to cover the new chapter. The prefetched chapter after the one
      // just left is then paused; the chapter left keeps its task running.
      this.windowStart = Math.min(this.currentIndex, this.windowStart);

      // Pause next task
      pauseTask(this.nextChapter);

      new InitialChapterLoader(this, this.chapters.get(this.currentIndex).id, this.mangaId, this.sourceId, false, this.manga == null, false).execute();
    }
  }

  /**
   * Check if index is within the window around the current chapter
   */
  private boolean isInWindow(int index){
    // Three chapters on each side, both ends inclusive: with currentIndex 5, indexes 2 through 8
    // are in the window.
    int windowSize = 3;
    return (index>=this.currentIndex-windowSize) && (index<=this.currentIndex+windowSize);
  }

  /**
   * Update window size as related to current index
   */
  private void updateSlidingWindow(){
    // Rebuilds the window around currentIndex while keeping any unpersisted in-window chapter of
    // the old window inside it. With 20 chapters, old window [2, 6), currentIndex 6 and nothing
    // persisted: index 2 is outside isInWindow and is queued; 3 to 5 give left 3, right 6; the new
    // window is [max(min(3, 3), 0), min(max(9, 6), 20)) = [3, 9).
    int windowSize = 3;

    List<Integer> oldTaskIndexes = new ArrayList<>();
    List<Long> oldTaskIds = new ArrayList<>();

    logger.debug("DownloadService", "Update sliding window, before: start of windown is " + this.windowStart);
    logger.debug("DownloadService", "Update sliding window, before: end of windown is " + this.windowEnd);

    // Both start at the opposite ends of the old window, so the first unpersisted in-window
    // chapter sets them.
    int left = this.windowEnd;
    int right = this.windowStart;
    // Check old window - Clean up all unpersisted task not in current window
    for(int i=this.windowStart; i<this.windowEnd; i++){
      if(isInWindow(i)){
        // Persisted chapters never move the bounds and are never queued for cleanup.
        if(!this.chapters.get(i).persisted){
          if(left > i){
            left = i;
          }
          if(right <= i){
            right = i + 1;
          }
        }
      }
      else{
        if(!this.chapters.get(i).persisted){
          logger.debug("DownloadService", "Update sliding window: Cleaning up task#" + this.chapters.get(i).taskIds);
          logger.debug("DownloadService", "Update sliding window: Current index is " + currentIndex + ", index to cleanup is " + i);
          // One index per task id, so CleanupTask reads the index of each id at the same position.
          oldTaskIndexes.addAll(Collections.nCopies(this.chapters.get(i).taskIds.size(), i));
          oldTaskIds.addAll(this.chapters.get(i).taskIds);
        }
      }
    }
    this.windowStart = Math.min(this.currentIndex-windowSize, left);
    this.windowStart = Math.max(this.windowStart, 0);
    this.windowEnd = Math.max(this.currentIndex + windowSize, right);
    // The end is clamped to the list size and the start to 0 above, so the window never points
    // outside the list. CleanupTask checks isInWindow again when it runs, so a task whose chapter
    // has come back into the window by then is kept.
    this.windowEnd = Math.min(this.windowEnd, this.chapters.size());

    logger.debug("DownloadService", "Update sliding window, after: start of windown is " + this.windowStart);
    logger.debug("DownloadService", "Update sliding window, after: end of windown is " + this.windowEnd);

    // Clean up old Tasks
    new CleanupTask(this).execute(oldTaskIndexes, oldTaskIds);
  }

  /**
   * Takes results from InitialChapterLoader and ChapterReloader. The paused and persisted
   * bookkeeping runs before the checks below, so even a result that is later dropped is tracked
   * for close.
   */
  private void handleCurrentChapter(ChapterDownloadInfo chapterDownloadInfo){
    logger.debug("MangaReader", "Handle current chapter");
    if(chapterDownloadInfo != null){
      if(this.manga == null){
        this.manga = chapterDownloadInfo.getManga();
      }

      this.pausedTaskIds.remove(chapterDownloadInfo.getTaskId());
      if(chapterDownloadInfo.isPersisted()){
        this.persistedTaskIds.add(chapterDownloadInfo.getTaskId());
      }

      // The first result after opening without a list seeds the chapter list, index map and a
      // one-chapter window from the result itself.
      if(this.chapters == null){
        this.chapters = chapterDownloadInfo.getChaptersInfo();
        this.chapterIndexMap = chapterDownloadInfo.getChapterIndex();
        this.currentIndex = chapterDownloadInfo.getCurrentChapterIndex();
        this.windowStart = this.currentIndex;
        this.windowEnd = this.currentIndex+1;
      }
      // Drops results whose chapter is not at currentIndex, such as a load that finishes after the
      // reader has moved on.
      if(this.chapters == null || this.currentIndex != this.chapterIndexMap.get(chapterDownloadInfo.getChapter().getId())){
        logger.info("MangaReader", "No chapter info or wrong chater");
        return;
      }

      // A result arriving after close has its task cancelled instead of being shown.
      if(!this.viewerOpen){
        logger.info("Cleanup", "Flush task because Viewer has been closed");
        cancelTask(chapterDownloadInfo);
        return;
      }

      // Keep track of current downloaded chapter
      this.currentChapter = chapterDownloadInfo;
      // The task id is recorded on its chapter entry before the window is updated, so the cleanup
      // scan sees it; reloads add further ids to the same entry.
      this.taskIndexMap.put(this.currentChapter.getTaskId(), this.currentIndex);
      this.chapters.get(this.currentIndex).persisted = this.currentChapter.isPersisted();
      this.chapters.get(this.currentIndex).taskIds.add(this.currentChapter.getTaskId());

      // Perform cleanup for old task
      updateSlidingWindow();

      // Display
      List<String> urls = this.currentChapter.getUrls();
      List<String> files = this.currentChapter.getFiles();
      // dirName is kept on the entry for reloadChapter and close.
      this.chapters.get(this.currentIndex).dirName = chapterDownloadInfo.getDirName();
      try {
        // When the result has no file list, the files are resolved from the urls and the
        // directory; if that throws ApiException, the trace is printed and files keeps the
        // result's own list.
        if(ListUtils.isEmpty(files)) {
          files = ChapterFileResolver.resolveFiles(urls, chapterDownloadInfo.getDirName());
        }
      } catch (ApiException e) {
        e.printStackTrace();
      }

      // Opens at the last page on a backwards move: 24 files give page 23, and no files give page
      // 0.
      if(this.reloadPending){
        this.pageIndex = files.size() > 0 ? files.size()-1 : 0;
      }

      notifyViewer(this.chapters.size(), this.manga.getName(), this.currentChapter.getChapter().getTitle(), files, urls, this.pageIndex, this.currentChapter.getTaskId(), this.currentIndex, this.currentChapter.getChapter().getId(), chapterDownloadInfo.isDownloaded(), chapterDownloadInfo.getNumPageDownloaded());

      // Save reading progress
      saveChapterProgress(this.currentChapter.getChapter().getId(), this.pageIndex);

      // Reset after notifying and saving, so the next load starts at page 0 unless a reload or
      // loadChapters sets it again.
      this.reloadPending = false;
      // Reset after notifying and saving. Then the next chapter, if any, is prefetched.
      this.pageIndex = 0;

      // Start download the next chapter
      prefetchNextChapter();
    }
  }

  /**
   * Download the next chapter
   */
  private void prefetchNextChapter(){
    // Only when a following chapter exists; priority 2, no chapter list, no manga and no cache
    // request.
    if(this.currentIndex+1 < this.chapters.size()){
      new NextChapterLoader(this, this.chapters.get(this.currentIndex + 1).id, this.mangaId, this.sourceId, false, false).execute();
    }
  }

  /**
   * Accepts only a result for currentIndex + 1: with currentIndex 4, a result for index 5 is kept,
   * while one for index 6 that lands after a backwards move is dropped.
   */
  private void handleNextChapter(ChapterDownloadInfo chapterDownloadInfo){
    logger.debug("MangaReader", "Handle next chapter");
    if(chapterDownloadInfo != null){
      this.pausedTaskIds.remove(chapterDownloadInfo.getTaskId());
      if(chapterDownloadInfo.isPersisted()){
        this.persistedTaskIds.add(chapterDownloadInfo.getTaskId());
      }

      if(this.chapters == null || this.currentIndex !=  this.chapterIndexMap.get(chapterDownloadInfo.getChapter().getId())-1){
        return;
      }

      if(!this.viewerOpen){
        logger.info("Cleanup", "Cancel next task because Viewer has been closed");
        cancelTask(chapterDownloadInfo);
        return;
      }

      // End-exclusive, so covering the next chapter needs currentIndex + 2.
      this.windowEnd = Math.max(this.currentIndex+2, this.windowEnd);

      this.nextChapter = chapterDownloadInfo;
      this.taskIndexMap.put(this.nextChapter.getTaskId(), this.currentIndex+1);
      this.chapters.get(this.currentIndex+1).persisted = this.nextChapter.isPersisted();
      this.chapters.get(this.currentIndex+1).taskIds.add(this.nextChapter.getTaskId());
      this.chapters.get(this.currentIndex+1).dirName = chapterDownloadInfo.getDirName();
    }
  }

  private void notifyViewer(int totalChapter, String mangaName, String chapterName, List<String> paths, List<String> urls, int pagePosition, long taskId, int chapterIndex, int chapterId, boolean chapterDownloaded, int numPageDownloaded){
    logger.debug("MangaReader", "Notify viewer");
    if(this.listener != null && this.listener.get() != null) {
      logger.debug("MangaReader", "Notify viewer");
      // The placeholders are added to the lists passed in, which are then handed to the listener.
      if(ListUtils.isEmpty(paths) && ListUtils.isEmpty(urls) && !this.fileCheckEnabled) {
        paths.add("/wrong_file");
        urls.add("wrong_url");
      }
      this.listener.get().onChapterReady(new PhotoSetState(totalChapter, mangaName, chapterName, urls, paths, pagePosition, taskId, chapterIndex, chapterId, chapterDownloaded, numPageDownloaded));
    }
  }

  /**
   * Builds an error state from whatever is held, with 0 and empty names when there is no session,
   * page 0 and task id -1.
   */
  private void notifyError(){
    logger.debug("MangaReader", "Notify error");
    if(this.listener != null && this.listener.get() != null){
      int totalChapter = this.chapters != null ? this.chapters.size() : 0;
      String mangaName = this.manga != null ? this.manga.getName() : "";
      String chapterName = this.chapters != null && this.chapters.get(this.currentIndex) != null ? this.chapters.get(this.currentIndex).name : "";

      List<String> paths = new ArrayList<>();
      List<String> urls = new ArrayList<>();
      if(!this.fileCheckEnabled) {
        paths.add("/wrong_file");
        urls.add("wrong_url");
      }
      int chapterId = this.chapters != null && this.chapters.get(this.currentIndex) != null ? this.chapters.get(this.currentIndex).id : 0;
      PhotoSetState errorState = new PhotoSetState(totalChapter, mangaName, chapterName, urls, paths, 0, -1L, this.currentIndex, chapterId, false, 0);
      this.listener.get().onChapterError(errorState);
    }
  }

  /**
   * Only a weak reference is kept, so the caller must hold the listener strongly to keep getting
   * results.
   */
  public void setListener(ViewerListener listener){
    this.listener = new WeakReference<>(listener);
  }

  /**
   * Drops whichever listener is held; results are not delivered until setListener is called again.
   */
  public void removeListener(ViewerListener listener){
    this.listener = null;
  }

  /**
   * onChapterReady gets each accepted current-chapter result; onChapterError gets a state built
   * after an initial load or a reload fails.
   */
  public interface ViewerListener {
    void onChapterReady(PhotoSetState photoSetState);
    void onChapterError(PhotoSetState photoSetState);
  }

  public static class ChapterState implements Serializable {
    private String title;

    private int chapterId;
    private int chapterIndex;

    private Manga manga;

    private int pageCount;
    private int currentPage;
    private boolean completed;

    /**
     * This form sets the manga and leaves chapterId at 0; the form below sets chapterId and leaves
     * manga null.
     */
    public ChapterState(String title, int chapterIndex, Manga manga, int pageCount, int currentPage, boolean completed){
      this.chapterIndex = chapterIndex;
      this.manga = manga;
      this.pageCount = pageCount;
      this.currentPage = currentPage;
      this.completed = completed;
      setTitle(title);
    }
    public ChapterState(String title, int chapterIndex, int chapterId, int pageCount, int currentPage, boolean completed){
      this.chapterIndex = chapterIndex;
      this.chapterId = chapterId;
      this.pageCount = pageCount;
      this.currentPage = currentPage;
      this.completed = completed;
      setTitle(title);
    }

    public Manga getManga() {
      return this.manga;
    }

    public int getChapterId() {
      return chapterId;
    }

    public int getChapterIndex() {
      return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
      this.chapterIndex = chapterIndex;
    }

    public int getPageCount() {
      return pageCount;
    }

    public int getCurrentPage() {
      return currentPage;
    }

    public void setCurrentPage(int currentPage) {
      this.currentPage = currentPage;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }
  }

  /**
   * Runs cancelTask's removal or status change in the background and returns 1.
   */
  static class FlushTask extends BaseTask {
    protected long taskId;

    public FlushTask(ChapterDownloadManager parent, long taskId){
      super(parent);
      this.taskId = taskId;
    }

    @Override
    public void onError(Throwable e) {
      super.onError(e);
      logger.debug("Cleanup", "Failed to flush download task#" + this.taskId);
    }

    @Override
    public Integer runInBackground(Object... params) throws Exception {
      // params[0] is the persisted flag passed by cancelTask.
      boolean isPersisted = (Boolean) params[0];
      if(!isPersisted) {
        DownloadManager.getInstance().removeTask(this.taskId);
      }
      else {
        DownloadManager.getInstance().updateTaskStatus(this.taskId, 1);
      }
      return 1;
    }
  }

  static class PauseTask extends BaseTask {
    public PauseTask(ChapterDownloadManager parent){
      super(parent);
    }

    @Override
    public Void runInBackground(Object... params) throws Exception {
      // params[0] is the boxed task id passed by pauseTask.
      Long taskId = (Long) params[0];
      DownloadManager.getInstance().pauseTask(taskId);
      return null;
    }
  }

  /**
   * Holds every argument for the chapter downloader call; subclasses fix the priority and the
   * manga flag and add result handling.
   */
  static class ChapterInfoLoader extends BaseTask {
    protected int chapterId;
    protected int mangaId;
    protected int sourceId;
    protected boolean withChapterList;
    protected int priority;
    protected boolean withManga;

    protected boolean enqueueCacheRequest;

    public ChapterInfoLoader(ChapterDownloadManager parent, int chapterId, int mangaId, int sourceId, boolean withChapterList, int priority, boolean withManga, boolean enqueueCacheRequest){
      super(parent);
      this.chapterId = chapterId;
      this.mangaId = mangaId;
      this.sourceId = sourceId;
      this.withChapterList = withChapterList;
      this.priority = priority;
      this.withManga = withManga;
      this.enqueueCacheRequest = enqueueCacheRequest;
    }

    @Override
    public void onError(Throwable e) {
      super.onError(e);
      logger.debug("DownloadService", "Failed to get chapters' download info");
    }

    @Override
    public ChapterDownloadInfo runInBackground(Object... params) throws Exception {
      return ChapterRepository.getChapterDownloader().getChapterDownloadInfo(this.sourceId, this.mangaId, this.chapterId, this.withChapterList, this.priority, this.withManga, this.enqueueCacheRequest);
    }
  }

  static class InitialChapterLoader extends ChapterInfoLoader{
    public InitialChapterLoader(ChapterDownloadManager parent, int chapterId, int mangaId, int sourceId, boolean withChapterList, boolean withManga, boolean enqueueCacheRequest){
      // Fixes the priority at 3; NextChapterLoader uses 2 and never loads the manga.
      super(parent, chapterId, mangaId, sourceId, withChapterList, 3, withManga, enqueueCacheRequest);
    }

    @Override
    public ChapterDownloadInfo runInBackground(Object... params) throws Exception {
      // The chapter is marked read only after download info was fetched; if the fetch throws, it
      // is not marked.
      ChapterDownloadInfo result = super.runInBackground(params);
      ChapterRepository.getChapterDownloader().markChapterRead(this.chapterId);
      return result;
    }

    @Override
    public void onResult(Object data){
      // Passes the result to handleCurrentChapter. On failure, onError below shows an error state
      // and clears reloadPending so a later load does not open at the last page.
      super.onResult(data);
      ((ChapterDownloadManager)getCaller()).handleCurrentChapter((ChapterDownloadInfo)data);
    }

    @Override
    public void onError(Throwable e) {
      super.onError(e);
      ((ChapterDownloadManager)getCaller()).notifyError();
      ((ChapterDownloadManager)getCaller()).reloadPending = false;
    }
  }

  static class ChapterReloader extends BaseTask{
    protected int sourceId;
    protected int mangaId;
    protected long taskId;
    protected int chapterId;
    
    public ChapterReloader(ChapterDownloadManager parent, long taskId, int chapterId, String chapterDir, int mangaId, int sourceId, int pageIndex){
      super(parent);
      this.sourceId = sourceId;
      this.mangaId = mangaId;
      this.chapterId = chapterId;
      this.taskId = taskId;
    }

    @Override
    public ChapterDownloadInfo runInBackground(Object... params) throws Exception {
      // Reuses the existing task id at priority 3, the same priority as an initial load.
      return ChapterRepository.getChapterDownloader().downloadChapter(this.taskId, this.sourceId, this.mangaId, this.chapterId, 3);
    }

    @Override
    public void onResult(Object data) {
      super.onResult(data);
      ChapterDownloadManager parent = (ChapterDownloadManager)getCaller();
      // Handles the result only while a caller is still set; failures go to notifyError.
      if(parent != null) {
        parent.handleCurrentChapter((ChapterDownloadInfo)data);
      }
    }

    @Override
    public void onError(Throwable e) {
      super.onError(e);
      logger.warn("DownloadService", "Failed to reload chapter");
      ((ChapterDownloadManager)getCaller()).notifyError();
    }
  }

  /**
   * Results go to handleNextChapter; failures are only logged by ChapterInfoLoader.onError, with
   * no error state for the viewer.
   */
  static class NextChapterLoader extends ChapterInfoLoader {
    public NextChapterLoader(ChapterDownloadManager parent, int chapterId, int mangaId, int sourceId, boolean withChapterList, boolean enqueueCacheRequest){
      super(parent, chapterId, mangaId, sourceId, withChapterList, 2, false, enqueueCacheRequest);
    }

    @Override
    public void onResult(Object data){
      super.onResult(data);
      ((ChapterDownloadManager)getCaller()).handleNextChapter((ChapterDownloadInfo)data);
    }
  }

  static class ProgressSaver extends BaseTask {
    public ProgressSaver(ChapterDownloadManager parent){
      super(parent);
    }

    @Override
    public Void runInBackground(Object... params) throws Exception {
      // Arguments arrive in the order saveChapterProgress passes them: manga, chapter, page.
      Manga manga = (Manga)params[0];
      MangaChapter chapter = (MangaChapter) params[1];
      int page = (int)params[2];
      ChapterRepository.getMangaDao().updateChapter(manga, chapter, page);
      return null;
    }
  }

  static class CleanupTask extends BaseTask {
    public CleanupTask(ChapterDownloadManager parent){
      super(parent);
    }

    @Override
    public void onError(Throwable e) {
      super.onError(e);
      logger.warn("DownloadService", e.getMessage());
      logger.warn("DownloadService", "Failed to cleanup");
    }

    @Override
    public Void runInBackground(Object... params) throws Exception {
      ChapterDownloadManager parent = (ChapterDownloadManager)getCaller();
      if(parent != null) {
        // params[0] holds one chapter index per id in params[1], at the same position; a null
        // index list removes every id without a window check.
        List<Integer> cleanupIds = (List<Integer>) params[0];
        List<Long> taskIds = (List<Long>) params[1];
        for (int i = 0; i < taskIds.size(); i++) {
          // The window check and the removal share indexLock, so currentIndex cannot change
          // between them.
          synchronized (parent.indexLock) {
            if (cleanupIds == null || !parent.isInWindow(cleanupIds.get(i))) {
              logger.debug("Cleanup", "Cleaning up task " + taskIds.get(i));
              DownloadManager.getInstance().removeTask(taskIds.get(i));
            }
          }
        }
      }
      return null;
    }
  }

  /**
   * On close: persisted tasks get status 1, paused tasks are resumed, the download manager is
   * stopped, and then the inherited loop removes the window's unpersisted tasks.
   */
  static class StopCleanupTask extends CleanupTask {
    public StopCleanupTask(ChapterDownloadManager parent){
      super(parent);
    }

    @Override
    public Void runInBackground(Object... params) throws Exception {
      logger.info("Cleanup", "Stopping...");
      // params[2] and params[3] are the arrays built in close; params[0] is null, so the inherited
      // loop skips the window check.
      Long[] pausedTaskIds = (Long[])params[2];
      Long[] persistedTaskIds = (Long[])params[3];
      for(int i=0; i<persistedTaskIds.length; i++){
        DownloadManager.getInstance().updateTaskStatus(persistedTaskIds[i], 1);
      }
      DownloadManager.getInstance().resumeTasks(pausedTaskIds);
      DownloadManager.getInstance().stop();
      return super.runInBackground(params);
    }
  }
}
