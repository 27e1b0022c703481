package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

/**
 * The current page's frame and, once loaded, its full-image decoder, from which regions are cut.
 */
public class BitmapCache {
    private static final int LIMIT = 1;

    private Tile tile;
    private int width;
    private int height;
    private BitmapRegionDecoder decoder;

    /**
     * width and height are the full image's size, which may differ from the tile's.
     */
    public void setTile(Tile tile, int width, int height) {
        this.tile = tile;
        this.width = width;
        this.height = height;
        decoder = null;
    }

    public void setDecoder(BitmapRegionDecoder decoder) {
        this.decoder = decoder;
    }

    public void clear() {
        tile = null;
        decoder = null;
        width = height = 0;
    }

    public int getCount() {
        return tile == null ? 0 : 1;
    }

    /** Bytes held by the frame's bitmap. */
    public int getSize() {
        return tile instanceof BitmapTile && ((BitmapTile) tile).getBitmap() != null
                ? ((BitmapTile) tile).getBitmap().getByteCount() : 0;
    }

    public int getLimit() {
        return LIMIT;
    }

    /**
     * A region of the full image, decoded at 1/scale. Null until the decoder is loaded.
     */
    public Bitmap getBitmap(int startX, int startY, int regionWidth, int regionHeight, int scale,
            DecodeOptions options) {
        if (decoder == null) return null;
        Rect rect = new Rect(startX, startY, Math.min(width, startX + regionWidth), Math.min(height, startY + regionHeight));
        options.inSampleSize = scale;
        return decoder.decodeRegion(rect, options);
    }
}
