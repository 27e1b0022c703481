package unnamed;

/**
 * A page that plays a video.
 */
public abstract class VideoItem extends PhotoItem {
    protected VideoItem(PhotoKey key) {
        super(key);
    }

    public abstract LoadState getState();

    public abstract int getProgress();

    /** Time in ms when the loaded video expires. */
    public abstract long getExpireTime();
}
