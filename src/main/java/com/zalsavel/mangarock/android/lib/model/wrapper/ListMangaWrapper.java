package com.zalsavel.mangarock.android.lib.model.wrapper;

import com.zalsavel.mangarock.android.lib.model.Manga;

import java.util.List;

/**
 * A list answer: the source's mangas and the server's timestamp.
 */
public class ListMangaWrapper {
    public long timestamp;
    public List<Manga> mangas;
}
