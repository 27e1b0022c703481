/*
 * Loads manga sources in the background from the data provider's source DAO, optionally keeping
 * only user-selected ones, and hands the list or the failure to a ResultCallback. BaseTask routes
 * the outcome: onResult forwards through onSourcesLoaded, while onError logs through the base
 * class and then notifies the callback. Both skip the callback if it has been collected.
 */
package unnamed;

import com.zalsavel.mangarock.android.lib.model.MangaSource;

import java.util.ArrayList;
import java.util.List;

public class SourceListTask extends BaseTask<SourceListTask.ResultCallback, Boolean, Void, List<MangaSource>> {

    public SourceListTask(ResultCallback caller) {
        super(caller);
    }

    @Override
    public List<MangaSource> runInBackground(Boolean... params) throws Exception {
        return fetchSources(params);
    }

    public List<MangaSource> fetchSources(Boolean... params) throws Exception {
        List<MangaSource> sources;
        // Expects two Booleans: userSelectedOnly, then refresh. Fewer values, or a null,
        // throw here, and doInBackground turns that into onError.
        boolean userSelectedOnly = params[0];
        boolean refresh = params[1];
        // The refresh flag is passed straight to the DAO; filtering happens only after the full
        // list comes back.
        sources = DataProvider.getInstance().getMangaSourceDao().getMangaSources(refresh);

        if (!userSelectedOnly) return sources;

        // Keeps source order: sources A (selected), B, C (selected) give [A, C].
        List<MangaSource> userSelectedSources = new ArrayList<MangaSource>();
        for (MangaSource mangaSource : sources) {
            if (mangaSource.isUserSelected()) {
                userSelectedSources.add(mangaSource);
            }
        }

        return userSelectedSources;
    }

    @Override
    public void onResult(List<MangaSource> result) {
        onSourcesLoaded(result);
    }

    public void onSourcesLoaded(List<MangaSource> result) {
        super.onResult(result);
        ResultCallback caller = getCaller();

        if (caller != null) {
            caller.onSourcesLoaded(result);
        }
    }

    @Override
    public void onError(Throwable error) {
        // The base call logs the error and also notifies the caller if it implements
        // ErrorListener; the ResultCallback call below is separate from that.
        super.onError(error);
        ResultCallback caller = getCaller();

        if (caller != null) {
            caller.onError(error);
        }
    }

    public static interface ResultCallback {

        public void onSourcesLoaded(List<MangaSource> sourceList);

        public void onError(Throwable error);

    }

}
