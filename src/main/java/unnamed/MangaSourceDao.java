/*
 * Contract for MangaSource records: saving one or a list, listing them with or without a refresh
 * flag, finding the current source or one by id, reading a source's SourceHeader list, and
 * checking whether any exist. DataProvider supplies MangaSourceRepository outside FAILED and MOCK
 * modes.
 */
package unnamed;

import com.zalsavel.mangarock.android.lib.model.MangaSource;
import com.zalsavel.mangarock.android.lib.model.SourceHeader;

import java.util.List;

public interface MangaSourceDao {
    void saveMangaSources(List<MangaSource> sources) throws Exception;

    void saveMangaSource(MangaSource source);

    List<MangaSource> getMangaSources(boolean refresh) throws Exception;

    List<MangaSource> getAllMangaSources() throws Exception;

    MangaSource getCurrentMangaSource() throws Exception;

    MangaSource getMangaSourceById(int id) throws Exception;

    List<SourceHeader> getSourceHeaders(int id) throws Exception;

    void refreshSources();

    boolean hasSources();
}
