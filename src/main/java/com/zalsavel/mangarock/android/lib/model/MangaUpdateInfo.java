/*
 * ORMLite entity holding one latest-update row per manga, parsed from a server object, with the
 * source id set by the caller.
 */
package com.zalsavel.mangarock.android.lib.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

import unnamed.Model;

/**
 * The latest chapter of a manga, from the server's last answer.
 */
@DatabaseTable(tableName = "MangaUpdateInfo")
public class MangaUpdateInfo implements Model {
    /**
     * manga_id is the primary key, so the table holds at most one entry per manga.
     */
    @DatabaseField(columnName = "manga_id", id = true)
    private int mangaId;
    /**
     * Not part of the server object parsed here.
     */
    @DatabaseField(columnName = "source_id")
    private int sourceId;
    @DatabaseField
    private String name;
    @DatabaseField(columnName = "chapter_id")
    private int chapterId;
    @DatabaseField(columnName = "chapter_title")
    private String chapterTitle;
    @DatabaseField(columnName = "updated_at")
    private long updatedAt;

    /**
     * Missing keys fall back to the opt defaults; sourceId is not read from JSON and is left to
     * setSourceId.
     */
    public MangaUpdateInfo fromJson(JSONObject json) {
        mangaId = json.optInt("manga_id");
        name = json.optString("name");
        chapterId = json.optInt("chapter_id");
        chapterTitle = json.optString("chapter_title");
        updatedAt = json.optLong("updated_at");
        return this;
    }

    public int getMangaId() {
        return mangaId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getName() {
        return name;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
