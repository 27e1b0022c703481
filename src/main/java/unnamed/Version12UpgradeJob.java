/*
 * Upgrade job for versionCode 12: execute sets the first-run flag and then runs CleanupTask. The
 * task removes several preference keys, clears the manga table, deletes every subdirectory of the
 * external files directory, and detects the country again if it still holds the default. Because
 * the keys are removed rather than rewritten, every AppPreferences getter returns its built-in
 * default afterwards.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

public class Version12UpgradeJob extends BaseJob {
    static AppLogger logger = AndroidLogger.getInstance();

    public Version12UpgradeJob(Context context) {
        super(context);
        versionCode = 12;
    }

    @Override
    public void execute() {
        // Committed before the cleanup task is created; the task then removes the same key, and
        // the getter's default for it is also true.
        AppPreferences.setFirstTime(true);
        new CleanupTask(getContext()).execute();
    }

    @Override
    public String getDescription() {
        return "Jobs to do after upgrading to versionCode 12: Delete user contents.";
    }

    static class CleanupTask extends BaseTask<Context, Void, Void, Void> {

        public CleanupTask(Context context) {
            super(context);
        }

        /**
         * Removing the keys makes the getters fall back to their defaults, e.g. getMangaSource
         * gives -1 and getAppCountry gives "United States", which the country check in
         * runInBackground relies on.
         */
        private void clearPreferences() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getCaller());
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("is-first-time");
            editor.remove("manga-source");
            editor.remove("number-of-latest-updates");
            editor.remove("number-of-latest-favorites");
            editor.remove("is-user-location-detected");
            editor.remove("app-country");
            editor.commit();
        }

        @Override
        public Void runInBackground(Void... params) throws Exception {
            logger.debug("PostInstallV12", "Running cleanup when upgrading to versionCode " + 12);
            clearPreferences();
            ChapterRepository.getMangaDao().clearAll();

            // Only subdirectories are deleted; plain files directly in the external files
            // directory stay.
            List<String> directoryList = FileUtils.listSubdirectories(getCaller().getExternalFilesDir(null));
            for (String directory : directoryList) {
                FileUtils.deleteFile(directory);
            }

            // the default country means it was never detected, so detect it now
            if ("United States".equals(AppPreferences.getAppCountry())) {
                // setAppCountry already sets the location-detected flag, so the following call
                // writes the same value again.
                String country = ChapterRepository.getLocationDetector().detectCountryName();
                AndroidLogger.getInstance().debug("LocationDetector", "Country name: " + country);
                AppPreferences.setAppCountry(country);
                AppPreferences.setUserLocationDetected(true);
            }
            return null;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            logger.debug("PostInstallV12", "Failed to cleanup when upgrading to versionCode " + 8);

        }
    }
}
