/*
 * Process-wide singleton that hands out the data-access objects. It picks their implementations
 * from the DataSourceMode that ApiConfig reports when the instance is first created. Each getter
 * builds its object on first call with App.getContext() and caches it. In FAILED mode every getter
 * returns null. In MOCK mode only getMangaDao returns an object, a SourceDataStore, and the rest
 * return null. Any other mode builds the database-backed controllers and repositories.
 */
package unnamed;

import com.zalsavel.mangarock.android.app.App;

public class DataProvider {
    /**
     * A dedicated object used only as the monitor for creating the instance.
     */
    private static Object lock = new Object();

    /**
     * The field is volatile so that the double-checked locking in getInstance never publishes a
     * partly built instance to another thread.
     */
    private static volatile DataProvider instance;

    private DataProvider(DataSourceMode mode) {
        this.mode = mode;
    }

    public static DataProvider getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both passed the first check from each building one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DataProvider(ApiConfig.getDataMode());
                }
            }
        }
        return instance;
    }

    /**
     * Set once in the constructor, so a change in ApiConfig afterwards does not affect this
     * instance.
     */
    private DataSourceMode mode;

    private MangaDao mangaDao;

    private DownloadTaskDao downloadTaskDao;

    private ScheduledTaskDao scheduledTaskDao;

    private MangaSourceDao mangaSourceDao;

    private ChapterDownloader chapterDownloader;

    public MangaDao getMangaDao() {
        // A null result is not cached. In FAILED mode, each call goes through the switch again and
        // returns null again.
        if (mangaDao == null) {
            switch (mode) {
                case FAILED:
                    break;
                case MOCK:
                    mangaDao = new SourceDataStore(App.getContext());
                    break;
                default:
                    mangaDao = new MangaSyncController(App.getContext());
                    break;
            }
        }
        return mangaDao;
    }

    public DownloadTaskDao getDownloadTaskDao() {
        if (downloadTaskDao == null) {
            switch (mode) {
                case FAILED:
                    break;
                case MOCK:
                    break;
                default:
                    downloadTaskDao = new DownloadTaskDaoImpl(App.getContext());
                    break;
            }
        }
        return downloadTaskDao;
    }

    public ScheduledTaskDao getScheduledTaskDao() {
        if (scheduledTaskDao == null) {
            switch (mode) {
                case FAILED:
                    break;
                case MOCK:
                    break;
                default:
                    scheduledTaskDao = new TaskScheduleController(App.getContext());
                    break;
            }
        }
        return scheduledTaskDao;
    }

    public MangaSourceDao getMangaSourceDao() {
        if (mangaSourceDao == null) {
            switch (mode) {
                case FAILED:
                    break;
                case MOCK:
                    break;
                default:
                    mangaSourceDao = new MangaSourceRepository(App.getContext());
                    break;
            }
        }
        return mangaSourceDao;
    }

    public ChapterDownloader getChapterDownloader() {
        if (chapterDownloader == null) {
            switch (mode) {
                case FAILED:
                    break;
                case MOCK:
                    break;
                default:
                    chapterDownloader = new ChapterDownloadController(App.getContext());
                    break;
            }
        }
        return chapterDownloader;
    }
}
