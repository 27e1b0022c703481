/*
 * Opens the app's SQLite database through OrmLite, creating every model table on first open. It
 * offers two access styles: generic model storage through per-class runtime DAOs, and raw SQL on
 * the DownloadItem, PageRequest and MangaChapter tables. Each save, batch save and delete picks
 * its DAO from the model's runtime class, so a mixed collection is handled with its first
 * element's DAO. Cursor-returning queries leave closing to the caller, while getFilePaths closes
 * its own cursor.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalsavel.mangarock.android.lib.model.Manga;
import com.zalsavel.mangarock.android.lib.model.MangaChapter;
import com.zalsavel.mangarock.android.lib.model.MangaDownloadInfo;
import com.zalsavel.mangarock.android.lib.model.MangaSource;
import com.zalsavel.mangarock.android.lib.model.MangaUpdateInfo;
import com.zalsavel.mangarock.android.lib.model.RecentManga;
import com.zalsavel.mangarock.android.lib.model.SourceHeader;
import com.zalsavel.mangarock.android.lib.tasks.ScheduledTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * OrmLite helper for mangarock.db. SQLExceptions are rethrown unchecked.
 */
public class Database extends OrmLiteSqliteOpenHelper implements ObjectStore {
    /**
     * onCreate creates the tables in this order; a class left out of the array gets no table.
     */
    private static final Class<?>[] tables = new Class[] {
            Manga.class, MangaChapter.class, MangaSource.class, SourceCategoryMap.class, SourceHeader.class,
            MangaUpdateInfo.class, RecentManga.class, MangaDownloadInfo.class, ScheduledTask.class,
            DownloadItem.class, PageRequest.class, DownloadStatus.TaskLog.class
    };

