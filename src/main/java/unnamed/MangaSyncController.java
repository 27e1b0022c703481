package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zalsavel.mangarock.android.app.fragments.MangaLatestFragment;
import com.zalsavel.mangarock.android.lib.model.Manga;
import com.zalsavel.mangarock.android.lib.model.MangaChapter;
import com.zalsavel.mangarock.android.lib.model.MangaDownloadInfo;
import com.zalsavel.mangarock.android.lib.model.MangaSource;
import com.zalsavel.mangarock.android.lib.model.MangaSyncResult;
import com.zalsavel.mangarock.android.lib.model.MangaUpdateInfo;
import com.zalsavel.mangarock.android.lib.model.RecentManga;
import com.zalsavel.mangarock.android.lib.model.wrapper.ListMangaWrapper;
import com.zalsavel.mangarock.android.lib.model.wrapper.MangaInfoWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Mangas and chapters over Database and the API. Manga cursors carry every Manga column (_id,
 * name, author, status, categories, rank, last_update, description, source_id). Status 1 is
 * ongoing, 2 completed, 0 any. Sort 0 is by name, 1 by rank, 2 by last update (newest first).
 */
public class MangaSyncController extends BaseController implements MangaDao {
    private static final String[] ORDERS = { "name COLLATE NOCASE", "rank", "last_update DESC" };

    public MangaSyncController(Context context) {
        super(context);
    }

    private Cursor queryManga(String selection, List<String> args, int sortBy) {
        return database.getReadableDatabase().rawQuery("SELECT * FROM Manga WHERE " + selection + " ORDER BY "
                + ORDERS[sortBy], args.toArray(new String[args.size()]));
    }

    private MangaApi api() {
        return ApiProvider.getInstance().getApi();
    }

    @Override
    public void saveMangaList(List<Object> mangaList) throws Exception {
        database.insertAll(mangaList, Manga.class);
    }

    @Override
    public void saveManga(Manga manga) throws Exception {
        database.save(manga);
    }

