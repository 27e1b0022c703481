package unnamed;

import com.zalsavel.mangarock.android.lib.model.MangaSource;

/**
 * A source settings row: a header when it has a title, a hint when it has a hint, else the
 * source's checkable row.
 */
public class SourceItem {
    private String title;
    private String hint;
    private MangaSource source;
    private boolean checked;

    public SourceItem(String title, String hint, MangaSource source, boolean checked) {
        this.title = title;
        this.hint = hint;
        this.source = source;
        this.checked = checked;
    }

    public boolean isHeader() {
        return title != null;
    }

    public boolean isHint() {
        return hint != null;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public MangaSource getSource() {
        return source;
    }

    public boolean isChecked() {
        return checked;
    }
}
