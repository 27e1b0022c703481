package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One page of a download task. task_id holds the id of the task, which is read from the task when
 * the request is saved.
 */
@DatabaseTable(tableName = "PageRequest")
public class PageRequest implements Model {
    @DatabaseField(columnName = "id", generatedId = true)
    public long id;
    @DatabaseField(columnName = "task_id", foreign = true)
    public DownloadItem task;
    @DatabaseField
    public String url;
    @DatabaseField(columnName = "file_path")
    public String filePath;
    @DatabaseField
    public int position;
    @DatabaseField
    public int status;
}