    public Database(Context context) {
        // Schema version 1; onUpgrade runs only when this number is raised.
        super(context, "mangarock.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : tables) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public <T> RuntimeExceptionDao<T, Object> dao(Class<T> modelClass) {
        // Runtime DAOs turn SQLExceptions into unchecked exceptions, so callers of the generic
        // methods see no checked errors.
        return getRuntimeExceptionDao(modelClass);
    }

    @Override
    public int update(String table, String whereClause, int id, ContentValues values) {
        // whereClause is a single column name that gets " = ?" appended: update("Manga", "id", 5,
        // values) updates rows where id = '5', and the count of changed rows is returned.
        return getWritableDatabase().update(table, values, whereClause + " = ?", new String[] { String.valueOf(id) });
    }

    @Override
    public <T extends Model> T findById(Object modelId, Class<T> modelClass) {
        return dao(modelClass).queryForId(modelId);
    }

    @Override
    public <T extends Model> List<T> findAll(Class<T> modelClass) {
        return dao(modelClass).queryForAll();
    }

    /**
     * A model given as the value is looked up by its id.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T1, T2 extends Model> List<T2> findByField(T1 lookUpValue, Class<T2> modelClass, String lookUpField) {
        Object value = lookUpValue;
        if (value instanceof Model) {
            // A model passed as the value is turned into its id through its own class's DAO, so
            // the query compares a foreign-key column with that id.
            value = dao((Class<Object>) value.getClass()).extractId(value);
        }
        return dao(modelClass).queryForEq(lookUpField, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Model> void save(T model) {
        // createOrUpdate updates the row with the model's id if it exists and inserts it
        // otherwise.
        dao((Class<T>) model.getClass()).createOrUpdate(model);
    }

    @Override
    public <T extends Model> void saveAll(final Collection<T> models) {
        // The empty check must come first, because the next line reads the first element to pick a
        // DAO.
        if (models.isEmpty()) {
            return;
        }
        // callBatchTasks runs every save inside one batch on the first element's DAO rather than
        // one call per row.
        dao(models.iterator().next().getClass()).callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() {
                for (T model : models) {
                    save(model);
                }
                return null;
            }
        });
    }

    @Override
    public <T extends Model> void saveList(List<T> models) {
        saveAll(models);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Model> void insertAll(List<Object> values, Class<T> modelClass) {
        // The values are cast unchecked; each element's runtime class still decides how save
        // stores it.
        saveAll((List<T>) (List<?>) values);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Model> int removeAll(Collection<T> models) {
        // Returns 0 for an empty collection, since there is no element to pick a DAO from.
        if (models.isEmpty()) {
            return 0;
        }
        return dao((Class<T>) models.iterator().next().getClass()).delete(models);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Model> int removeMatching(List<T> lookupList, Class<? extends Model> modelClass) {
        if (lookupList.isEmpty()) {
            return 0;
        }
        // Unlike removeAll, the DAO here comes from the given class, not from the elements.
        return ((RuntimeExceptionDao<T, Object>) dao(modelClass)).delete(lookupList);
    }

    @Override
    public <T extends Model> void removeById(Object modelId, Class<T> modelClass) {
        dao(modelClass).deleteById(modelId);
    }

    @Override
    public <T extends Model> void deleteList(List<T> models) {
        removeAll(models);
    }

    @Override
    public <T extends Model> boolean tableExists(Class<T> modelClass) {
        return dao(modelClass).isTableExists();
    }

    public <T extends Model> void deleteAll(Class<T> modelClass) {
        try {
            // Deletes every row of the table but keeps the table itself.
            TableUtils.clearTable(getConnectionSource(), modelClass);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A manga's chapters in reading order (chapter_order ascending) unless descending.
     */
    public Cursor queryChapters(int mangaId, boolean descending, boolean filter) {
        // Only the manga id and the sort direction shape the query.
        return getReadableDatabase().rawQuery("SELECT * FROM MangaChapter WHERE manga_id = ? ORDER BY chapter_order "
                + (descending ? "DESC" : "ASC"), new String[] { String.valueOf(mangaId) });
    }

    // Download tasks. Cursors carry the task id as _id too, for cursor adapters.

    public int count() {
        // Counts every DownloadItem row, including those flagged removed or hidden.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "DownloadItem");
    }

    private Cursor queryTasks(String selection, String... args) {
        // A null selection drops the WHERE clause. Rows come sorted by priority, then id, both
        // ascending.
        return getReadableDatabase().rawQuery("SELECT *, id AS _id FROM DownloadItem"
                + (selection != null ? " WHERE " + selection : "") + " ORDER BY priority, id", args);
    }

    public Cursor queryAll() {
        return queryTasks(null);
    }

    public Cursor queryAllForUI() {
        // Only rows with both the removed and hidden flags at 0 are shown.
        return queryTasks("removed = 0 AND hidden = 0");
    }

    public Cursor queryActive() {
        // The three status codes are bound as arguments, not written into the SQL.
        return queryTasks("status IN (?, ?, ?)", "190", "192", "194");
    }

    public Cursor queryByChapter(int chapterId) {
        return queryTasks("chapter_id = ?", String.valueOf(chapterId));
    }

    public Cursor queryByGroup(int chapterId) {
        // Selects only id and status, with no _id alias, unlike queryTasks.
        return getReadableDatabase().rawQuery("SELECT id, status FROM DownloadItem WHERE chapter_id = ?",
                new String[] { String.valueOf(chapterId) });
    }

    public Cursor queryByManga(int mangaId) {
        return queryTasks("manga_id = ?", String.valueOf(mangaId));
    }

    public List<DownloadItem> getTasksByChapter(int chapterId) {
        try {
            // Newest first: by created_at descending, then by higher id when created_at ties.
            return dao(DownloadItem.class).queryBuilder().orderBy("created_at", false).orderBy("id", false)
                    .where().eq("chapter_id", chapterId).query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The latest task of each chapter id; chapters without a task are left out.
     */
    public List<DownloadItem> getDownloadsByIds(List<Integer> chapterIds) {
        List<DownloadItem> items = new ArrayList<DownloadItem>();
        for (Integer chapterId : chapterIds) {
            List<DownloadItem> tasks = getTasksByChapter(chapterId);
            if (!tasks.isEmpty()) {
                // Index 0 is the newest task, because getTasksByChapter sorts newest first.
                items.add(tasks.get(0));
            }
        }
        return items;
    }

    public int deleteRows(int mangaId, long... ids) {
        // The manga id fills the first placeholder and the ids follow. With mangaId 7 and ids 3
        // and 4, the clause is manga_id = ? AND id IN (?, ?) with args 7, 3, 4.
        String[] args = new String[ids.length + 1];
        args[0] = String.valueOf(mangaId);
        for (int i = 0; i < ids.length; i++) {
            args[i + 1] = String.valueOf(ids[i]);
        }
        // Rows whose id matches but whose manga differs are kept; the return value is the number
        // deleted.
        return getWritableDatabase().delete("DownloadItem", "manga_id = ? AND id IN (" + placeholders(ids.length) + ")", args);
    }

    public void updateRows(ContentValues values, Long... ids) {
        // Each id gets its own placeholder, in the order given.
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        getWritableDatabase().update("DownloadItem", values, "id IN (" + placeholders(ids.length) + ")", args);
    }

    public int updateRow(long id, ContentValues values) {
        // Returns the number of rows changed, 0 when no task has that id.
        return getWritableDatabase().update("DownloadItem", values, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * The task's page URLs in page order.
     */
    public List<String> getFilePaths(long taskId) {
        // Ordering by position keeps the list aligned with page indexes.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT url FROM PageRequest WHERE task_id = ? ORDER BY position",
                new String[] { String.valueOf(taskId) });
        List<String> urls = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(0));
            }
        } finally {
            // The cursor is closed in finally, so it is released even if a read throws.
            cursor.close();
        }
        return urls;
    }

    private static String placeholders(int count) {
        // For a count of 3 this yields "?, ?, ?".
        String[] marks = new String[count];
        Arrays.fill(marks, "?");
        return android.text.TextUtils.join(", ", marks);
    }
}
