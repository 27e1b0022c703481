package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Key of a photo item. Keys are interned, so one path always gives the same object and keys can be
 * compared with ==.
 */
public final class PhotoKey {
    private static final ConcurrentHashMap<String, PhotoKey> keys = new ConcurrentHashMap<String, PhotoKey>();

    private final String path;

    private PhotoKey(String path) {
        this.path = path;
    }

    public static PhotoKey of(String path) {
        PhotoKey key = keys.get(path);
        if (key == null) {
            keys.putIfAbsent(path, new PhotoKey(path));
            key = keys.get(path);
        }
        return key;
    }

    @Override
    public String toString() {
        return path;
    }
}
