package unnamed;

/**
 * An image shown for one photo.
 */
public interface Tile {
    int getWidth();

    int getHeight();

    void recycle();
}
