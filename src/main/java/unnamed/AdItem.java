/*
 * A page item with no content. Its id, size and flags are all 0, and both of its decode jobs
 * finish with a null result, so there is never anything to draw or cut regions from.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import com.zalsavel.mangarock.android.viewer.app.PhotoViewer;

/**
 * PLAIN STAND-IN: ads are not rebuilt. The ad page is an empty item with nothing to decode.
 */
public class AdItem extends PhotoItem {
    /**
     * Only the key reaches the item.
     */
    public AdItem(PhotoViewer viewer, PhotoKey key) {
        super(key);
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public TaskExecutor.Job<Bitmap> createJob(int type, boolean preload) {
        // The job's run returns null, so a frame load yields no bitmap.
        return new TaskExecutor.Job<Bitmap>() {
            @Override
            public Bitmap run(TaskExecutor.JobContext jc) {
                return null;
            }
        };
    }

    @Override
    public TaskExecutor.Job<BitmapRegionDecoder> createFullJob(boolean preload) {
        // The full-image job returns no region decoder either.
        return new TaskExecutor.Job<BitmapRegionDecoder>() {
            @Override
            public BitmapRegionDecoder run(TaskExecutor.JobContext jc) {
                return null;
            }
        };
    }
}
