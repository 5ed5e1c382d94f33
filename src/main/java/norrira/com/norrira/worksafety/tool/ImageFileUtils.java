/*
 * Small file helpers: a path check, the external storage state and an array-to-list copy.
 */
package norrira.com.norrira.worksafety.tool;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 描述:图片文件工具类
 */
public class ImageFileUtils {

    public static boolean fileExists(String path) {
        // Null or empty paths return false without touching the file system.
        return isNotEmpty(path) && new File(path).exists();
    }

    /**
     * 描述:SD卡是否可用
     */
    public static boolean isSdCardAvailable() {
        // Only the MEDIA_MOUNTED state counts; read-only or removed storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdCard() {
        return isSdCardAvailable();
    }

    public static ArrayList<File> toFileList(File[] files) {
        // Copies into a new ArrayList, so the result can grow, unlike the fixed-size list from
        // Arrays.asList.
        return new ArrayList<File>(Arrays.asList(files));
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
