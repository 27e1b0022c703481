/*
 * Holds the application context in a static field for code that has none, and on each process
 * start runs the pending upgrade jobs before recording the installed version code.
 */
package com.zalsavel.mangarock.android.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import unnamed.AppPreferences;
import unnamed.BaseJob;
import unnamed.Version12UpgradeJob;

/**
 * The application. At start it runs every upgrade job newer than the stored version code, then
 * stores the installed version code.
 */
public class App extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        runUpgradeJobs();
    }

    void runUpgradeJobs() {
        int storedVersion = AppPreferences.getVersionCode(this);
        BaseJob[] jobs = new BaseJob[] { new Version12UpgradeJob(this) };
        for (BaseJob job : jobs) {
            if (job.getVersionCode() > storedVersion) {
                job.execute();
            }
        }
        // When the package lookup fails, the stored version code is left as it was, so the same
        // jobs run again on the next start.
        try {
            AppPreferences.setVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
