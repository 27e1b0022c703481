package unnamed;

/**
 * While a manga is read, normal downloads of other mangas are held back.
 */
public class ChapterCacheRequest implements DownloadFilter {
    private int mangaId;

    public ChapterCacheRequest(int mangaId) {
        this.mangaId = mangaId;
    }

    @Override
    public boolean shouldSkip(DownloadItem task) {
        return task.mangaId != mangaId;
    }
}
