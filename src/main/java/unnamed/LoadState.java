/*
 * Two states of a load: still loading, or ready.
 */
package unnamed;

public enum LoadState {
    LOADING, READY
}
