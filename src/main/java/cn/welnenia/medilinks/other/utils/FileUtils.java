package cn.welnenia.medilinks.other.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    private static String sRootPath;

    /**
     * Makes the app's external files dir the root folder, or its internal one when no external
     * storage is mounted. BaseApplication calls this at start.
     */
    public static void init(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        sRootPath = dir.getAbsolutePath() + File.separator;
    }

    /**
     * The app's root folder, ending in a separator. Photos taken with the camera are kept in its
     * "imgs" folder. Before init it falls back to a "medilinks" folder on the external storage.
     */
    public static String getRootPath() {
        if (sRootPath == null) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "medilinks" + File.separator;
        }
        return sRootPath;
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing file is left alone.
     */
    public static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }
}
