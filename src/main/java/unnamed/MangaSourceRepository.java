/*
 * Serves the list of manga sources from three tiers: an in-memory list, the local database and the
 * remote API, with each source's category maps and headers loaded alongside. Reads go through
 * getMangaSources, which fills the memory list on first use; refreshSources empties it so the next
 * read goes back to the database. Saving a source's last update or selection writes one column of
 * its row and mirrors the change on the cached object. A download carries each source's selection
 * and sync times over from the previous list before replacing the stored category maps and
 * headers.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.zalsavel.mangarock.android.lib.model.MangaSource;
import com.zalsavel.mangarock.android.lib.model.MangaSourceStatus;
import com.zalsavel.mangarock.android.lib.model.SourceHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MangaSourceRepository extends BaseController implements MangaSourceDao {
    /**
     * Set together with mangaSources whenever a list is loaded or downloaded, and cleared by
     * refreshSources.
     */
    private boolean sourcesLoaded;
    private List<MangaSource> mangaSources;

    public MangaSourceRepository(Context context) {
        super(context);
    }

    /**
     * Updates the MangaSource row whose id column equals id, writing only the columns in values.
     */
    public void updateSourceRow(int id, ContentValues values){
        database.update("MangaSource", "id", id, values);

    }

    /**
     * Persists only lastUpdate, then copies it onto the cached object with the same id so memory
     * and database agree. With no cached list, only the row changes.
     */
    @Override
    public void saveMangaSource(MangaSource source) {
        ContentValues values = new ContentValues();
        values.put("lastUpdate", source.getLastUpdate());

        updateSourceRow(source.getId(), values);

        if (mangaSources != null) {
            for (MangaSource cachedSource : mangaSources) {
                if (cachedSource.getId() == source.getId()) {
                    cachedSource.setLastUpdate(source.getLastUpdate());
                    break;
                }
            }
        }
    }

    /**
     * Same pattern as saveMangaSource, applied to the selected flag.
     */
    public void saveUserSelected(MangaSource source) {
        ContentValues values = new ContentValues();
        values.put("selected", source.isUserSelected());

        updateSourceRow(source.getId(), values);


        if (mangaSources != null) {
            for (MangaSource cachedSource : mangaSources) {
                if (cachedSource.getId() == source.getId()) {
                    cachedSource.setUserSelected(source.isUserSelected());
                    break;
                }
            }
        }
    }

    /**
     * Without refresh, returns the cached list itself, not a copy, or else the database rows. A
     * refresh, or a database with no sources, falls through to a download.
     */
    @Override
    public List<MangaSource> getMangaSources(boolean refresh) throws Exception {
        logger.debug("getAllMangaSources", "Loading manga sources, refresh = " +
                String.valueOf(refresh));
        if (!refresh) {
            if (mangaSources != null) {
                logger.debug("getAllMangaSources", "Manga sources are loaded from Memory.");
                return mangaSources;
            }
            logger.debug("getAllMangaSources", "Loading manga sources from DB.");
            List<MangaSource> results = database.findAll(MangaSource.class);

            // Null or empty results mean no sources are stored, so control continues to the
            // download below.
            if (results != null && results.size() > 0) {
                logger.debug("getAllMangaSources", "Loading category maps for manga sources.");
                // Each child row is pointed back at its source, so the link is set in both
                // directions.
                for (MangaSource source : results) {
                    List<SourceCategoryMap> categoryMaps = this.database.findByField(
                            source, SourceCategoryMap.class, "source_id");
                    source.setCategoryMap(categoryMaps);
                    for (SourceCategoryMap categoryMap : categoryMaps) {
                        categoryMap.setSource(source);
                    }
                }
                for (MangaSource source : results) {
                    List<SourceHeader> headers = this.database.findByField(
                            source, SourceHeader.class, "source_id");
                    source.setHeaders(headers);
                    for (SourceHeader header : headers) {
                        header.setSource(source);
                    }
                }
                this.mangaSources = results;
                this.sourcesLoaded = true;
                logger.debug("getAllMangaSources", "Manga sources are loaded from DB.");
                return results;
            } else {
                logger.debug("getAllMangaSources", "Manga sources do not exist in DB.");
            }
        }
        logger.debug("getAllMangaSources", "Downloading manga sources.");
        List<MangaSource> results = ApiProvider.getInstance().getApi().getMangaSources();

        // Zero is the last-update value for sources not stored before; matched ones get their old
        // value in the loop below.
        for (MangaSource source : results) {
            source.setLastUpdate(0);
        }
        // Carry the user's settings over from the previously stored sources.
        List<MangaSource> previousSources = this.sourcesLoaded ? this.mangaSources : this.database.findAll(MangaSource.class);
        // Sources are matched by id; a downloaded source with no previous match keeps the values
        // the API gave it, with lastUpdate 0.
        for (MangaSource oldSource : previousSources) {
            for (MangaSource source : results) {
                if (source.getId() == oldSource.getId()) {
                    source.setUserSelected(oldSource.isUserSelected());
                    source.setLastUpdate(oldSource.getLastUpdate());
                    source.setLastLocalSynced(oldSource.getLastLocalSynced());
                }
            }
        }
        logger.debug("getAllMangaSources", "Storing manga sources to DB.");
        this.database.saveAll(results);
        logger.debug("getAllMangaSources", "Storing category maps for manga sources to DB.");
        // All category-map rows, and below all header rows, are deleted and rewritten from the
        // downloaded list, so rows of sources the API no longer returns disappear.
        this.database.deleteAll(SourceCategoryMap.class);
        for (MangaSource source : results) {
            this.database.saveAll(source.getCategoryMap());
        }
        logger.debug("getAllMangaSources", "Storing source headers to DB.");
        this.database.deleteAll(SourceHeader.class);
        for (MangaSource source : results) {
            this.database.saveAll(source.getHeaders());
        }
        this.mangaSources = results;
        this.sourcesLoaded = true;
        logger.debug("getAllMangaSources", "Storing manga sources completed.");
        return results;
    }

    @Override
    public List<MangaSource> getAllMangaSources() throws Exception {
        // Keeps selected, enabled sources in a new list, so sorting leaves the cached order alone.
        List<MangaSource> sources = this.getMangaSources(false);
        List<MangaSource> results = new ArrayList<MangaSource>();
        for (MangaSource source : sources) {
            if (source.isUserSelected() && source.getStatus().equals(MangaSourceStatus.ENABLED)) {
                results.add(source);
            }
        }
        // English sources first, then by language, then by name
        Collections.sort(results, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return this.compareSources((MangaSource) lhs, (MangaSource) rhs);
            }

            // Example: sources (fr, B), (en, Z), (de, A), (fr, A) sort to en Z, de A, fr A, fr B.
            public int compareSources(MangaSource lhs, MangaSource rhs) {
                if (lhs.getLanguage().equals(rhs.getLanguage())) {
                    return lhs.getSourceName().compareTo(rhs.getSourceName());
                }
                if (lhs.getLanguage().equals("en")) {
                    return -1;
                }
                if (rhs.getLanguage().equals("en")) {
                    return 1;
                }
                return lhs.getLanguage().compareTo(rhs.getLanguage());
            }

        });
        return results;
    }

    @Override
    public boolean hasSources() {
        return sourcesLoaded;
    }

    @Override
    public MangaSource getCurrentMangaSource() throws Exception {
        MangaSource currentSource = null;

        // -1 is treated as no stored choice, so a default is picked and saved.
        int sourceId = AppPreferences.getMangaSource();

        if (sourceId != -1) {
            currentSource = getMangaSourceById(sourceId);
        } else {
            List<MangaSource> sources = getAllMangaSources();
            if (sources != null) {
                for (MangaSource source : sources) {
                    // Source id 4 is preferred when enabled; otherwise the first enabled source in
                    // sorted order is taken.
                    if (source.getId() == 4 ) {
                        if (source.getStatus().equals(MangaSourceStatus.ENABLED)) {
                            currentSource = source;
                            break;
                        }
                    }
                }
                if (currentSource == null) {
                    for (MangaSource source : sources) {
                        if (source.getStatus().equals(MangaSourceStatus.ENABLED)) {
                            currentSource = source;
                            break;
                        }
                    }
                }
            }
            // The pick is stored, so later calls take the stored-id path.
            if (currentSource != null) {
                AppPreferences.setMangaSource(currentSource.getId());
            }
        }
        return currentSource;
    }

    /**
     * Writes only each source's selected flag.
     */
    @Override
    public void saveMangaSources(List<MangaSource> sources) throws Exception{

        for (MangaSource source : sources) {
            this.saveUserSelected(source);
        }
    }

    @Override
    public MangaSource getMangaSourceById(int sourceId) throws Exception {
        // Checks the cached list first and falls back to a database lookup by id when no list is
        // loaded or the list lacks the id.
        if (this.sourcesLoaded) {
            for (MangaSource source : this.mangaSources) {
                if (source.getId() == sourceId) {
                    return source;
                }
            }
            return this.database.findById(sourceId, MangaSource.class);
        }
        return this.database.findById(sourceId, MangaSource.class);
    }

    @Override
    public List<SourceHeader> getSourceHeaders(int sourceId) throws Exception{
        // An unknown id triggers a full download and one retry, and null is returned if it is
        // still missing. Headers are read from the database even when the source is cached.
        MangaSource source = getMangaSourceById(sourceId);
        if (source == null) {
            this.getMangaSources(true);
            source = this.getMangaSourceById(sourceId);
        }
        if (source == null) {
            return null;
        }
        List<SourceHeader> headers = this.database.findByField(source, SourceHeader.class, "source_id");
        return headers;
    }


    @Override
    public void refreshSources() {
        // Drops the cache without touching the database, so the next getMangaSources(false)
        // reloads from it.
        this.mangaSources = null;
        this.sourcesLoaded = false;
    }
}
