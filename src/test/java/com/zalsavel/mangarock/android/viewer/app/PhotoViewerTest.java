package com.zalsavel.mangarock.android.viewer.app;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import testsupport.TestEnv;
import unnamed.BitmapTile;
import unnamed.ChapterRepository;
import unnamed.DataProvider;
import unnamed.Database;
import unnamed.DatabaseFactory;
import unnamed.PhotoDataAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.server();
    }

    /** Settles the background work until probe gives expected (10 s at most). */
    static void await(Object expected, Callable<Object> probe) throws Exception {
        Object seen = probe.call();
        for (int i = 0; i < 200 && !expected.equals(seen); i++, seen = probe.call()) {
            TestEnv.settle();
            Thread.sleep(50);
        }
        assertEquals(expected, seen);
    }

    /** The stub's page images are 140 + 10 * page high. */
    private void awaitPage(final PhotoViewer viewer, String chapter, int index) throws Exception {
        await(chapter + " " + index + " " + (150 + 10 * index), () -> {
            BitmapTile frame = viewer.adapter == null ? null : (BitmapTile) viewer.adapter.getCurrentFrame();
            return viewer.getTitle() + " " + (viewer.adapter == null ? -1 : viewer.adapter.getCurrentIndex())
                    + " " + (frame == null || frame.getBitmap() == null ? 0 : frame.getBitmap().getHeight());
        });
    }

    @Test
    public void readsChaptersOfAStoredManga() throws Exception {
        DataProvider.getInstance().getMangaDao().getMangaInfo(101, 4);
        Intent intent = new Intent().putExtra("manga_id", 101).putExtra("chapter_id", 1002).putExtra("source_id", 4);
        ActivityController<PhotoViewer> controller = Robolectric.buildActivity(PhotoViewer.class, intent).setup();
        final PhotoViewer viewer = controller.get();
        awaitPage(viewer, "Chapter 2", 0);
        // A tap on the right half turns the page, and the page is saved as reading progress
        viewer.photoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, viewer.photoView.getWidth() - 1, 1, 0));
        awaitPage(viewer, "Chapter 2", 1);
        TestEnv.settle();
        assertEquals(1, ChapterRepository.getMangaDao().getRecentManga(101).getPage());
        viewer.movePage(1);
        awaitPage(viewer, "Chapter 3", 0);
        // Back from the first page opens the previous chapter on its last page
        viewer.movePage(-1);
        awaitPage(viewer, "Chapter 2", 1);
        // Reload brings the chapter again, on the same page
        final PhotoDataAdapter shown = viewer.adapter;
        shadowOf(viewer).clickMenuItem(0);
        await(true, () -> viewer.adapter != shown);
        awaitPage(viewer, "Chapter 2", 1);

        final Database database = DatabaseFactory.getDatabase(viewer);
        await(0, () -> database.queryActive().getCount());
        controller.pause().stop().destroy();
        TestEnv.settle();
        // Closing removes the viewer's own tasks
        assertEquals(0, database.count());
        // The next session, on a manga with one chapter, starts from its own chapter window
        DataProvider.getInstance().getMangaDao().getMangaInfo(103, 4);
        intent.putExtra("manga_id", 103).putExtra("chapter_id", 1021);
        awaitPage(Robolectric.buildActivity(PhotoViewer.class, intent).setup().get(), "Chapter 1", 0);
    }

    @Test
    public void chaptersLeftBehindLoseEachOfTheirTasks() throws Exception {
        DataProvider.getInstance().getMangaDao().getMangaInfo(302, 9);
        Intent intent = new Intent().putExtra("manga_id", 302).putExtra("chapter_id", 3011).putExtra("source_id", 9);
        ActivityController<PhotoViewer> controller = Robolectric.buildActivity(PhotoViewer.class, intent).setup();
        final PhotoViewer viewer = controller.get();
        awaitPage(viewer, "Chuong 1", 0);
        final Database database = DatabaseFactory.getDatabase(viewer);
        await(0, () -> database.queryActive().getCount());
        // Reloading the downloaded chapter gives it a second task
        final PhotoDataAdapter shown = viewer.adapter;
        shadowOf(viewer).clickMenuItem(0);
        await(true, () -> viewer.adapter != shown);
        viewer.movePage(1);
        awaitPage(viewer, "Chuong 1", 1);
        // Reading on to the sixth chapter leaves the first one out of the window and the close
        for (int chapter = 2; chapter <= 6; chapter++) {
            viewer.movePage(1);
            awaitPage(viewer, "Chuong " + chapter, 0);
        }
        await(0, () -> database.queryActive().getCount());
        controller.pause().stop().destroy();
        TestEnv.settle();
        assertEquals(0, database.count());
    }
}
