/*
 * Stores an HTTP header (name and value) as a database row linked to one manga source.
 */
package com.zalsavel.mangarock.android.lib.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import unnamed.Model;

/**
 * An HTTP header a source's page requests carry.
 */
@DatabaseTable(tableName = "SourceHeader")
public class SourceHeader implements Model {
    /**
     * OrmLite assigns this id when the row is inserted, so a header built with the constructor has
     * no id until it is saved.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * With foreign = true, only the source's id is written to the source_id column.
     */
    @DatabaseField(columnName = "source_id", foreign = true)
    private MangaSource source;
    @DatabaseField
    private String name;
    @DatabaseField
    private String value;

    public SourceHeader() {
    }

    public SourceHeader(MangaSource source, String name, String value) {
        this.source = source;
        this.name = name;
        this.value = value;
    }

    public void setSource(MangaSource source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }
}
