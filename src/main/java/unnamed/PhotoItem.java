package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

/**
 * One page of the viewer. getId changes whenever the content changes, so loaded results can be told
 * apart from stale ones.
 */
public abstract class PhotoItem {
    /** Set in getFlags when the item can give a region decoder of its full image. */
    public static final int FLAG_FULL_IMAGE = 0x40;

    private final PhotoKey key;

    protected PhotoItem(PhotoKey key) {
        this.key = key;
    }

    public PhotoKey getKey() {
        return key;
    }

    public String getIndexKey() {
        return key.toString();
    }

    public abstract long getId();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getFlags();

    /**
     * A frame the item already holds, or null when it must be decoded.
     */
    public Tile getScreennail() {
        return null;
    }

    public abstract TaskExecutor.Job<Bitmap> createJob(int type, boolean preload);

    public abstract TaskExecutor.Job<BitmapRegionDecoder> createFullJob(boolean preload);

    public void reset() {
    }
}
