/*
 * ORMLite entity that can be filled either from a server object or from a database cursor row, and
 * sorts by its order value.
 */
package com.zalsavel.mangarock.android.lib.model;

import android.database.Cursor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

import unnamed.Model;

/**
 * A chapter of a manga, ordered by its chapter_order.
 */
@DatabaseTable(tableName = "MangaChapter")
public class MangaChapter implements Model, Comparable<MangaChapter> {
    @DatabaseField(columnName = "_id", id = true)
    private int id;
    @DatabaseField(columnName = "manga_id")
    private int mangaId;
    @DatabaseField
    private String title;
    @DatabaseField(columnName = "chapter_order")
    private int order;
    @DatabaseField
    private boolean read;

    /**
     * Only id, title and order come from JSON; mangaId is set afterwards and read stays as it was.
     */
    public MangaChapter fromJson(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title");
        order = json.optInt("order");
        return this;
    }

    public MangaChapter fromCursor(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        mangaId = cursor.getInt(cursor.getColumnIndex("manga_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        order = cursor.getInt(cursor.getColumnIndex("chapter_order"));
        // The read flag is stored as an integer, any non-zero value meaning read.
        read = cursor.getInt(cursor.getColumnIndex("read")) != 0;
        return this;
    }

    @Override
    public int compareTo(MangaChapter other) {
        // The explicit comparison avoids the overflow a subtraction could give; for example,
        // orders 3 and 5 give -1, so 3 sorts first.
        return order < other.order ? -1 : (order == other.order ? 0 : 1);
    }

    public int getId() {
        return id;
    }

    public void setMangaId(int mangaId) {
        this.mangaId = mangaId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
