/*
 * Runs the reading screen. It reads the ids from the intent and loads the stored manga in
 * MangaLoader's background step, then asks ChapterDownloadManager to open the chapter. Each
 * chapter state it gets back replaces the adapter behind PhotoView. Touch, the menu and the
 * lifecycle calls all share that adapter, and each does nothing until the first chapter has
 * arrived. Pause and resume are passed on to the adapter. Destroy unregisters the listener and
 * closes the chapter last shown.
 */
package com.zalsavel.mangarock.android.viewer.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.zalsavel.mangarock.android.app.R;
import com.zalsavel.mangarock.android.lib.model.Manga;

import unnamed.BaseTask;
import unnamed.ChapterDownloadManager;
import unnamed.DataProvider;
import unnamed.DecodeOptions;
import unnamed.PhotoDataAdapter;
import unnamed.PhotoItem;
import unnamed.PhotoSetState;
import unnamed.PhotoView;
import unnamed.TaskExecutor;
import unnamed.Tile;
import unnamed.ViewerOptions;

/**
 * The reader. Started with manga_id, chapter_id and source_id; ChapterDownloadManager delivers
 * each chapter as a PhotoSetState. A tap on the right half turns to the next page, on the left
 * half to the previous one; past either end it moves to the next or previous chapter.
 */
public class PhotoViewer extends Activity implements ChapterDownloadManager.ViewerListener {
    private final TaskExecutor executor = new TaskExecutor();
    private int mangaId;
    private int sourceId;
    private int chapterId;
    /**
     * Package-private so that MangaLoader, a nested class, can reach the viewer's fields.
     */
    PhotoView photoView;
    /**
     * Null until the first chapter is delivered; every user of it checks for null first.
     */
    PhotoDataAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0.
        mangaId = getIntent().getIntExtra("manga_id", 0);
        chapterId = getIntent().getIntExtra("chapter_id", 0);
        sourceId = getIntent().getIntExtra("source_id", 0);
        photoView = new PhotoView(this);
        photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift turns a page, so one tap moves one page, not two.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Integer halving of the width: with a width of 1080 the split is at 540, so x
                    // = 600 turns forward and x = 540 turns back.
                    movePage(event.getX() > v.getWidth() / 2 ? 1 : -1);
                }
                // Returning true for every event, the down event included, keeps the view
                // receiving the up event that follows.
                return true;
            }
        });
        setContentView(photoView);
        // The listener is set before loading starts so that the chapter callback reaches this
        // activity.
        ChapterDownloadManager.getInstance().setListener(this);
        new MangaLoader(this).execute(mangaId);
    }

    public TaskExecutor getExecutor() {
        return executor;
    }

    public Context getContext() {
        return this;
    }

    void movePage(int step) {
        if (adapter == null) return;
        int index = adapter.getCurrentIndex() + step;
        // With 20 pages and the current index 19, a step of 1 gives 20, which is past the end, so
        // the next chapter is requested instead.
        if (index >= adapter.getPhotoCount()) {
            ChapterDownloadManager.getInstance().goToNextChapter();
        } else if (index < 0) {
            // The previous chapter opens on its last page.
            ChapterDownloadManager.getInstance().goToPreviousChapter(true);
        } else {
            adapter.moveTo(index);
            // Progress is saved only for a move inside the chapter; chapter changes go through the
            // manager.
            ChapterDownloadManager.getInstance().saveChapterProgress(chapterId, index);
        }
    }

    @Override
    public void onChapterReady(PhotoSetState state) {
        // The page URLs are none for a downloaded chapter. The adapter shows the files.
        if (adapter != null) adapter.pause();
        // Updating chapterId keeps saved progress and the close in onDestroy tied to the chapter
        // now shown.
        chapterId = state.getChapterId();
        setTitle(state.getChapterName());
        adapter = new PhotoDataAdapter(this, photoView, state.getTaskId(), state.getFiles(),
                state.getUrls(), state.getPageIndex(), new ViewerOptions(), false);
        photoView.setDataSource(adapter);
        // The new adapter starts only after the view has been given it as its data source.
        adapter.resume();
    }

    /**
     * The error state holds a placeholder page; Reload asks for the chapter again.
     */
    @Override
    public void onChapterError(PhotoSetState state) {
        // An error state is shown like a ready chapter, so the view and the title come from the
        // state in the same way.
        onChapterReady(state);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.reload);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reload passes the current page index; nothing happens before a chapter is shown.
        if (adapter != null) ChapterDownloadManager.getInstance().reloadChapter(adapter.getCurrentIndex());
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) adapter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) adapter.pause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before close keeps any callback the close triggers from reaching a
        // destroyed activity.
        ChapterDownloadManager.getInstance().removeListener(this);
        ChapterDownloadManager.getInstance().close(mangaId, chapterId);
        super.onDestroy();
    }

    /**
     * Opens the chapter in the stored manga with its chapters.
     */
    static class MangaLoader extends BaseTask<PhotoViewer, Integer, Void, Manga> {
        MangaLoader(PhotoViewer viewer) {
            super(viewer);
        }

        @Override
        public Manga runInBackground(Integer... args) throws Exception {
            // args[0] is the manga id given to execute in onCreate.
            return DataProvider.getInstance().getMangaDao().getMangaById(args[0]);
        }

        @Override
        public void onResult(Manga manga) {
            PhotoViewer viewer = getCaller();
            // Nothing opens if the viewer is gone or the manga is not in the store.
            if (viewer != null && manga != null) {
                // The fourth argument is the page to open on.
                ChapterDownloadManager.getInstance().openManga(viewer.chapterId, manga, viewer.sourceId, 0, false);
            }
        }
    }

    public interface DataSource {
        void resume();

        void pause();

        void moveTo(int index);

        Tile getPhotoFrame(int offset);

        void fillPhotoSize(int offset, PhotoView.Size size);

        void setFullImageAllowed(boolean allowed);

        int getPhotoState(int offset);

        Tile getCurrentFrame();

        int getCacheCount();

        int getCacheSize();

        int getCacheLimit();

        Bitmap getBitmap(int startX, int startY, int regionWidth, int regionHeight, int scale, DecodeOptions options);

        boolean isEmpty();

        int getCurrentIndex();

        PhotoItem getPhotoItemAt(int offset);

        void setFocusIndex(int index);

        int getPhotoCount();
    }
}
