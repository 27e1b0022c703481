package unnamed;

import android.graphics.Bitmap;

/**
 * A frame: a decoded bitmap, or an empty frame of a known size until the bitmap arrives.
 */
public class BitmapTile implements Tile {
    private Bitmap bitmap;
    private int width;
    private int height;

    public BitmapTile(Bitmap bitmap) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public BitmapTile(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Takes over the bitmap of a newly loaded tile and returns this frame; null stays null.
     */
    public Tile merge(Tile image) {
        if (!(image instanceof BitmapTile)) return image;
        BitmapTile tile = (BitmapTile) image;
        bitmap = tile.bitmap;
        width = tile.width;
        height = tile.height;
        return this;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Frames are decoded whole, so none waits on a partial decode.
     */
    public DecodeTask getDecodeTask() {
        return null;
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
    public void recycle() {
        if (bitmap != null) bitmap.recycle();
        bitmap = null;
    }
}
