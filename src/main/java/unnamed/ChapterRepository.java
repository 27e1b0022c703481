/*
 * Static access points that go through the DataProvider and ApiProvider singletons on every call
 * and cache nothing themselves. The country comes from AppPreferences.
 */
package unnamed;

/**
 * Static facade over DataProvider, the API and AppPreferences.
 */
public class ChapterRepository {
    public static MangaSourceDao getSourceStore() {
        return DataProvider.getInstance().getMangaSourceDao();
    }

    public static MangaDao getMangaDao() {
        return DataProvider.getInstance().getMangaDao();
    }

    public static ChapterDownloader getChapterDownloader() {
        return DataProvider.getInstance().getChapterDownloader();
    }

    public static ScheduledTaskDao getTaskQueue() {
        return DataProvider.getInstance().getScheduledTaskDao();
    }

    public static DownloadTaskDao getDownloadTaskDao() {
        return DataProvider.getInstance().getDownloadTaskDao();
    }

    /**
     * Returns the shared MangaApi client held by ApiProvider.
     */
    public static MangaApi getLocationDetector() {
        return ApiProvider.getInstance().getApi();
    }

    public static String getCountry() {
        return AppPreferences.getAppCountry();
    }
}
