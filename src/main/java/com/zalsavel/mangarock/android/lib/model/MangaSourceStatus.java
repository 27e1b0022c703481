/*
 * The two states a source's status column can hold.
 */
package com.zalsavel.mangarock.android.lib.model;

public enum MangaSourceStatus {
    ENABLED, DISABLED
}
