/*
 * Plain holder filled through the constructor, with the chapter list and the manga attached later
 * through setters; getChapterIndex rebuilds a position map from that list on each call.
 */
package com.zalsavel.mangarock.android.lib.model;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import unnamed.Model;

/**
 * A chapter with its download task, page URLs and files. The task's hidden flag tells whether it is
 * persisted: the viewer's own tasks are not, so they are cleaned up when they leave its window.
 */
public class ChapterDownloadInfo implements Model {
    private MangaChapter chapter;
    private long taskId;
    private List<String> urls;
    private List<String> files;
    /**
     * Reported by isPersisted as given, with no other use here.
     */
    private boolean hidden;
    private String dirName;
    private boolean isDownloaded;
    private int numPageDownloaded;
    /**
     * Null until setChaptersInfo is called; both index methods treat null as an empty list.
     */
    private List<ChapterInfo> chaptersInfo;
    private Manga manga;

    public ChapterDownloadInfo(MangaChapter chapter, long taskId, List<String> urls, List<String> files,
                               boolean hidden, String dirName, boolean isDownloaded, int numPageDownloaded) {
        this.chapter = chapter;
        this.taskId = taskId;
        this.urls = urls;
        this.files = files;
        this.hidden = hidden;
        this.dirName = dirName;
        this.isDownloaded = isDownloaded;
        this.numPageDownloaded = numPageDownloaded;
    }

    public MangaChapter getChapter() {
        return chapter;
    }

    public long getTaskId() {
        return taskId;
    }

    public List<String> getUrls() {
        return urls;
    }

    public List<String> getFiles() {
        return files;
    }

    public String getDirName() {
        return dirName;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public int getNumPageDownloaded() {
        return numPageDownloaded;
    }

    public boolean isPersisted() {
        return hidden;
    }

    public List<ChapterInfo> getChaptersInfo() {
        return chaptersInfo;
    }

    public void setChaptersInfo(List<ChapterInfo> chaptersInfo) {
        this.chaptersInfo = chaptersInfo;
    }

    public Manga getManga() {
        return manga;
    }

    public void setManga(Manga manga) {
        this.manga = manga;
    }

    /**
     * Maps each chapter id to its position in chaptersInfo.
     */
    public SparseIntArray getChapterIndex() {
        SparseIntArray index = new SparseIntArray();
        // With a duplicate id the later position wins, since put replaces the earlier entry.
        for (int i = 0; chaptersInfo != null && i < chaptersInfo.size(); i++) {
            index.put(chaptersInfo.get(i).id, i);
        }
        return index;
    }

    public int getCurrentChapterIndex() {
        // Builds the whole map on each call, so it costs one pass over chaptersInfo, and gives -1
        // when the current chapter is absent or the list is null; for example, ids 40, 41 and 42
        // with chapter 41 give 1.
        return getChapterIndex().get(chapter.getId(), -1);
    }

    /**
     * One entry of the chapter list; persisted, taskIds and dirName are public fields that callers
     * fill.
     */
    public static class ChapterInfo {
        public int id;
        public String name;
        public boolean persisted;
        /**
         * Starts empty rather than null, so callers can add ids at once.
         */
        public List<Long> taskIds = new ArrayList<Long>();
        public String dirName;

        public ChapterInfo(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