    @Override
    public void deleteManga(Manga manga) throws Exception {
        database.removeById(manga.getId(), Manga.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void deleteMangaList(List<Object> all) throws Exception {
        database.removeAll((List<Manga>) (List<?>) all);
    }

    @Override
    public Cursor queryAllManga() throws Exception {
        return queryManga("1", new ArrayList<String>(), 0);
    }

    @Override
    public Cursor queryByTag(String tag) throws Exception {
        List<String> args = new ArrayList<String>();
        args.add("%," + tag + ",%");
        return queryManga("(',' || categories || ',') LIKE ?", args, 0);
    }

    @Override
    public Cursor queryByKeyword(String keyword) throws Exception {
        List<String> args = new ArrayList<String>();
        args.add("%" + keyword + "%");
        args.add("%" + keyword + "%");
        return queryManga("(name LIKE ? OR author LIKE ?)", args, 0);
    }

    /**
     * The mangas of a source with the given status (0 for any), all the given categories and a
     * name containing keyword (null for any).
     */
    @Override
    public Cursor queryMangaByFilters(MangaSource source, String country, int status, List<String> categories,
                                      int sortBy, String keyword) throws Exception {
        StringBuilder selection = new StringBuilder("source_id = ?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(source.getId()));
        if (status != 0) {
            selection.append(" AND status = ?");
            args.add(String.valueOf(status));
        }
        if (categories != null) {
            for (String category : categories) {
                selection.append(" AND (',' || categories || ',') LIKE ?");
                args.add("%," + category + ",%");
            }
        }
        if (keyword != null) {
            selection.append(" AND name LIKE ?");
            args.add("%" + keyword + "%");
        }
        return queryManga(selection.toString(), args, sortBy);
    }

    @Override
    public Cursor searchManga(String query) throws Exception {
        List<String> args = new ArrayList<String>();
        args.add("%" + query + "%");
        return queryManga("name LIKE ?", args, 0);
    }

    /**
     * Asks the server for the manga changed since the stored copy (since 0 while no chapter is
     * stored) and stores an answer. With no update the stored manga is given.
     */
    @Override
    public MangaInfoWrapper getMangaInfo(int mangaId, int sourceId) throws Exception {
        Manga stored = getMangaById(mangaId);
        long last = stored != null && !stored.getChapters().isEmpty() ? stored.getLastUpdate() * 1000 : 0;
        MangaInfoWrapper wrapper = api().getMangaInfo(sourceId, mangaId, last);
        if (wrapper.manga != null) {
            wrapper.manga.setSourceId(sourceId);
            storeWithChapters(wrapper.manga);
        } else if (wrapper.isNotUpdated) {
            wrapper.manga = stored;
        }
        return wrapper;
    }

    private void storeWithChapters(Manga manga) {
        database.save(manga);
        for (MangaChapter chapter : manga.getChapters()) {
            chapter.setMangaId(manga.getId());
        }
        database.saveAll(manga.getChapters());
    }

    @Override
    public void saveChapter(Manga manga, MangaChapter chapter) throws Exception {
        chapter.setMangaId(manga.getId());
        database.save(chapter);
    }

    /**
     * A page of the source's latest updates, by update time. last is the position to start at
     * (null for the first page); the page's last is where the next one starts.
     */
    @Override
    public MangaLatestFragment.LatestPage getLatestMangaPage(int source, String last, boolean asc, int sortBy,
                                                             int quantity, String country) throws Exception {
        List<MangaUpdateInfo> infos = getUpdateInfos(source, country);
        Collections.sort(infos, new Comparator<MangaUpdateInfo>() {
            @Override
            public int compare(MangaUpdateInfo lhs, MangaUpdateInfo rhs) {
                return Long.compare(lhs.getUpdatedAt(), rhs.getUpdatedAt());
            }
        });
        if (!asc) {
            Collections.reverse(infos);
        }
        int start = last == null ? 0 : Integer.parseInt(last);
        int end = Math.min(start + quantity, infos.size());
        MangaLatestFragment.LatestPage page = new MangaLatestFragment.LatestPage();
        page.updates = new ArrayList<MangaUpdateInfo>(infos.subList(start, end));
        page.last = String.valueOf(end);
        return page;
    }

    @Override
    public List<Integer> getChapterIds(int mangaId) throws Exception {
        Cursor cursor = database.queryChapters(mangaId, false, false);
        List<Integer> ids = new ArrayList<Integer>();
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * Fetches the current source's list again and stores it.
     */
    @Override
    public void refreshAll() throws Exception {
        MangaSource source = DataProvider.getInstance().getMangaSourceDao().getCurrentMangaSource();
        getMangaBySource(source, ChapterRepository.getCountry(), true);
    }

    /**
     * Stores the mangas the server changed since the given time and keeps the answer's timestamp
     * as the source's lastUpdate.
     */
    @Override
    public MangaSyncResult syncManga(String country, int sourceId, long since) throws Exception {
        MangaSyncResult result = api().syncManga(since, sourceId, country);
        storeMangas(result.getMangas(), sourceId);
        saveLastUpdate(sourceId, result.getTimestamp());
        return result;
    }

    private void storeMangas(List<Manga> mangas, int sourceId) {
        for (Manga manga : mangas) {
            manga.setSourceId(sourceId);
        }
        database.saveAll(mangas);
    }

    private void saveLastUpdate(int sourceId, long timestamp) throws Exception {
        MangaSourceDao sourceDao = DataProvider.getInstance().getMangaSourceDao();
        MangaSource source = sourceDao.getMangaSourceById(sourceId);
        source.setLastUpdate(timestamp);
        sourceDao.saveMangaSource(source);
    }

    @Override
    public Manga getMangaById(int mangaId) throws Exception {
        Manga manga = findManga(mangaId);
        if (manga != null) {
            manga.setChapters(database.findByField(mangaId, MangaChapter.class, "manga_id"));
        }
        return manga;
    }

    @Override
    public Manga findManga(int mangaId) throws Exception {
        return database.findById(mangaId, Manga.class);
    }

    /**
     * Fetches the source's whole list; with store true it is stored and its timestamp kept as the
     * source's lastUpdate.
     */
    @Override
    public List<Manga> getMangaBySource(MangaSource source, String country, boolean store) throws Exception {
        ListMangaWrapper wrapper = api().listMangas(source.getId(), country);
        if (store) {
            storeMangas(wrapper.mangas, source.getId());
            saveLastUpdate(source.getId(), wrapper.timestamp);
        }
        return wrapper.mangas;
    }

    /**
     * The source's latest updates from the server, also stored. Empty when the answer is
     * malformed.
     */
    @Override
    public List<MangaUpdateInfo> getUpdateInfos(int sourceId, String country) throws Exception {
        List<MangaUpdateInfo> infos = api().getUpdates(country, sourceId);
        if (infos == null) {
            return new ArrayList<MangaUpdateInfo>();
        }
        database.saveAll(infos);
        return infos;
    }

    /**
     * The ids of the chapters in the second list that the first list does not hold.
     */
    @Override
    public List<Integer> diffChapterIds(List<MangaChapter> oldChapters, List<MangaChapter> newChapters) {
        Set<Integer> oldIds = new HashSet<Integer>();
        for (MangaChapter chapter : oldChapters) {
            oldIds.add(chapter.getId());
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (MangaChapter chapter : newChapters) {
            if (!oldIds.contains(chapter.getId())) {
                ids.add(chapter.getId());
            }
        }
        return ids;
    }

    @Override
    public Manga getMangaUpdatedSince(int mangaId, int sourceId, Date timestamp, boolean includeChapters) throws Exception {
        Manga manga = api().getMangaUpdate(sourceId, mangaId, timestamp);
        manga.setSourceId(sourceId);
        if (includeChapters) {
            storeWithChapters(manga);
        } else {
            database.save(manga);
        }
        return manga;
    }

    /**
     * The favourites sync: the server's current copy of each manga (null where it has none).
     */
    @Override
    public List<Manga> getMangasByIds(List<Integer> mangaIds, List<Long> timestamps) throws Exception {
        return api().getMangasByIds(mangaIds, timestamps);
    }

    /**
     * The newest last_update of the stored mangas.
     */
    @Override
    public String getLastUpdate() throws Exception {
        return DatabaseUtils.stringForQuery(database.getReadableDatabase(), "SELECT MAX(last_update) FROM Manga", null);
    }

    /**
     * Deletes the stored mangas, chapters, reading progress and latest updates.
     */
    @Override
    public void clearAll() throws Exception {
        database.deleteAll(Manga.class);
        database.deleteAll(MangaChapter.class);
        database.deleteAll(RecentManga.class);
        database.deleteAll(MangaUpdateInfo.class);
        database.deleteAll(MangaDownloadInfo.class);
    }

    /**
     * Saves the page being read as the manga's reading progress and marks the chapter read.
     */
    @Override
    public void updateChapter(Manga manga, MangaChapter chapter, int page) throws Exception {
        database.save(new RecentManga(manga.getId(), chapter.getId(), page, System.currentTimeMillis()));
        chapter.setRead(true);
        ContentValues values = new ContentValues();
        values.put("read", 1);
        database.update("MangaChapter", "_id", chapter.getId(), values);
    }

    @Override
    public RecentManga getRecentManga(int mangaId) {
        return database.findById(mangaId, RecentManga.class);
    }

    /**
     * Whether the source's list is stored.
     */
    @Override
    public boolean isMangaSaved(int sourceId, String country) {
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "Manga", "source_id = ?",
                new String[] { String.valueOf(sourceId) }) > 0;
    }

    /**
     * Whether the manga has reading progress.
     */
    @Override
    public boolean isFavorite(int mangaId) {
        return getRecentManga(mangaId) != null;
    }
}
