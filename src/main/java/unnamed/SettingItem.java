package unnamed;

/**
 * A settings row: a header when it has a title, a hint when it has a hint, else a checkable item.
 */
public class SettingItem {
    private String title;
    private String hint;
    private String name;
    private boolean checked;

    public SettingItem(String title, String hint, String name, boolean checked) {
        this.title = title;
        this.hint = hint;
        this.name = name;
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

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }
}
