package com.zalsavel.mangarock.android.app.screens;

/**
 * Manga details, opened with the extras manga_id and source_id. The details screen is not rebuilt.
 */
public class MangaInfoActivity extends BaseMRFragmentActivity {
}
