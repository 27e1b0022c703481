/*
 * Robolectric tests of PhotoDataAdapter. A PhotoView subclass records every preload-range report
 * and full reload as a string in calls, and a PhotoViewer supplies only the application context.
 * The tests move through generated page paths, flip the reading direction and reload a shorter
 * list. They also drive decoding through request results, and check the adapter's indexes, item
 * keys, page states and the recorded callbacks.
 */
package unnamed;

import android.content.Context;

import com.zalsavel.mangarock.android.viewer.app.PhotoViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import testsupport.TestEnv;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PhotoDataAdapterTest {
    /**
     * Callbacks in the order the adapter made them. Integer.MAX_VALUE in the relative array is
     * written as "-", so slots with no known previous position read plainly.
     */
    private final List<String> calls = new ArrayList<String>();
    private PhotoView view;
    private PhotoViewer viewer;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        final Context context = RuntimeEnvironment.getApplication();
        view = new PhotoView(context) {
            @Override
            public void updatePreloadRange(int[] rel, int minOffset, int maxOffset) {
                calls.add(Arrays.toString(rel).replace(String.valueOf(Integer.MAX_VALUE), "-") + " " + minOffset + ".." + maxOffset);
            }

            @Override
            public void reloadAll() {
                calls.add("reloadAll");
            }
        };
        viewer = new PhotoViewer() {
            @Override
            public Context getContext() {
                return context;
            }
        };
    }

    /**
     * Paths page0 to page(count-1) in the cache folder. No files are created here, so a page has a
     * file only where a test writes one.
     */
    private List<String> pages(int count) {
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            paths.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page" + i).getPath());
        }
        return paths;
    }

    private PhotoDataAdapter adapter(List<String> pages, int index) {
        // Every test passes id 1, an empty second list, default options and false, so only the
        // page list and the start index vary.
        return new PhotoDataAdapter(viewer, view, 1, pages, Collections.<String>emptyList(), index, new ViewerOptions(), false);
    }

    private static String key(PhotoItem item) {
        // The tests compare this text with page paths, so an item's key text is the path of its
        // page.
        return item.getKey().toString();
    }

    /**
     * Polls up to 100 times, running TestEnv.settle and sleeping 50 ms per try, about five seconds
     * in all. It then asserts once more, so a timeout fails showing the last value seen.
     */
    private static void await(int expected, Callable<Integer> probe) throws Exception {
        for (int i = 0; i < 100 && probe.call() != expected; i++) {
            TestEnv.settle();
            Thread.sleep(50);
        }
        assertEquals(expected, (int) probe.call());
    }

    @Test
    public void moveReportsWhereEachNeighbourWas() {
        List<String> pages = pages(10);
        PhotoDataAdapter adapter = adapter(pages, 0);
        // The range runs from minus the current index to the last index minus it: at 3 of 10 pages
        // that is -3..6, at 4 it is -4..5. After 3 to 4, pages 1 to 6 were at -2 to 3 before, and
        // page 7 was at 4, outside -3..3, so it shows "-". The repeated moveTo(4) adds no entry.
        adapter.moveTo(3);
        adapter.moveTo(4);
        adapter.moveTo(4);
        // Offsets -3..3 around the page: none known first, then each one step nearer
        assertEquals(Arrays.asList("[-, -, -, -, -, -, -] -3..6", "[-2, -1, 0, 1, 2, 3, -] -4..5"), calls);
        assertEquals(pages.get(4), key(adapter.getPhotoItemAt(0)));
    }

    @Test
    public void longChapterShowsEachPageAtItsOwnIndex() {
        List<String> pages = pages(300);
        // At 299 of 300 pages, slot 0 still gives page 299 itself.
        assertEquals(pages.get(299), key(adapter(pages, 299).getPhotoItemAt(0)));
    }

    @Test
    public void reverseKeepsThePageAndMirrorsIndexes() {
        List<String> pages = pages(5);
        PhotoDataAdapter adapter = adapter(pages, 1);
        // Reversing 5 pages at index 1 mirrors the index to 5 - 1 - 1 = 3, while slot 0 keeps page
        // 1. Index 0 now holds the last page, and the recorded range -3..1 fits index 3, followed
        // by one full reload.
        adapter.setForward(false);
        assertEquals(3, adapter.getCurrentIndex());
        assertEquals(pages.get(1), key(adapter.getPhotoItemAt(0)));
        assertEquals(pages.get(4), key(adapter.getPhotoItem(0)));
        assertEquals(Arrays.asList("[-, -, -, -, -, -, -] -3..1", "reloadAll"), calls);
        // A reload takes a list position, shown at its mirrored index
        adapter.reloadPhotos(pages.subList(0, 4), Collections.<String>emptyList(), 1, 2);
        // A list of 4 with position 1 mirrors to 4 - 1 - 1 = 2, and slot 0 shows page 1 again.
        assertEquals(2, adapter.getCurrentIndex());
        assertEquals(pages.get(1), key(adapter.getPhotoItemAt(0)));
    }

    @Test
    public void requestResultsDecideThePageState() throws Exception {
        final List<String> pages = pages(2);
        // Only page0 gets a file, a 10 by 20 PNG, so after resume its state reaches 1 while page1
        // stays at 0.
        ImageIO.write(new BufferedImage(10, 20, BufferedImage.TYPE_INT_RGB), "png", new File(pages.get(0)));
        final PhotoDataAdapter adapter = adapter(pages, 0);
        adapter.resume();
        await(1, () -> adapter.getPhotoState(0));
        // Page 1 still waits for its file; a failed request makes the page failed
        assertEquals(0, adapter.getPhotoState(1));
        // The second 1 and the code 404 mark this request as failed for page 1, and state 2
        // follows.
        adapter.onRequestComplete(1, 1, pages.get(1), 404);
        await(2, () -> adapter.getPhotoState(1));
        // A finished request resets the page, which is decoded again from its file
        ImageIO.write(new BufferedImage(10, 20, BufferedImage.TYPE_INT_RGB), "png", new File(pages.get(1)));
        adapter.onRequestComplete(1, 1, pages.get(1), 200);
        await(1, () -> adapter.getPhotoState(1));
        // Stops the work that resume started before the test ends.
        adapter.pause();
    }
}
