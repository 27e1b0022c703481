/*
 * Robolectric tests of small helpers: relative-time text, file listing, copying and deleting,
 * Bundle building, manga JSON parsing, the HTTP requester, a cursor loader's error path and the
 * database exporter. Every test starts from TestEnv.reset(). The HTTP test also starts and stops
 * the test server, and runs a local HttpServer of its own on a free port.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.zalsavel.mangarock.android.app.App;
import com.zalsavel.mangarock.android.lib.model.Manga;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import testsupport.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        context = App.getContext();
    }

    @Test
    public void relativeTimeUsesEachSpanFromItsBoundary() {
        // Units in seconds. Each case sits on a boundary: 59 s is under a minute, 3600 s is the
        // first "about 1 hour", 30 days the first "about 1 month", 60 days "2 months", 360 days
        // "about 1 year" and 720 days "over 2 years".
        long minute = 60, hour = 3600, day = 86400;
        Object[][] cases = {
                {59L, "less than a minute ago"}, {minute, "1 minute ago"}, {2 * minute, "2 minutes ago"},
                {hour, "about 1 hour ago"}, {2 * hour, "about 2 hours ago"}, {day, "1 day ago"},
                {2 * day, "2 days ago"}, {30 * day, "about 1 month ago"}, {60 * day, "2 months ago"},
                {360 * day, "about 1 year ago"}, {720 * day, "over 2 years ago"}};
        for (Object[] c : cases) {
            assertEquals(c[1], RelativeTimeFormatter.getRelativeTimeString(context, (Long) c[0]));
        }
        // 3599 seconds is 59.98 minutes and reads as 59 minutes, so the count is rounded down.
        assertEquals("59 minutes ago", RelativeTimeFormatter.getRelativeTimeString(context, hour - 1));
    }

    @Test
    public void fileUtilsListPagesInPageOrderAndDeleteFolders() throws Exception {
        File dir = new File(context.getExternalFilesDir(null), "4/101/1001");
        new File(dir, "sub").mkdirs();
        // Page names out of numeric order, a .temp file and a subfolder.
        for (String name : new String[]{"10.png", "2.png", "1.png", "3.png.temp"}) {
            new FileOutputStream(new File(dir, name)).close();
        }
        // Pages come out in number order 1, 2, 10, not the text order 1, 10, 2, and the .temp file
        // and the subfolder are left out.
        List<String> pages = FileUtils.listFilePaths(dir);
        assertEquals(Arrays.asList(new File(dir, "1.png").getPath(), new File(dir, "2.png").getPath(),
                new File(dir, "10.png").getPath()), pages);
        assertEquals(Arrays.asList(new File(dir, "sub").getPath()), FileUtils.listSubdirectories(dir));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtils.copyStream(new ByteArrayInputStream("page".getBytes()), out);
        assertEquals("page", out.toString());
        // A read error reaches the caller
        try {
            FileUtils.copyStream(new InputStream() {
                @Override
                public int read() throws IOException {
                    throw new IOException("gone");
                }
            }, out);
            // Reached only if copyStream swallowed the read error.
            fail();
        } catch (IOException expected) {
        }

        File top = new File(context.getExternalFilesDir(null), "4");
        // One call removes the whole tree: 4/101/1001 with its files and its sub folder.
        FileUtils.deleteFile(top.getPath());
        assertFalse(top.exists());
        // A missing folder is no error for the size or for a second delete.
        FileUtils.deleteFile(top.getPath());
        // Once the folder is gone, the external storage size counts as 0.
        assertEquals(0, FileUtils.getExternalStorageSize(context));
    }

    @Test
    public void bundlesTakeKeyValuePairs() {
        // Arguments alternate between key and value, and each value is read back with
        // getSerializable. No arguments give an empty bundle, and a key left without a value
        // throws IllegalArgumentException.
        Bundle bundle = BundleUtils.createBundle("manga_id", 101, "source_id", 4);
        assertEquals(101, bundle.getSerializable("manga_id"));
        assertEquals(4, bundle.getSerializable("source_id"));
        assertTrue(BundleUtils.createBundle().isEmpty());
        try {
            BundleUtils.createBundle("manga_id", 101, "source_id");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void parserFillsMissingMangasWithNull() throws Exception {
        JSONObject byId = new JSONObject().put("101", new JSONObject().put("name", "Alpha"));
        // An id with no entry keeps its slot as null, so results line up with the requested ids.
        // 101 gets its id from the object's key, since the JSON holds only a name.
        List<Manga> mangas = MangaJsonParser.parseMangasById(byId, Arrays.asList(101, 102));
        assertEquals(101, mangas.get(0).getId());
        assertNull(mangas.get(1));

        assertEquals(Arrays.asList("a", "b"), MangaJsonParser.parseStringList(new JSONArray("[\"a\",\"b\"]")));
    }

    @Test
    public void httpRequesterGetsPostsAndReportsNetworkFailures() throws Exception {
        TestEnv.server();
        HttpResponse get = new HttpRequester().execute(
                new URL(AppConfig.getApiBaseUrl() + "?action=sources"), HttpMethod.GET, null);
        assertEquals(200, get.getResponseCode());
        assertTrue(new JSONArray(get.getBody()).length() > 0);
        // The POST body "101:0" pairs a manga id with a time, and the reply object is keyed by
        // that id.
        HttpResponse post = new HttpRequester().execute(new URL(AppConfig.getApiBaseUrl() + "?action=fav_sync"),
                HttpMethod.POST, new RequestBody("101:0", null));
        assertTrue(new JSONObject(post.getBody()).has("101"));
        // openConnection returns the raw connection; the \A delimiter makes Scanner read the whole
        // stream as one token.
        HttpURLConnection connection = new HttpRequester().openConnection(new URL(AppConfig.getApiBaseUrl() + "?action=fav_sync"),
                HttpMethod.POST, new RequestBody("101:0", null));
        assertTrue(new JSONObject(new Scanner(connection.getInputStream()).useDelimiter("\\A").next()).has("101"));

        // A long reply is decoded as one text, so no character is split between blocks
        final byte[] euros = new String(new char[3000]).replace('\0', '\u20ac').getBytes("UTF-8");
        HttpServer text = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        text.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, euros.length);
            exchange.getResponseBody().write(euros);
            exchange.close();
        });
        text.start();
        try {
            assertEquals(new String(euros), new HttpRequester().execute(
                    new URL("http://127.0.0.1:" + text.getAddress().getPort() + "/"), HttpMethod.GET, null).getBody());
        } finally {
            text.stop(0);
        }

        // With the test server stopped, the request cannot connect, and the requester raises
        // NetworkException.
        TestEnv.stopServer();
        try {
            new HttpRequester().execute(new URL(AppConfig.getApiBaseUrl() + "?action=sources"), HttpMethod.GET, null);
            fail();
        } catch (NetworkException expected) {
        }
    }

    @Test
    public void cursorLoaderDeliversACursorAndReportsAFailingQuery() throws Exception {
        final List<Throwable> errors = new ArrayList<Throwable>();
        final MatrixCursor rows = new MatrixCursor(new String[]{"_id"});
        rows.addRow(new Object[]{101});
        MangaCursorLoader loader = new MangaCursorLoader(context) {
            @Override
            public Cursor queryCursor() {
                return rows;
            }
        };
        // loadCursor hands back the very cursor that queryCursor returned.
        assertSame(rows, loader.loadCursor());

        // The loader's context is a ContextWrapper that also implements ErrorListener, and the
        // test shows errors from queryCursor arriving at it.
        class Listening extends android.content.ContextWrapper implements ErrorListener {
            Listening() {
                super(App.getContext());
            }

            public void onError(Throwable error) {
                errors.add(error);
            }
        }
        MangaCursorLoader failing = new MangaCursorLoader(new Listening()) {
            @Override
            public Cursor queryCursor() throws Exception {
                throw new ParseException();
            }
        };
        // A failing query makes loadCursor return null. TestEnv.settle lets any posted delivery
        // run before the error is counted.
        assertNull(failing.loadCursor());
        TestEnv.settle();
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof ParseException);
    }

    @Test
    public void exporterCopiesTheDatabaseFile() throws Exception {
        // Fixed paths for the app database and its copy. The 6 bytes of "SQLite" let the copy's
        // length show that the whole file was copied, and finally removes both files for later
        // tests.
        File db = new File("/data/data/com.zalsavel.mangarock.android.app/databases/mangarock.db");
        File copy = new File("/mnt/sdcard/mangarock.db");
        db.getParentFile().mkdirs();
        copy.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(db);
        out.write("SQLite".getBytes());
        out.close();
        try {
            DatabaseExporter.exportDatabase();
            assertEquals(6, copy.length());
        } finally {
            db.delete();
            copy.delete();
        }
    }
}
