package unnamed;

import com.zalsavel.mangarock.android.app.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A chapter's pages live in sourceId/mangaId/chapterId under the external files folder, one file
 * per page, named by its position.
 */
public class ChapterFileResolver {

    public static String resolvePath(int sourceId, int mangaId, String title, int chapterId) {
        File dir = new File(App.getContext().getExternalFilesDir(null), sourceId + "/" + mangaId + "/" + chapterId);
        dir.mkdirs();
        return dir.getPath();
    }

    public static List<String> resolveFiles(List<String> urls, String dir) throws ApiException {
        List<String> files = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            files.add(new File(dir, String.valueOf(i)).getPath());
        }
        return files;
    }
}
