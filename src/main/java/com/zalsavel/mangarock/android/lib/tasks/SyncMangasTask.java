/*
 * A queued task that asks the manga store to sync the mangas of whichever source is current when
 * the task runs.
 */
package com.zalsavel.mangarock.android.lib.tasks;

import android.content.Context;

import com.zalsavel.mangarock.android.lib.model.MangaSource;

import unnamed.ChapterRepository;
import unnamed.DataProvider;

/**
 * Syncs the current source's mangas from the server.
 */
public class SyncMangasTask extends ScheduledTask {

    @Override
    public void run(Context context) throws Exception {
        MangaSource source = DataProvider.getInstance().getMangaSourceDao().getCurrentMangaSource();
        // Passes the app country and the source's last update time along with its id.
        DataProvider.getInstance().getMangaDao().syncManga(ChapterRepository.getCountry(), source.getId(),
                source.getLastUpdate());
    }
}
