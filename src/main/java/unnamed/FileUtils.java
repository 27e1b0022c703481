/*
 * File and stream helpers: copying a stream, deleting a path recursively, listing a directory's
 * files or subdirectories, and measuring storage in whole megabytes. listFilePaths orders files by
 * name numerically, by sorting on a zero-padded copy of each name. The size methods add up file
 * lengths recursively through getDirectorySize.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileUtils {
	static AppLogger logger = AndroidLogger.getInstance();

    /**
     * Copies in 1024-byte chunks until read returns -1; both streams are closed in finally whether
     * or not copying succeeded, a close error on the input is only printed, and one on the output
     * propagates.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            output.close();
        }
    }

	/**
	 * A null or empty path is ignored, and any exception during deletion is logged as a warning
	 * instead of thrown.
	 */
	public static void deleteFile(String filePath){
		try{
			if(!TextUtils.isEmpty(filePath))
				deleteRecursively(new File(filePath));
		}catch(Exception e){
			logger.warn("DownloadManager", "file: '" + filePath + "' couldn't be deleted", e);
		}
	}

	/**
	 * A dot at index 0 gives no extension, so ".temp" returns ""; "a.b.temp" returns "temp".
	 */
	private static String getExtension(String filename) {
        // find the last dot in the string
        int idxOfDot = filename.lastIndexOf('.');
        if (idxOfDot>0) {
            /* Get the last dot in the string. The extension is then
             * string.substring(idxOfDot+1) */
            return filename.substring(idxOfDot+1);
        } else {
            return "";
        }
    }
	public static List<String> listFilePaths(File file){
		File[] files = file.listFiles();
		List<String> results = new ArrayList<>();
		// A null listing, for a path that is not a directory or cannot be read, is handled as an
		// empty array.
		for (File child : files != null ? files : new File[0]) {
            if (child.isDirectory() || "temp".equals(getExtension(child.getName()))) {
                continue;
            }
			// The padded name sorts numerically: "2.jpg" becomes "000002.jpg" and "10.jpg" becomes
			// "000010.jpg", so 2 comes before 10, unlike a plain string sort.
			String position = StringUtils.padLeft(child.getName(), 10, '0');
			results.add(position + child.getPath());
		}
		Collections.sort(results);
		// remove the prepend numbers for correct ordering
		for (int i = 0; i < results.size(); i++) {
			results.set(i, results.get(i).substring(10));
		}
		return results;
	}

    /**
     * Returns full paths of direct child directories only, without descending further.
     */
    public static List<String> listSubdirectories(File file) {
        File[] files = file.listFiles();
        List<String> results = new ArrayList<String>();

        for (File child : files) {
            if (child.isDirectory()) {
                results.add(child.getPath());
            }
        }
        return results;
    }


    /**
     * Children are deleted first because File.delete does not remove a directory that still has
     * entries.
     */
    private static void deleteRecursively(File file) {
		if(file.isDirectory()){
			for (File child : file.listFiles()) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	/**
	 * Adds up file lengths in bytes, descending into subdirectories; a missing directory counts as
	 * 0.
	 */
	private static long getDirectorySize(File dir) {
		long size = 0;
		if (dir.exists()) {
			File[] files = dir.listFiles();

			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					size += getDirectorySize(files[i]);
				} else {
					size += files[i].length();
				}
			}
		}
		return size;
	}

    public static long getInternalStorageSize(Context context) {
        File database = new File("/data/data/com.zalsavel.mangarock.android.app/databases");

        logger.debug("StorageManager", "Internal dir: " + context.getFilesDir().getAbsolutePath());
        // Adds the files directory and the database directory, then integer-divides by 1024*1024,
        // so 5,500,000 bytes reports 5.
        return (FileUtils.getDirectorySize(new File(context.getFilesDir().getAbsolutePath())) + FileUtils.getDirectorySize(database)) / (1024 * 1024);
    }

	/**
	 * Measures only the external files directory, rounded down to whole megabytes the same way.
	 */
	public static long getExternalStorageSize(Context context) {
		logger.debug("StorageManager", "External dir: " + context.getExternalFilesDir(null).getAbsolutePath());
		return FileUtils.getDirectorySize(new File(context.getExternalFilesDir(null).getAbsolutePath())) / (1024 * 1024);
	}
}
