package com.zalsavel.mangarock.android.lib.model.wrapper;

import com.zalsavel.mangarock.android.lib.model.Manga;

/**
 * A retrieve_info answer: the manga, or which plain-text answer came instead.
 */
public class MangaInfoWrapper {
    public Manga manga;
    public boolean isNotUpdated;
    public boolean isNotAvailable;
    public boolean isInvalid;
}
