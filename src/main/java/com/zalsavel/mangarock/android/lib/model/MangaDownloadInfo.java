/*
 * ORMLite entity with one row per manga, keyed by the manga id.
 */
package com.zalsavel.mangarock.android.lib.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import unnamed.Model;

/**
 * Download state kept for a manga.
 */
@DatabaseTable(tableName = "MangaDownloadInfo")
public class MangaDownloadInfo implements Model {
    @DatabaseField(columnName = "manga_id", id = true)
    private int mangaId;
    @DatabaseField(columnName = "source_id")
    private int sourceId;

    /**
     * ORMLite needs a no-argument constructor to build rows read from the table.
     */
    public MangaDownloadInfo() {
    }
}
