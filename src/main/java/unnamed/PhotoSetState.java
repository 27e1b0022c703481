package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable snapshot of a photo set. Every field type must stay serializable.
 */
public class PhotoSetState implements Serializable {
    private long timestamp;
    private int startIndex;
    private List<String> paths = new ArrayList<String>();
    private List<String> captions = new ArrayList<String>();
    private int layoutMode;

    private int albumId;
    private String title;
    private String description;
    private int spanCount;
    private boolean shuffled;
    private int position;

    public PhotoSetState(int id, String t, String d, List<String> paths, List<String> captions, int layoutMode, long stamp, int start, int span, boolean shuff, int pos) {
        // paths is stored by reference, so later changes to the caller's list show here. captions
        // are copied into the state's own list.
        setPaths(paths);
        addCaptions(captions);
        setLayoutMode(layoutMode);
        setTimestamp(stamp);
        setStartIndex(start);
        albumId = id;
        title = t;
        description = d;
        setSpanCount(span);
        setShuffled(shuff);
        position = pos;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public List<String> getCaptions() {
        return captions;
    }

    /**
     * Appends to the existing captions rather than replacing them. A null list throws.
     */
    public void addCaptions(List<String> captions) {
        for (String s : captions) this.captions.add(s);
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getAlbumId() {
        return albumId;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    public void setShuffled(boolean sh) {
        shuffled = sh;
    }

    public int getPosition() {
        return position;
    }
}
