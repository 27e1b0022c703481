/*
 * Immutable holder for one side menu row, filled only through the constructor and read through
 * getters; no value is checked here.
 */
package unnamed;

/**
 * A side menu row. Resource ids of zero mean none; a count of zero is not shown.
 */
public class SideMenuItem {
    private String title;
    private boolean header;
    private int iconResId;
    private int selectedIconResId;
    private int imageResId;
    private int count;
    private boolean selected;

    /**
     * The four int arguments share one type, so passing icon, selected icon, image and count in
     * the wrong order still compiles.
     */
    public SideMenuItem(String title, boolean header, int iconResId, int selectedIconResId,
            int imageResId, int count, boolean selected) {
        this.title = title;
        this.header = header;
        this.iconResId = iconResId;
        this.selectedIconResId = selectedIconResId;
        this.imageResId = imageResId;
        this.count = count;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHeader() {
        return header;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getSelectedIconResId() {
        return selectedIconResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }
}
