/*
 * Backs a viewer page with an image file that other code writes; isReady treats a non-empty file
 * at the key's path as arrived. Both decode jobs first poll through waitForFile every 100 ms for
 * up to 30 s. They give up early once markFailed(true) was called or the job's context reports
 * cancellation. Then they either decode the whole file or open a region decoder on it. Only the
 * plain decode records the bitmap's size, which reset clears back to zero. Ids come from a
 * class-wide counter, so setDirty(true) hands out an id no earlier entry or call has had.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A page image file, keyed by its path; the caption is the page's URL. Decode jobs wait for the
 * file to arrive.
 */
public class PhotoEntry extends PhotoItem {
    /**
     * Shared by all entries, so every id handed out, at construction or through setDirty, is
     * distinct within the process.
     */
    private static final AtomicLong nextId = new AtomicLong();
    /**
     * Upper bound on waitForFile's polling on the uptime clock; with 100 ms sleeps that is about
     * 300 checks.
     */
    private static final long WAIT_LIMIT_MS = 30000;

    private final String path;
    /**
     * Volatile because setDirty can run on one thread while decode jobs and the viewer read getId
     * on others.
     */
    private volatile long id = nextId.incrementAndGet();
    /**
     * Zero until a plain decode succeeds; createFullJob never sets width or height.
     */
    private volatile int width;
    private volatile int height;
    private volatile boolean failed;

    public PhotoEntry(long generation, PhotoKey key, String caption, ViewerOptions spec) {
        super(key);
        path = key.toString();
    }

    public String getPath() {
        return path;
    }

    public boolean isReady() {
        // File.length gives 0 for a missing file too, so an absent file and a still-empty file
        // both count as not ready.
        return new File(path).length() > 0;
    }

    public boolean isFailed() {
        return failed;
    }

    public void markFailed(boolean failed) {
        this.failed = failed;
    }

    /**
     * A dirty entry gets a new id, so its images are decoded again.
     */
    public void setDirty(boolean dirty) {
        // Passing false leaves the id unchanged; it never brings back an older id.
        if (dirty) id = nextId.incrementAndGet();
    }

    @Override
    public void reset() {
        width = height = 0;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getFlags() {
        return FLAG_FULL_IMAGE;
    }

    /**
     * False when the file did not arrive in time, the entry is marked failed (its request ended
     * without it) or the job was cancelled.
     */
    private boolean waitForFile(TaskExecutor.JobContext jc) {
        long end = SystemClock.uptimeMillis() + WAIT_LIMIT_MS;
        while (!isReady()) {
            // These checks run only while the file is not ready, so a file that is already there
            // returns true even if failed is set or the job is cancelled.
            if (failed || jc.isCancelled() || SystemClock.uptimeMillis() > end) return false;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt is swallowed and handled like a timeout, so the job returns null.
                return false;
            }
        }
        return true;
    }

    @Override
    public TaskExecutor.Job<Bitmap> createJob(int type, boolean preload) {
        return new TaskExecutor.Job<Bitmap>() {
            @Override
            public Bitmap run(TaskExecutor.JobContext jc) {
                if (!waitForFile(jc)) return null;
                // decodeFile yields null for undecodable data, and width and height then keep
                // their previous values.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
                return bitmap;
            }
        };
    }

    @Override
    public TaskExecutor.Job<BitmapRegionDecoder> createFullJob(boolean preload) {
        return new TaskExecutor.Job<BitmapRegionDecoder>() {
            @Override
            public BitmapRegionDecoder run(TaskExecutor.JobContext jc) {
                if (!waitForFile(jc)) return null;
                try {
                    // A read failure returns null, the same result as a timeout or cancellation.
                    return BitmapRegionDecoder.newInstance(path, false);
                } catch (IOException e) {
                    return null;
                }
            }
        };
    }
}
