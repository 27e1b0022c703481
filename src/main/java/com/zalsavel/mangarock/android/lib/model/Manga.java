/*
 * ORMLite entity whose annotated fields map to columns; fromJson fills the columns except
 * source_id, which the caller sets, and parses chapters when the object has them.
 */
package com.zalsavel.mangarock.android.lib.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.Model;

/**
 * A manga of one source. status: 1 ongoing, 2 completed. chapters are filled only from a
 * retrieve_info or fav_sync answer, or by the caller.
 */
@DatabaseTable(tableName = "Manga")
public class Manga implements Model {
    /**
     * The server's manga id is the primary key, so rows are keyed by it rather than by a generated
     * id.
     */
    @DatabaseField(columnName = "_id", id = true)
    private int id;
    @DatabaseField(columnName = "source_id")
    private int sourceId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String author;
    @DatabaseField
    private int status;
    @DatabaseField
    private String categories;
    @DatabaseField
    private int rank;
    @DatabaseField(columnName = "last_update")
    private long lastUpdate;
    @DatabaseField
    private String description;

    /**
     * Not annotated, so neither this nor chapters is stored in the Manga table.
     */
    private long syncingLastUpdate;
    private List<MangaChapter> chapters;

    /**
     * Missing keys fall back to the opt defaults rather than throwing; the JSONException can only
     * come from a chapter entry that is not an object.
     */
    public Manga fromJson(JSONObject json) throws JSONException {
        id = json.optInt("id");
        name = json.optString("name");
        author = json.optString("author");
        status = json.optInt("status");
        categories = json.optString("categories");
        rank = json.optInt("rank");
        lastUpdate = json.optLong("last_update");
        description = json.optString("description");
        JSONArray array = json.optJSONArray("chapters");
        // Without a chapters array the current list is kept, so parsing a summary does not clear
        // chapters already set.
        if (array != null) {
            chapters = new ArrayList<MangaChapter>();
            for (int i = 0; i < array.length(); i++) {
                // Chapters keep the array's order and get no manga id here.
                chapters.add(new MangaChapter().fromJson(array.getJSONObject(i)));
            }
        }
        return this;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getCategories() {
        return categories;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setSyncingLastUpdate(long syncingLastUpdate) {
        this.syncingLastUpdate = syncingLastUpdate;
    }

    public long getSyncingLastUpdate() {
        return syncingLastUpdate;
    }

    public List<MangaChapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<MangaChapter> chapters) {
        this.chapters = chapters;
    }
}
