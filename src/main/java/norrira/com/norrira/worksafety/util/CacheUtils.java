/*
 * Static cache helpers that pick a directory, external when storage is mounted and the app's
 * internal cache otherwise, and join a name onto it. Other helpers size a Bitmap, encode text as
 * UTF-16LE, test a byte prefix and compute a 64-bit CRC from a table filled once at class load.
 */
package norrira.com.norrira.worksafety.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * 描述:缓存工具类
 */
public class CacheUtils {
    /**
     * 描述:获取缓存文件
     */
    public static File getCacheFile(Context context, String url) {
        String dirPath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dirPath = getDiskCacheDir(context).getPath();

        } else {
            dirPath = context.getCacheDir().getPath();
        }
        // The name is appended as given, so "a/b.png" maps into a subfolder a; no directory or
        // file is created.
        return new File(dirPath + File.separator + url);
    }

    /**
     * 描述:获取图片所占用的字节
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // Row bytes times height, e.g. 400 bytes per row and 50 rows give 20000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * //根据context 找到磁盘缓存的目录
     */
    public static File getDiskCacheDir(Context context) {
        String path = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + path);
    }

    /**
     * 描述: 字符串转UTF-16LE字节数组
     */
    public static byte[] toUtf16Bytes(String aString) {
        // Two bytes per char, low byte first: 'A' (0x0041) becomes 0x41, 0x00.
        byte[] retBytes = new byte[aString.length() * 2];
        int i = 0;
        char[] chars = aString.toCharArray();
        int length = chars.length;

        for (int index = 0; index < length; ++index) {
            char c = chars[index];
            retBytes[i++] = (byte) (c & 255);
            retBytes[i++] = (byte) (c >> 8);
        }
        return retBytes;
    }

    /**
     * 描述:数组比较
     */
    public static boolean arraysEqual(byte[] bytes, byte[] hostBytes) {
        // True when bytes is a prefix of hostBytes, e.g. {1,2} against {1,2,3}; an empty bytes
        // matches any host, and a shorter host never matches.
        boolean result = false;
        int pattLen = bytes.length;

        if (hostBytes.length >= pattLen) {
            result = true;

            for (int i = 0; i < pattLen; ++i) {
                if (bytes[i] != hostBytes[i]) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 描述: 字符串转byte
     */
    public static byte[] toBytes(String aString) {
        return toUtf16Bytes(aString);
    }

    /**
     * 描述:CRC64算法
     */
    public static final long crc64(byte[] bytes) {
        // Starts with all bits set and applies no final XOR, so an empty array returns -1.
        long crc = -1L;

        for (int i = 0; i < bytes.length; ++i) {
            crc = crc64_tab[((int) crc ^ bytes[i]) & 255] ^ crc >> 8;
        }

        return crc;
    }

    /**
     * Declared above the static block, so the array exists before the block fills its 256 entries.
     */
    private static long[] crc64_tab = new long[256];

    static {
        // Each byte value is shifted right eight times, XOR-ing in the constant whenever the bit
        // shifted out was set.
        for (int i = 0; i < 256; ++i) {
            long entry = i;

            for (int j = 0; j < 8; ++j) {
                long value = (entry & 1) != 0 ? 0x95AC9329AC4BC9B5L : 0L;
                entry = entry >> 1 ^ value;
            }

            crc64_tab[i] = entry;
        }

    }
}
