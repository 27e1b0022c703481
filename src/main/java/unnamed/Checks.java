package unnamed;

/**
 * Argument checks of the viewer code. A failed check is a programming error.
 */
public class Checks {
    public static <T> T notNull(T object) {
        if (object == null) throw new NullPointerException();
        return object;
    }

    public static void check(boolean condition) {
        if (!condition) throw new AssertionError();
    }

    public static int clamp(int value, int min, int max) {
        return value > max ? max : value < min ? min : value;
    }
}
