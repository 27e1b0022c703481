/*
 * Stores a manga's reading progress as one database row. The manga id is the primary key, so each
 * manga keeps a single row, and saving a new position through Database.save (createOrUpdate)
 * replaces the old one. The last-read time is set only through the constructor.
 */
package com.zalsavel.mangarock.android.lib.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import unnamed.Model;

/**
 * Reading progress of a manga: the chapter and page last read.
 */
@DatabaseTable(tableName = "RecentManga")
public class RecentManga implements Model {
    @DatabaseField(columnName = "manga_id", id = true)
    private int mangaId;
    @DatabaseField(columnName = "chapter_id")
    private int chapterId;
    @DatabaseField
    private int page;
    @DatabaseField(columnName = "last_read")
    private long lastRead;

    public RecentManga() {
    }

    public RecentManga(int mangaId, int chapterId, int page, long lastRead) {
        this.mangaId = mangaId;
        this.chapterId = chapterId;
        this.page = page;
        this.lastRead = lastRead;
    }

    public int getMangaId() {
        return mangaId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getPage() {
        return page;
    }
}
