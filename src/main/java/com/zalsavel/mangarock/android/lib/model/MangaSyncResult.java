package com.zalsavel.mangarock.android.lib.model;

import java.util.List;

import unnamed.Model;

/**
 * A source's update answer: the mangas changed since the asked time and the server's timestamp.
 */
public class MangaSyncResult implements Model {
    private long timestamp;
    private List<Manga> mangas;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<Manga> getMangas() {
        return mangas;
    }

    public void setMangas(List<Manga> mangas) {
        this.mangas = mangas;
    }
}
