package unnamed;

/**
 * Display options handed to each photo entry. The stand-in renderer uses none yet.
 */
public class ViewerOptions {
}
