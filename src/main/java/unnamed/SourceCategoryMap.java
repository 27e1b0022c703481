/*
 * ORMLite row tying one category name to a source; ORMLite builds rows through the empty
 * constructor, and new rows use the two-argument one.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalsavel.mangarock.android.lib.model.MangaSource;

/**
 * One category name of a source.
 */
@DatabaseTable(tableName = "SourceCategoryMap")
public class SourceCategoryMap implements Model {
    /**
     * Generated on insert, so a new row keeps 0 until created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * A foreign field, so the column stores only the source's id.
     */
    @DatabaseField(columnName = "source_id", foreign = true)
    private MangaSource source;
    @DatabaseField
    private String category;

    public SourceCategoryMap() {
    }

    public SourceCategoryMap(MangaSource source, String category) {
        this.source = source;
        this.category = category;
    }

    public void setSource(MangaSource source) {
        this.source = source;
    }

    public String getCategory() {
        return category;
    }
}
