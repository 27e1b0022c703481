/*
 * ORMLite entity for a source; fromJson fills the identity fields and appends categories and
 * headers that refer back to this source, while the selection flag and the sync times keep their
 * stored or default values.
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
import unnamed.SourceCategoryMap;

/**
 * A manga source. A downloaded source starts selected; its categories and headers are stored in
 * their own tables.
 */
@DatabaseTable(tableName = "MangaSource")
public class MangaSource implements Model {
    @DatabaseField(columnName = "id", id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String language;
    @DatabaseField
    private MangaSourceStatus status;
    @DatabaseField
    private String description;
    /**
     * Starts true, and fromJson does not touch it.
     */
    @DatabaseField(columnName = "selected")
    private boolean userSelected = true;
    /**
     * Neither timestamp comes from JSON; they change only through their setters.
     */
    @DatabaseField
    private long lastUpdate;
    @DatabaseField
    private long lastLocalSynced;

    /**
     * Not columns; kept in memory and extended by fromJson or replaced by the setters.
     */
    private List<SourceCategoryMap> categoryMap = new ArrayList<SourceCategoryMap>();
    private List<SourceHeader> headers = new ArrayList<SourceHeader>();

    public MangaSource fromJson(JSONObject json) throws JSONException {
        id = json.optInt("id");
        name = json.optString("name");
        language = json.optString("language");
        // Enum.valueOf throws IllegalArgumentException for any status other than ENABLED or
        // DISABLED, including a missing one.
        status = MangaSourceStatus.valueOf(json.optString("status"));
        description = json.optString("description");
        JSONArray categories = json.optJSONArray("categories");
        // Entries are appended to the current list, so calling fromJson twice on the same instance
        // repeats them.
        for (int i = 0; categories != null && i < categories.length(); i++) {
            categoryMap.add(new SourceCategoryMap(this, categories.getString(i)));
        }
        JSONArray headerArray = json.optJSONArray("headers");
        for (int i = 0; headerArray != null && i < headerArray.length(); i++) {
            // getJSONObject throws JSONException when an entry is not an object, leaving the
            // categories and headers added so far.
            JSONObject header = headerArray.getJSONObject(i);
            // Missing name or value keys fall back to optString's default.
            headers.add(new SourceHeader(this, header.optString("name"), header.optString("value")));
        }
        return this;
    }

    public int getId() {
        return id;
    }

    public String getSourceName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public MangaSourceStatus getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public boolean isUserSelected() {
        return userSelected;
    }

    public void setUserSelected(boolean userSelected) {
        this.userSelected = userSelected;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getLastLocalSynced() {
        return lastLocalSynced;
    }

    public void setLastLocalSynced(long lastLocalSynced) {
        this.lastLocalSynced = lastLocalSynced;
    }

    public List<SourceCategoryMap> getCategoryMap() {
        return categoryMap;
    }

    /**
     * Replaces the list instance; a null here breaks a later fromJson whose object has categories.
     */
    public void setCategoryMap(List<SourceCategoryMap> categoryMap) {
        this.categoryMap = categoryMap;
    }

    public List<SourceHeader> getHeaders() {
        return headers;
    }

    public void setHeaders(List<SourceHeader> headers) {
        this.headers = headers;
    }
}
