/*
 * Copies the app's database file from a fixed path in its private data directory to a fixed path
 * on external storage, byte for byte, through FileUtils.copyStream.
 */
package unnamed;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.zalsavel.mangarock.android.lib.model.Manga;
import com.zalsavel.mangarock.android.lib.model.MangaSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseExporter extends OrmLiteConfigUtil {
	private static final Class<?>[] classes = new Class[] {
			Manga.class,
			MangaSource.class,
	};
	/**
	 * Opening or copying failures are printed and not rethrown, so the caller gets no signal of
	 * failure.
	 */
	public static void exportDatabase() {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(new File("/data/data/com.zalsavel.mangarock.android.app/databases/mangarock.db"));
            output = new FileOutputStream(new File("/mnt/sdcard/mangarock.db"));
			FileUtils.copyStream(input, output);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
