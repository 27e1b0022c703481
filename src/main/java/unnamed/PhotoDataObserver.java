/*
 * Callback pair for observers: one signals changed photos, the other reports loading starting or
 * stopping.
 */
package unnamed;

public interface PhotoDataObserver {
    void onPhotosChanged();

    void onLoadingChanged(boolean loading);
}
