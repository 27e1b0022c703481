package unnamed;

/**
 * Static facade over DataProvider, the API and AppPreferences.
 */
public class ChapterRepository {
    public static MangaSourceDao getSourceStore() {
        return DataProvider.getInstance().getMangaSourceDao();
    }

    public static MangaDao getMangaStore() {
        return DataProvider.getInstance().getMangaDao();
    }

    public static MangaDao getMangaDao() {
        return getMangaStore();
    }

    public static MangaDao getDataManager() {
        return getMangaStore();
    }

    public static MangaDao getHistoryStore() {
        return getMangaStore();
    }

    public static ChapterDownloader getChapterStore() {
        return DataProvider.getInstance().getChapterDownloader();
    }

    public static ChapterDownloader getChapterDownloader() {
        return getChapterStore();
    }

    public static ScheduledTaskDao getTaskQueue() {
        return DataProvider.getInstance().getScheduledTaskDao();
    }

    public static DownloadTaskDao getDownloadTaskDao() {
        return DataProvider.getInstance().getDownloadTaskDao();
    }

    public static MangaApi getLocationDetector() {
        return ApiProvider.getInstance().getApi();
    }

    public static String getCountry() {
        return AppPreferences.getAppCountry();
    }
}
